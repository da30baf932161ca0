/*
 * Reads must pass a default of the type that was written, because get chooses the getter from the
 * default while put chooses the setter from the value.
 */
package com.yj.common_library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed get/put over one preferences file; the type is chosen by the default or the value.
 */
public class SharedPreferenceUtil {
    private static final String FILE_NAME = "share_data";
    /**
     * Created eagerly; it holds no state, since each call fetches the preferences again.
     */
    private static final SharedPreferenceUtil instance = new SharedPreferenceUtil();

    public static SharedPreferenceUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // No application context yet inside Application.attachBaseContext (LocalManageUtil.setLocal).
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their toString, so putting a Double 1.5 and then calling
            // get with a Double default returns the String "1.5".
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Boolean) {
            // A key stored with another type makes these typed getters throw ClassCastException.
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default reads a string, with null as the fallback.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
