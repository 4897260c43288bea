package appserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Part of the app-server stand-in (see ApiServer): the server's side of the values the app wraps
 * with app.json.Codec.encode(value, 1) (ids, offsets). The server reads a value that is already
 * plain as it is, and otherwise undoes a Base64 or hex wrapping of the text; passwords
 * (Codec.encrypt) are kept and compared in the form the app sends, so the server never reads them.
 */
public final class ServerCodec {

    private ServerCodec() {
    }

    public static String decode(String value) {
        if (value == null || value.isEmpty() || value.matches("-?\\d+")) {
            return value;
        }
        String text = tryBase64(value, Base64.getDecoder());
        if (text == null) {
            text = tryBase64(value, Base64.getUrlDecoder());
        }
        if (text == null && value.length() % 2 == 0 && value.matches("[0-9a-fA-F]+")) {
            byte[] b = new byte[value.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
            }
            text = printable(new String(b, StandardCharsets.UTF_8));
        }
        return text == null ? value : text;
    }

    private static String tryBase64(String value, Base64.Decoder decoder) {
        try {
            return printable(new String(decoder.decode(value.trim()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String printable(String s) {
        if (s.isEmpty()) {
            return null;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == 0xFFFD) {
                return null;
            }
        }
        return s;
    }
}
