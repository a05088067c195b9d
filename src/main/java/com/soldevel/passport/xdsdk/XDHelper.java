package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

/**
 * Config values, resources by name, toasts and the store review prompt.
 */
public class XDHelper {
    private static final String TAG = "SDK XDHelper";
    private static long lastClickTime = 0;
    private static SDKTxwyPassport.storeReviewListener storeReviewListener;

    /** A config value: the application's meta-data under key, "" when absent. */
    public static String getThirdParty(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Which of the two logins the config key names: "facebook", "twitter" or "". */
    public static String getFacebookOrTwitter(Context ctx, String key) {
        return getThirdParty(ctx, key).toLowerCase();
    }

    public static int getIdentifier(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /** The string resource of this name in the saved language, "" when there is none. */
    public static String getStringByLocale(Context ctx, String name) {
        int id = getIdentifier(ctx, name, "string");
        if (id == 0) {
            LogUtil.e(TAG, "no string " + name);
            return "";
        }
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        return LocaleConfigurationWrapper.wrapLocale(ctx, LocaleConfigurationWrapper.getLocale(language)).getString(id);
    }

    /** Shows msg on the main thread, whichever thread calls. */
    public static void showToast(final Context ctx, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastByLocale(Context ctx, String name) {
        showToast(ctx, getStringByLocale(ctx, name));
    }

    /** Keeps the time of the first use, in seconds (ThirdParty.trackLoginTime counts from it). */
    public static void setFirstUsedTime(Context ctx) {
        if (SP.getLong(ctx, Constants.FIRST_USED_TIME, 0L) == 0L) {
            SP.putLong(ctx, Constants.FIRST_USED_TIME, System.currentTimeMillis() / 1000);
        }
    }

    /** True for a click within half a second of the one before. */
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void setStoreReviewListener(SDKTxwyPassport.storeReviewListener listener) {
        storeReviewListener = listener;
    }

    /**
     * The review prompt, once the wait set by the last answer is over (Utils.showReviewDialog).
     * A prompt the game asked for (fromSdk) sets STORE_REVIEW_SDK, which SDKTxwyPassport.storeReview
     * reads.
     */
    public static void showReviewAlert(Activity activity, boolean fromSdk) {
        if (!Utils.showReviewDialog(activity)) {
            LogUtil.d(TAG, "showReviewAlert: still waiting");
            return;
        }
        if (fromSdk) {
            SP.putBoolean(activity, Constants.STORE_REVIEW_SDK, true);
        }
        openReviewAlert(activity);
    }

    /**
     * Review (which opens the store) and refuse wait 30 days before the next prompt and set
     * STORE_REVIEW to 2, which stops SDKTxwyPassport.storeReview; later waits 7 hours.
     */
    public static void openReviewAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(getStringByLocale(activity, "MSG_STORE_REVIEW"))
                .setCancelable(false)
                .setPositiveButton(getStringByLocale(activity, "MSG_STORE_REVIEW_GO"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SP.putInt(activity, Constants.STORE_REVIEW, 2);
                        Utils.setShowReviewDialogHistoryTime(activity, Utils.FLAG_DAY);
                        if (storeReviewListener != null) {
                            storeReviewListener.onClickReview();
                        }
                        SDKTxwyPassport.goStoreReview(activity);
                    }
                })
                .setNeutralButton(getStringByLocale(activity, "MSG_STORE_REVIEW_WAIT"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.setShowReviewDialogHistoryTime(activity, Utils.FLAG_HOURS);
                        if (storeReviewListener != null) {
                            storeReviewListener.onClickWait();
                        }
                    }
                })
                .setNegativeButton(getStringByLocale(activity, "MSG_STORE_REVIEW_REFUSE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SP.putInt(activity, Constants.STORE_REVIEW, 2);
                        Utils.setShowReviewDialogHistoryTime(activity, Utils.FLAG_DAY);
                        if (storeReviewListener != null) {
                            storeReviewListener.onClickRefuse();
                        }
                    }
                })
                .show();
    }
}
