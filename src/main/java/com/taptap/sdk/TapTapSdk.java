/*
 * Holds the forum options a caller fills in and turns them into extras for TapTapActivity, which
 * reads them back under the same keys.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.Locale;

public class TapTapSdk {
    public static final int ORIENTATION_PORTRAIT  = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    public static class Config {
        public String appid;
        /**
         * TapTapActivity gives landscape only for ORIENTATION_LANDSCAPE and portrait for any other
         * value.
         */
        public int    orientation = ORIENTATION_PORTRAIT;
        public String uri;
        public Locale locale;
        public String site;
    }

    /**
     * Opens the forum page of config.appid in TapTapActivity.
     */
    public static void openTapTapForum(Activity activity, Config config) {
        Intent intent = new Intent(activity, TapTapActivity.class);
        intent.putExtra("app_id", config.appid);
        intent.putExtra("uri", config.uri);
        intent.putExtra("orientation", config.orientation);
        // locale and site are put only when set, so the activity sees them as absent rather than
        // null; app_id and uri are always put, even when null.
        if (config.locale != null) {
            intent.putExtra("locale", config.locale);
        }
        if (config.site != null) {
            intent.putExtra("site", config.site);
        }
        activity.startActivity(intent);
    }
}
