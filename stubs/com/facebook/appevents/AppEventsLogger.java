// Stand-in for the Facebook SDK's AppEventsLogger (no Facebook service here): logs the app events.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String mApplicationId;

    private AppEventsLogger(String applicationId) {
        mApplicationId = applicationId;
    }

    /**
     * Logs a null application id, where the SDK uses the app's own Facebook id.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(null);
    }

    /**
     * The access token is ignored.
     */
    public static AppEventsLogger newLogger(Context context, String applicationId, AccessToken accessToken) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, double valueToSum) {
        logEvent(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, "app " + mApplicationId + " logEvent " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.d(TAG, "app " + mApplicationId + " logEvent " + eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.d(TAG, "app " + mApplicationId + " logPurchase " + purchaseAmount + " " + currency);
    }
}
