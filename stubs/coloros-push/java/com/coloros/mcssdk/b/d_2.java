// Stand-in for the OPPO push SDK's message parser interface: turns a delivered intent of one type
// into a message, or null when it is not its kind.
package com.coloros.mcssdk.b;

import android.content.Context;
import android.content.Intent;

public interface d_2 {
    com.coloros.mcssdk.h.c_2 a(Context context, int type, Intent intent);
}
