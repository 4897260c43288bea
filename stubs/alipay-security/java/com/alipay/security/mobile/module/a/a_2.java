// Stand-in for the payment security module's string check: true when the text holds a non-blank character.
package com.alipay.security.mobile.module.a;

public class a_2 {
    public static boolean b(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
