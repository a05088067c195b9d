package com.soldevel.passport.xdsdk.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * The back key of the login screen: the fragment shown in "fl_content" may take it first, then
 * the back stack is popped. Returns false when nothing took it.
 */
public class BackHandlerHelper {

    public interface FragmentBackHandler {
        /** true when the fragment took the back key */
        boolean onBackPressed();
    }

    public static boolean handleBackPress(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(XDHelper.getIdentifier(activity, "fl_content", "id"));
        if (fragment instanceof FragmentBackHandler && fragment.isVisible()
                && ((FragmentBackHandler) fragment).onBackPressed()) {
            return true;
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
