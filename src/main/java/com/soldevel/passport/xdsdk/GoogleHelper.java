package com.soldevel.passport.xdsdk;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Google login with the system's account chooser: the chosen Google account's name (its e-mail)
 * signs in, or binds the guest account to Google.
 */
public class GoogleHelper {
    private static final String TAG = "SDK GoogleHelper";
    public static final int REQUEST_CODE_CHOOSE_ACCOUNT = 9001;
    private static boolean isBinding = false;

    /** Asks for an account to sign in with. */
    public static void getUsername(Activity ctx) {
        isBinding = false;
        chooseAccount(ctx);
    }

    /** Asks for an account to bind the signed-in guest to. */
    public static void getEmail(Activity ctx) {
        isBinding = true;
        chooseAccount(ctx);
    }

    private static void chooseAccount(Activity ctx) {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
        ctx.startActivityForResult(intent, REQUEST_CODE_CHOOSE_ACCOUNT);
    }

    public static boolean onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CHOOSE_ACCOUNT) {
            return false;
        }
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(email)) {
            LogUtil.d(TAG, "no account chosen");
            return true;
        }
        LogUtil.d(TAG, "account: " + email);
        // The chooser gives only the account's name: it is both the e-mail and the id.
        SP.putString(ctx, Constants.EMAIL, email);
        SP.putString(ctx, Constants.GOOGLE_OPENID, email);
        if (isBinding) {
            CometPassport.model().guestbindingwithGoogle(ctx, email);
        } else {
            CometPassport.model().signWithGoogle(ctx, email);
        }
        return true;
    }

    public static void logout(Context ctx) {
        SP.remove(ctx, Constants.EMAIL);
        SP.remove(ctx, Constants.GOOGLE_OPENID);
        SP.remove(ctx, Constants.GOOGLE_ID_TOKEN);
    }

    /** The Google login URL, to fill with the host and the api. */
    public static String getGoogleApi(Context ctx) {
        return "https://%s/%s/google";
    }
}
