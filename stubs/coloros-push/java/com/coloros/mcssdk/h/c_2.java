// Stand-in for the OPPO push SDK's base message: the type it was parsed as.
package com.coloros.mcssdk.h;

public abstract class c_2 {
    public abstract int a();
}
