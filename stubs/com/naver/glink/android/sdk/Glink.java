// Stand-in for Naver's Glink (cafe community widget) SDK (no Naver service here): logs each call;
// no widget is shown, so the screenshot and recording listeners are never called.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Glink {
    private static final String TAG = "Glink";

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String uri);
    }

    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        Log.d(TAG, "init " + clientId + " cafe " + cafeId);
    }

    public static void setUseVideoRecord(Activity activity, boolean use) {
        Log.d(TAG, "setUseVideoRecord " + use);
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
        Log.d(TAG, "setUseScreenshot " + use);
    }

    public static void showWidgetWhenUnloadSdk(Activity activity, boolean show) {
        Log.d(TAG, "showWidgetWhenUnloadSdk " + show);
    }

    public static void startWidget(Activity activity) {
        Log.d(TAG, "startWidget");
    }

    public static void stopWidget(Activity activity) {
        Log.d(TAG, "stopWidget");
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        Log.d(TAG, "setOnWidgetScreenshotClickListener");
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        Log.d(TAG, "setOnRecordFinishListener");
    }

    public static void startImageWrite(Activity activity, String imageUri) {
        Log.d(TAG, "startImageWrite " + imageUri);
    }

    public static void startVideoWrite(Activity activity, String videoUri) {
        Log.d(TAG, "startVideoWrite " + videoUri);
    }
}
