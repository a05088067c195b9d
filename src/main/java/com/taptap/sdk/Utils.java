/*
 * Small helpers: resource ids looked up by name in the app's package, UTF-8 text as single-line
 * Base64, and dp to pixels.
 */
package com.taptap.sdk;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * getIdentifier returns 0 when no resource has the name.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static String encodeToBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5,
        // where cutting alone would give 4.
        return (int) (dp * scale + 0.5f);
    }
}
