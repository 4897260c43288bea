// Stand-in for the OPPO push SDK's field decoder: values arrive in plain text here, so it hands
// them back as they are (null stays null).
package com.coloros.mcssdk.e;

public class a {
    public static String a(String value) {
        return value;
    }
}
