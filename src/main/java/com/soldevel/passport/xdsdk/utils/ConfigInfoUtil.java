package com.soldevel.passport.xdsdk.utils;

import android.content.Context;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * Config values (the application's meta-data) about the language and the login page.
 */
public class ConfigInfoUtil {
    public static final String CONFIG_DEFAULT_LANGUAGE = "txwy_default_language";
    public static final String CONFIG_OPEN_LOGIN_HTML = "txwy_open_login_html";

    /** The SDK language code (en, tw, cn, jp, kr, ...) to start with, "" for none. */
    public static String getConfigDefaultLanguage(Context ctx) {
        return XDHelper.getThirdParty(ctx, CONFIG_DEFAULT_LANGUAGE);
    }

    /** True when the account login opens the web login page instead of the login form. */
    public static boolean isOpenLoginHtml(Context ctx) {
        return XDHelper.getThirdParty(ctx, CONFIG_OPEN_LOGIN_HTML).equals("true");
    }
}
