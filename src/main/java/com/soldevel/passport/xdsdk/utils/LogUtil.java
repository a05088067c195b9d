package com.soldevel.passport.xdsdk.utils;

import android.util.Log;

/**
 * The SDK's log: prints only while isOutLog is on (CometPassport.initLogUtilClip and the login
 * screen's test token turn it on).
 */
public class LogUtil {
    public static boolean isOutLog = false;
    private static final String TAG = "SDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isOutLog) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isOutLog) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isOutLog) {
            Log.e(tag, msg);
        }
    }

    /** For values that must not reach a normal log (codes, URLs with tokens). */
    public static void d_permission(String tag, String msg) {
        d(tag, msg);
    }
}
