/*
 * Thin typed wrappers over one private preferences file, opened through the application context so
 * that any context reaches the same file. Reads return the given default when the key is absent or
 * was removed. Writes use apply, which updates the in-memory values at once and writes to disk in
 * the background.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored state: one SharedPreferences file, keys from Constants.
 */
public class SP {
    /**
     * Renaming the file would leave every value stored so far behind in the old one.
     */
    private static final String FILE_NAME = "txwy_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply reports no failure, but a get in the same process sees the new value at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
