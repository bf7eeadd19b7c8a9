// A small stand-in for the UniversalPreferences library (com.zookey.universalpreferences), written
// for this app: only the members the app calls, plus initialize(Context) for Application.onCreate.
// Values are kept in one SharedPreferences file, so they outlive a restart.
package com.zookey.universalpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class UniversalPreferences {
    private static final String FILE = "universal_preferences";
    private static volatile UniversalPreferences instance;

    private final SharedPreferences prefs;

    private UniversalPreferences(Context context) {
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Setup: call once from Application.onCreate; a later call rebinds to the new context. */
    public static void initialize(Context context) {
        instance = new UniversalPreferences(context);
    }

    public static UniversalPreferences getInstance() {
        UniversalPreferences p = instance;
        if (p == null) {
            throw new IllegalStateException("UniversalPreferences.initialize(Context) was not called");
        }
        return p;
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** A null value removes the key, so get() then answers its default. */
    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The stored value (a Boolean or a String, as it was put), or defaultValue when the key is
     * not stored. Callers cast it to the default's type.
     */
    public Object get(String key, Object defaultValue) {
        Object value = prefs.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    /** Removes every stored key. */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
