package app.json;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 of a text's UTF-8 bytes with android.util.Base64 flags (0 = DEFAULT). */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static String encode(String text, int flags) {
        return Base64.encodeToString((text == null ? "" : text).getBytes(StandardCharsets.UTF_8), flags).trim();
    }
}
