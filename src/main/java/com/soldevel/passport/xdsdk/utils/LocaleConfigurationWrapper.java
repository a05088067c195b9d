package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The SDK's language codes as locales, and contexts whose resources use a given locale.
 */
public class LocaleConfigurationWrapper {

    /** "" gives the device's locale; tw, cn, jp and kr are the SDK's own codes. */
    public static Locale getLocale(String sdkLanguageCode) {
        if (TextUtils.isEmpty(sdkLanguageCode)) {
            return Locale.getDefault();
        }
        switch (sdkLanguageCode) {
            case "tw":
                return Locale.TAIWAN;
            case "cn":
                return Locale.CHINA;
            case "jp":
                return Locale.JAPAN;
            case "kr":
                return Locale.KOREA;
            default:
                return new Locale(sdkLanguageCode);
        }
    }

    public static Context wrapLocale(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
