// Stand-in for the TapDB analytics SDK (no TapDB service here): logs each call.
package com.tapdb.sdk;

import android.app.Activity;
import android.util.Log;

public class TapDB {
    private static final String TAG = "TapDB";

    public enum TGTUserType { TGTTypeRegistered }

    public enum TGTUserSex { TGTSexMale, TGTSexFemale, TGTSexUnknown }

    public static void setHost(String host) {
        Log.d(TAG, "setHost " + host);
    }

    public static void init(Activity activity, String appId, String channel, String version) {
        Log.d(TAG, "init " + appId + " channel " + channel + " version " + version);
    }

    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
        Log.d(TAG, "setUser " + userId + " " + type + " " + sex + " " + age + " " + name);
    }

    public static void setServer(String server) {
        Log.d(TAG, "setServer " + server);
    }

    public static void setLevel(int level) {
        Log.d(TAG, "setLevel " + level);
    }

    public static void onChargeOnlySuccess(String orderId, String product, long amount,
                                           String currencyType, long virtualCurrencyAmount, String payment) {
        Log.d(TAG, "onChargeOnlySuccess " + orderId + " " + product + " " + amount + " " + currencyType
                + " " + virtualCurrencyAmount + " " + payment);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }
}
