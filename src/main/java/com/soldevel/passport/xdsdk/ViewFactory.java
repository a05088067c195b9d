package com.soldevel.passport.xdsdk;

import android.app.Activity;

/**
 * Picks the login screen layout of the "wegames" platform; the layouts are found by name.
 */
public class ViewFactory {

    public enum TypeView {
        MAIN_LOGIN("xd_login_main"),
        JP_RO_LOGIN("xd_login_jp_ro");

        private final String layoutName;

        TypeView(String layoutName) {
            this.layoutName = layoutName;
        }
    }

    public static int getLoginLayout(Activity activity, TypeView typeView) {
        return XDHelper.getIdentifier(activity, typeView.layoutName, "layout");
    }
}
