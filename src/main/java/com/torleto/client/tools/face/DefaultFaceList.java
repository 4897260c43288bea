package com.torleto.client.tools.face;

import java.util.ArrayList;

/**
 * The codes of the faces that ship with the app (assets/emoji/XX.png): two base-36 characters,
 * "01" to "14" (indexes 1 to 40).
 */
class DefaultFaceList {
    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static final int COUNT = 40;

    static void fill(ArrayList<String> items) {
        for (int i = 1; i <= COUNT; i++)
            items.add("" + DIGITS.charAt(i / 36) + DIGITS.charAt(i % 36));
    }
}
