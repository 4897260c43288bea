package app.json;

import java.util.Calendar;
import java.util.regex.Pattern;

/** Format checks for what a user types: phone numbers, passwords, accounts, ID numbers, links. */
public final class CheckUtils {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 6 to 16 letters, digits or ASCII symbols, no spaces. */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
    private static final Pattern URL = Pattern.compile("^(https?://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?$",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");
    private static final Pattern WECHAT = Pattern.compile("^[a-zA-Z][-_a-zA-Z0-9]{5,19}$");
    /** Characters a nickname may not hold: markup, quotes, control characters and backslashes. */
    private static final Pattern ILLEGAL = Pattern.compile("[<>\"'\\\\%&/\\p{Cntrl}]");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private CheckUtils() {
    }

    /** An 11-digit mobile number starting 13 to 19. */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static boolean isMobile(String s) {
        return isPhone(s);
    }

    public static boolean isPhoneNumber(String s) {
        return isPhone(s);
    }

    public static boolean isValidPhone(String s) {
        return isPhone(s);
    }

    public static boolean isPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    public static boolean isValidPassword(String s) {
        return isPassword(s);
    }

    /** A phone number or the account form AccountValidator accepts. */
    public static boolean isValidAccount(String s) {
        return s != null && (isPhone(s) || AccountValidator.isValidAccount(s.trim()));
    }

    /** A phone number, an e-mail address, a QQ number or a WeChat id. */
    public static boolean isValidContact(String s) {
        if (s == null) {
            return false;
        }
        String v = s.trim();
        return isPhone(v) || EMAIL.matcher(v).matches() || QQ.matcher(v).matches() || WECHAT.matcher(v).matches();
    }

    public static boolean isValidUrl(String s) {
        return s != null && URL.matcher(s.trim()).matches();
    }

    public static boolean containsIllegalChar(String s) {
        return s != null && ILLEGAL.matcher(s).find();
    }

    public static boolean containsIllegal(String s) {
        return containsIllegalChar(s);
    }

    /** Text with something besides blanks and no illegal characters. */
    public static boolean isValidInput(String s) {
        return s != null && s.trim().length() > 0 && !containsIllegalChar(s);
    }

    /** Blank text, or text holding illegal characters. */
    public static boolean isInvalid(String s) {
        return !isValidInput(s);
    }

    /** Trims and folds every run of blanks and line breaks into one space; null gives "". */
    public static String normalize(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("[\\s\\u3000]+", " ").trim();
    }

    /** A millisecond count (as text) that is not a whole number of seconds. */
    public static boolean needsDecimal(String millis) {
        long v = StringUtils.parseLong(millis, 0L);
        return v % 1000 != 0;
    }

    public static boolean parseBool(String s, boolean def) {
        if (s == null) {
            return def;
        }
        String v = s.trim();
        if ("1".equals(v) || "true".equalsIgnoreCase(v)) {
            return true;
        }
        if ("0".equals(v) || "false".equalsIgnoreCase(v)) {
            return false;
        }
        return def;
    }

    /**
     * Checks an 18-character resident ID number (date and check character): 1 when valid and the
     * holder is 18 or older, 2 when valid but the holder is under 18, 0 when not valid.
     */
    public static int checkIdNumber(String id) {
        if (id == null) {
            return 0;
        }
        String v = id.trim().toUpperCase();
        if (!v.matches("^\\d{17}[0-9X]$")) {
            return 0;
        }
        int sum = 0;
        for (int k = 0; k < 17; k++) {
            sum += (v.charAt(k) - '0') * ID_WEIGHTS[k];
        }
        if (ID_CHECK[sum % 11] != v.charAt(17)) {
            return 0;
        }
        int year = Integer.parseInt(v.substring(6, 10));
        int month = Integer.parseInt(v.substring(10, 12));
        int day = Integer.parseInt(v.substring(12, 14));
        Calendar born = Calendar.getInstance();
        born.setLenient(false);
        try {
            born.clear();
            born.set(year, month - 1, day);
            born.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return 0;
        }
        Calendar adult = (Calendar) born.clone();
        adult.add(Calendar.YEAR, 18);
        Calendar now = Calendar.getInstance();
        if (born.after(now)) {
            return 0;
        }
        return adult.after(now) ? 2 : 1;
    }
}
