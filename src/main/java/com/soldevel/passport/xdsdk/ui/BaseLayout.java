package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.view.View;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * Inflates the login screen layout named "xd_login_" + name, e.g. "third" for the login with
 * third-party accounts.
 */
public class BaseLayout {

    public static View getContentView(Activity activity, String name) {
        return activity.getLayoutInflater().inflate(XDHelper.getIdentifier(activity, "xd_login_" + name, "layout"), null);
    }
}
