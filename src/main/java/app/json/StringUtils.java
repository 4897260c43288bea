package app.json;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.AppContext;

/**
 * Text checks and lenient number parsing: a null, empty or malformed text gives the default the
 * caller names.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Also true for the text "null", which the server sends for missing values. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s.trim());
    }

    public static boolean isEmptyOrBlank(String s) {
        return isBlank(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isStringNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static String clean(String s) {
        return s == null ? null : s.trim();
    }

    public static int parseInt(String s, int def) {
        String v = clean(s);
        if (isEmpty(v)) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static Integer parseInt(String s, Integer def) {
        String v = clean(s);
        if (isEmpty(v)) {
            return def;
        }
        try {
            return Integer.valueOf(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static Integer parseOr(String s, int def) {
        return parseInt(s, def);
    }

    public static Long parseOr(String s, long def) {
        return parseLong(s, def);
    }

    public static Double parseOr(String s, double def) {
        return parseDouble(s, def);
    }

    public static int parseIntOr(String s, int def) {
        return parseInt(s, def);
    }

    public static int parseIntOrDefault(String s, int def) {
        return parseInt(s, def);
    }

    public static Integer toInt(String s, int def) {
        return parseInt(s, def);
    }

    public static Integer toInt(String s, Integer def) {
        return parseInt(s, def);
    }

    public static int toInteger(String s) {
        return parseInt(s, 0);
    }

    public static int toInteger(String s, int def) {
        return parseInt(s, def);
    }

    public static Integer toInteger(String s, Integer def) {
        return parseInt(s, def);
    }

    public static int toIntegerOr(String s, int def) {
        return parseInt(s, def);
    }

    public static int parseInteger(String s) {
        return parseInt(s, 0);
    }

    public static int parseNumber(String s) {
        return parseInt(s, 0);
    }

    public static int toIntKey(String s) {
        return parseInt(s, 0);
    }

    public static long parseLong(String s, long def) {
        String v = clean(s);
        if (isEmpty(v)) {
            return def;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static long parseLong(String s) {
        return parseLong(s, 0L);
    }

    public static long parseLongOrDefault(String s, long def) {
        return parseLong(s, def);
    }

    public static long toLong(String s) {
        return parseLong(s, 0L);
    }

    public static long toLong(String s, long def) {
        return parseLong(s, def);
    }

    public static double parseDouble(String s, double def) {
        String v = clean(s);
        if (isEmpty(v)) {
            return def;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double toDouble(String s, double def) {
        return parseDouble(s, def);
    }

    public static float parseFloat(String s, float def) {
        return (float) parseDouble(s, def);
    }

    public static float parseFloat(String s) {
        return parseFloat(s, 0f);
    }

    public static float toFloat(String s, float def) {
        return parseFloat(s, def);
    }

    /** "1" and "true" (any case) are true; everything else is false. */
    public static Boolean parseBoolean(String s) {
        String v = clean(s);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    public static long getLong(Intent intent, String key, long def) {
        return getLongExtra(intent, key, def);
    }

    /** Reads a long extra that may have been put as a long, an int or a text. */
    public static long getLongExtra(Intent intent, String key, long def) {
        if (intent == null || intent.getExtras() == null) {
            return def;
        }
        Object v = intent.getExtras().get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            return parseLong((String) v, def);
        }
        return def;
    }

    public static String[] split(String s, String separator) {
        if (isEmpty(s)) {
            return new String[0];
        }
        List<String> parts = splitToList(s, separator);
        return parts.toArray(new String[0]);
    }

    /** Splits on the literal separator; empty pieces are dropped. */
    public static List<String> splitToList(String s, String separator) {
        List<String> list = new ArrayList<>();
        if (isEmpty(s)) {
            return list;
        }
        if (isEmpty(separator)) {
            list.add(s);
            return list;
        }
        int start = 0;
        while (true) {
            int i = s.indexOf(separator, start);
            String part = i < 0 ? s.substring(start) : s.substring(start, i);
            if (part.length() > 0) {
                list.add(part);
            }
            if (i < 0) {
                break;
            }
            start = i + separator.length();
        }
        return list;
    }

    public static String join(Collection<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                if (sb.length() > 0 && separator != null) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /** Removes the character from both ends of the builder. */
    public static void trimChar(SpannableStringBuilder builder, char c) {
        if (builder == null) {
            return;
        }
        while (builder.length() > 0 && builder.charAt(0) == c) {
            builder.delete(0, 1);
        }
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == c) {
            builder.delete(builder.length() - 1, builder.length());
        }
    }

    /**
     * Converts HTML entities: with escape set, &amp; &lt; &gt; &quot; are written as entities;
     * otherwise those entities (and &#39; and &nbsp;) are read back. rounds is how many passes run at
     * most; it stops when a pass changes nothing.
     */
    public static String convert(String text, boolean escape, int rounds) {
        if (text == null) {
            return "";
        }
        String cur = text;
        for (int i = 0; i < Math.max(1, rounds); i++) {
            String next;
            if (escape) {
                next = cur.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
            } else {
                next = cur.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
            }
            if (next.equals(cur) || escape) {
                return next;
            }
            cur = next;
        }
        return cur;
    }

    /**
     * Plain text from a converted HTML text: entities read back, and with mode 1 runs of blank lines
     * shortened to one line break and the ends trimmed.
     */
    public static String normalize(String text, int mode) {
        // Html.fromHtml gives the spaces that Html.toHtml wrote as &nbsp; back as U+00A0.
        String v = convert(text, false, 2).replace('\u00A0', ' ');
        if (mode == 1) {
            v = v.replaceAll("(\\r?\\n\\s*){2,}", "\n").trim();
        }
        return v;
    }

    /** A duration in seconds as m:ss, or h:mm:ss from an hour on. */
    public static String toText(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /** Age in whole years from a birthday written yyyy-MM-dd (or yyyy-MM / yyyy); "" when unreadable. */
    public static String toAge(String birthday) {
        Date date = null;
        if (!isEmpty(birthday)) {
            for (String f : new String[]{"yyyy-MM-dd", "yyyy-MM", "yyyy"}) {
                try {
                    SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.US);
                    fmt.setLenient(false);
                    date = fmt.parse(birthday.trim());
                    break;
                } catch (ParseException e) {
                    // try the next form
                }
            }
        }
        if (date == null) {
            return "";
        }
        Calendar born = Calendar.getInstance();
        born.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(Math.max(age, 0));
    }

    public static String formatText(String birthday) {
        return toAge(birthday);
    }

    /** The channel tag from the manifest's meta-data "CHANNEL", or null when there is none. */
    public static CharSequence getChannelTag() {
        try {
            Context c = AppContext.getApplication();
            android.content.pm.ApplicationInfo info = c.getPackageManager()
                    .getApplicationInfo(c.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object v = info.metaData.get("CHANNEL");
                return v == null ? null : v.toString();
            }
        } catch (Exception e) {
            // no channel
        }
        return null;
    }

    private static ClipboardManager clipboard() {
        Context c = AppContext.getApplication();
        return c == null ? null : (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void setClipboardText(String text) {
        ClipboardManager cm = clipboard();
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static void copyToClipboard(String text) {
        setClipboardText(text);
    }

    public static CharSequence getClipboardText() {
        ClipboardManager cm = clipboard();
        if (cm != null && cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {
            return cm.getPrimaryClip().getItemAt(0).getText();
        }
        return null;
    }
}
