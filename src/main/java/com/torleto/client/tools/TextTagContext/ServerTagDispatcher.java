package com.torleto.client.tools.TextTagContext;

import android.content.Context;
import android.content.Intent;

/** Opens a server tag's screen: TagNavigator.openTag under the name the login pages use. */
public class ServerTagDispatcher {

    public static void dispatch(Context context, ServerTag tag, Intent intent) {
        TagNavigator.openTag(context, tag, intent);
    }
}
