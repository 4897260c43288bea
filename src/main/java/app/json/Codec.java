package app.json;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes request values and makes the digests of the app's protocol. The server side reads them
 * back as follows:
 * <ul>
 * <li>encode(value, 1), encode(value), encryptWithMode(value, 1): the UTF-8 bytes in URL-safe
 * Base64 without padding or line breaks; mode 0 (and encrypt(value)): standard Base64 with
 * padding, no line breaks. decode(text, mode) reverses both.</li>
 * <li>sign, digest, md5, hash, cacheKey: lower-case hex MD5 of the UTF-8 bytes.</li>
 * <li>urlEncode: application/x-www-form-urlencoded in UTF-8.</li>
 * <li>decode(key, text, mode) (the IM token of a login): text read as decode(text, mode) reads it, its
 * bytes XORed in turn with the UTF-8 bytes of key; deriveKey(token) is md5(token).</li>
 * </ul>
 * A null value is handled as an empty one.
 */
public final class Codec {

    public static final int MODE_STANDARD = 0;
    public static final int MODE_URL_SAFE = 1;

    private Codec() {
    }

    private static int flags(int mode) {
        return mode == MODE_URL_SAFE ? Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP : Base64.NO_WRAP;
    }

    public static String encode(String value, int mode) {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, flags(mode));
    }

    public static String encode(String value) {
        return encode(value, MODE_URL_SAFE);
    }

    public static String encode(int value) {
        return encode(String.valueOf(value), MODE_URL_SAFE);
    }

    /** Reads a value written by encode(value, mode); gives "" for text that is not valid Base64. */
    public static String decode(String text, int mode) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            return new String(Base64.decode(text, mode == MODE_URL_SAFE ? Base64.URL_SAFE : Base64.DEFAULT),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The key that a value sent for one session is encoded with: the digest of its token. */
    public static String deriveKey(String token) {
        return md5(token == null ? "" : token);
    }

    /** Reads text that the server encoded with key: Base64 (mode) over the bytes XORed with the key's. */
    public static String decode(String key, String text, int mode) {
        if (text == null || text.length() == 0 || key == null || key.length() == 0) {
            return "";
        }
        try {
            byte[] bytes = Base64.decode(text, mode == MODE_URL_SAFE ? Base64.URL_SAFE : Base64.DEFAULT);
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] ^= k[i % k.length];
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static String decode(String text) {
        return decode(text, MODE_URL_SAFE);
    }

    public static String decodeWithMode(String text, int mode) {
        return decode(text, mode);
    }

    public static String encrypt(String value) {
        return encode(value, MODE_STANDARD);
    }

    public static String encryptWithMode(String value, int mode) {
        return encode(value, mode);
    }

    public static String md5(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String value) {
        return md5(value);
    }

    public static String sign(String value) {
        return md5(value);
    }

    public static String hash(String value) {
        return md5(value);
    }

    public static String cacheKey(String value) {
        return md5(value);
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** Trims a host or address read from a list and drops a trailing slash. */
    public static String normalize(String value) {
        if (value == null) {
            return "";
        }
        String v = value.trim();
        while (v.endsWith("/")) {
            v = v.substring(0, v.length() - 1);
        }
        return v;
    }
}
