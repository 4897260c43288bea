package appserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Part of the app-server stand-in (see ApiServer): the server's side of the values the app wraps
 * with app.json.Codec. Codec.encode(value, 1) (ids, offsets) is the UTF-8 text in URL-safe Base64
 * without padding; Codec.encrypt(value) and encode(value, 0) (passwords, codes) are standard Base64
 * with padding. decode reads either; a value that is plain digits is already plain and stays.
 */
public final class ServerCodec {

    private ServerCodec() {
    }

    /** The text the app wrapped with Codec.encode or Codec.encrypt; the value itself when it is not Base64. */
    public static String decode(String value) {
        if (value == null || value.isEmpty() || value.matches("-?\\d+")) {
            return value;
        }
        try {
            Base64.Decoder decoder = value.indexOf('+') >= 0 || value.indexOf('/') >= 0
                    ? Base64.getDecoder() : Base64.getUrlDecoder();
            return new String(decoder.decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
