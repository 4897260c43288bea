package app.json;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContext;

/**
 * Named key-value stores kept in the app's SharedPreferences, one file per store name. Subclasses
 * name their store and read and write through these methods; each write is committed before it
 * returns, and its result tells whether it was stored.
 */
public class KeyValueStore {

    protected static SharedPreferences prefs(String name) {
        Context c = AppContext.getApplication();
        return c == null ? null : c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean setString(String name, String key, String value) {
        SharedPreferences p = prefs(name);
        return p != null && p.edit().putString(key, value).commit();
    }

    public static String getString(String name, String key, String def) {
        SharedPreferences p = prefs(name);
        if (p == null) {
            return def;
        }
        try {
            return p.getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static boolean setInt(String name, String key, int value) {
        SharedPreferences p = prefs(name);
        return p != null && p.edit().putInt(key, value).commit();
    }

    public static int getInt(String name, String key, int def) {
        SharedPreferences p = prefs(name);
        if (p == null) {
            return def;
        }
        try {
            return p.getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static boolean setLong(String name, String key, long value) {
        SharedPreferences p = prefs(name);
        return p != null && p.edit().putLong(key, value).commit();
    }

    public static long getLong(String name, String key, long def) {
        SharedPreferences p = prefs(name);
        if (p == null) {
            return def;
        }
        try {
            return p.getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static boolean setFloat(String name, String key, float value) {
        SharedPreferences p = prefs(name);
        return p != null && p.edit().putFloat(key, value).commit();
    }

    public static float getFloat(String name, String key, float def) {
        SharedPreferences p = prefs(name);
        if (p == null) {
            return def;
        }
        try {
            return p.getFloat(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static boolean setFlag(String name, String key, boolean value) {
        SharedPreferences p = prefs(name);
        return p != null && p.edit().putBoolean(key, value).commit();
    }

    public static boolean getFlag(String name, String key, boolean def) {
        SharedPreferences p = prefs(name);
        if (p == null) {
            return def;
        }
        try {
            return p.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    /** The text stored under the key, or def when there is none. */
    public static String readValue(String name, String key, String def) {
        return getString(name, key, def);
    }

    /**
     * Whether the store holds the key; with a value given, only when the stored text equals it.
     */
    public static boolean hasEntry(String name, String key, String value) {
        SharedPreferences p = prefs(name);
        if (p == null || key == null || !p.contains(key)) {
            return false;
        }
        return value == null || value.equals(getString(name, key, null));
    }

    public static boolean remove(String name, String key) {
        SharedPreferences p = prefs(name);
        return p != null && p.edit().remove(key).commit();
    }
}
