/*
 * get and put test types in the same order, Boolean, Long, Float, Integer, then text, so reading
 * back needs a default of the boxed type that was put. Both use the static sp, which must be set
 * first.
 */
package com.teltevan.solar.utils;

import android.content.SharedPreferences;

/**
 * Reads and writes simple values in the preferences file that AppContext opens into sp. The
 * default value's class picks the stored type, as in SpDataUtil.
 */
public class SpUtil {

    /**
     * Assigned from outside this class; both methods read it.
     */
    public static SharedPreferences sp;

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        Object value;
        if (defaultValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defaultValue);
        } else {
            // A null or String default lands here, so get(key, null) reads a String.
            value = sp.getString(key, (String) defaultValue);
        }
        return (T) value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor edit = sp.edit();
        if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else {
            // Any other object is stored as its toString text, e.g. a Double 1.5 as "1.5".
            edit.putString(key, value == null ? null : value.toString());
        }
        edit.apply();
    }
}
