package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen the SDK's views are laid out on, read when the login screen starts.
 */
public class TxwyLayout {
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isLandscape;

    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        isLandscape = Utils.isHorizontal(activity);
    }
}
