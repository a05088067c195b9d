/*
 * Reapplies the language saved under Constants.LANGUAGE through CometUtility.setLanguage when the
 * system locale changes, so the SDK's screens stay in that language instead of following the
 * system.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * When the system language changes, the SDK keeps the language it was set to.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // setLanguage needs an Activity, so a receiver registered with any other kind of context
        // ignores the broadcast.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction()) && context instanceof Activity) {
            String language = SP.getString(context, Constants.LANGUAGE, "");
            LogUtil.d("SDK LocaleChangeReceiver", "locale changed, keeping " + language);
            CometUtility.setLanguage((Activity) context, language);
        }
    }
}
