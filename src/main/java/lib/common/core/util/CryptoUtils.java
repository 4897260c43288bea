package lib.common.core.util;

import app.json.Codec;

/**
 * The text wrapping ApiRequests names under this import (the session part of a URL, the passwords of
 * a change, a key): the same encoding as app.json.Codec with the mode given, which the server reads
 * back with Codec.decode(text, mode).
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static String encryptText(String text, int mode) {
        return Codec.encryptWithMode(text, mode);
    }

    public static String encodeText(String text, int mode) {
        return Codec.encode(text, mode);
    }
}
