/*
 * Static helpers for an Android SDK. They decide whether to show a review prompt, a guest-account
 * binding alert and a terms dialog, and they read device state such as installed packages,
 * orientation, the navigation bar, the clipboard and the system locale. The prompt and terms
 * decisions read values stored through SP under Constants keys, and some of them write the values
 * they read. getTimeDifference turns a stored timestamp into whole days or hours for those checks.
 * isNeedTerms and isNeedDelayed build on isSpecialLanguage and isEn, which compare the stored
 * language code.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static final String TAG = "SDK UTILS";
    public static final int FLAG_DAY = 0;
    public static final int FLAG_HOURS = 1;
    /**
     * Threshold of 7. alertGuest compares it with elapsed days, and showReviewDialog compares it
     * with elapsed hours when the stored flag is FLAG_HOURS.
     */
    private static final int DAY_GUEST_CHARGE_ALERT = 7;
    /**
     * Hours per day, used only to build the milliseconds-per-day divisor in getTimeDifference.
     */
    private static final int HOURS = 24;
    /**
     * Number of elapsed days after which showReviewDialog allows the prompt again when the stored
     * flag is FLAG_DAY.
     */
    private static final int DAY = 30;

    /**
     * Returns whole days or whole hours from historyTime until now, or -1 for any other flag.
     * Integer division truncates, so 47 hours gives 1 day. A historyTime of 0 gives the time since
     * the epoch, so callers also test for 0 on its own.
     */
    private static long getTimeDifference(long historyTime, int flag) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long timeDifference = currentTime - historyTime;
        if (flag == FLAG_DAY) {
            // 24*60*60*1000 is 86,400,000, which fits in an int, so the int multiplication does
            // not overflow before it is widened for the long division.
            return timeDifference / (HOURS * 60 * 60 * 1000);
        } else if (flag == FLAG_HOURS) {
            return timeDifference / (60 * 60 * 1000);
        }
        return -1;
    }

    /**
     * Stores the current time together with the unit flag. showReviewDialog later measures the
     * elapsed time in that unit.
     */
    public static void setShowReviewDialogHistoryTime(Context context, int flag) {
        SP.putLong(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, Calendar.getInstance().getTimeInMillis());
        SP.putInt(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, flag);
    }

    /**
     * Returns true when no flag has been stored (-1) or when no time has been stored. It also
     * returns true when more than 30 days have passed under FLAG_DAY, or more than 7 hours under
     * FLAG_HOURS. Any other stored flag value returns false.
     */
    public static boolean showReviewDialog(Context context) {
        long historyTime = SP.getLong(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, 0);
        int flag = SP.getInt(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, -1);
        if (flag == FLAG_DAY) {
            if (getTimeDifference(historyTime, FLAG_DAY) > DAY || historyTime == 0) {
                return true;
            }
        } else if (flag == FLAG_HOURS) {
            if (getTimeDifference(historyTime, FLAG_HOURS) > DAY_GUEST_CHARGE_ALERT || historyTime == 0) {
                return true;
            }
        } else if (flag == -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns true in two cases. The first is when the user is a guest who has recharged and no
     * alert was recorded in the last 7 days. The second is when IS_ALERT_GUEST_LOGIN was never
     * set. Only the first case writes state: it sets that flag and stores the current time, and
     * that time blocks the first case for the next 7 days.
     */
    public static boolean alertGuest(final Activity activity) {
        LogUtil.d("Utils", "游客登录提示");
        boolean isAlertGuestBind = SP.getBoolean(activity, Constants.IS_ALERT_GUEST_LOGIN, false);
        boolean isGuest = SP.getBoolean(activity, Constants.IS_GUEST_LOGIN, false);
        boolean isRecharge = SP.getBoolean(activity, Constants.IS_GUEST_RECHARGE, false);
        long historyTime = SP.getLong(activity, Constants.GUEST_RECHARGE_ALERT_TIME, 0);
        boolean showAlertDialog = true;
        // Elapsed days are truncated, so an alert 7 days and 23 hours ago still counts as 7 and
        // keeps the dialog suppressed.
        if (getTimeDifference(historyTime, FLAG_DAY) <= DAY_GUEST_CHARGE_ALERT && historyTime != 0) {
            showAlertDialog = false;
        }
        if (isRecharge && isGuest && showAlertDialog) {
            // 弹出绑定提示窗口
            LogUtil.d(TAG, "需要弹出绑定提示");
            SP.putBoolean(activity, Constants.IS_ALERT_GUEST_LOGIN, true);
            SP.putLong(activity, Constants.GUEST_RECHARGE_ALERT_TIME, Calendar.getInstance().getTimeInMillis());
            return true;
        } else {
            if (!isAlertGuestBind) {
                LogUtil.d(TAG, "没弹出过，需要弹出绑定提示");
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception from the package lookup, including a name that is not found, is treated as not
     * installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares the current display size. Equal width and height count as not landscape.
     */
    public static boolean isHorizontal(Activity context) {
        boolean isLandscape;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;//实际的高度
        int widthPixels = dm.widthPixels;//实际的宽度
        if (widthPixels > heightPixels) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        return isLandscape;
    }

    /**
     * Returns "" when the package manager cannot find this app's own package.
     */
    public synchronized static String getAppName(Context context) {
        String appName = "";
        try {
            appName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appName = "";
        }
        return appName;
    }

    //隐藏虚拟按键，并且全屏
    public static void setHideVirtualKey(Window window) {
        int flag;
        // From KitKat on, IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and then hide
        // again. Older versions use LOW_PROFILE, which only dims the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        window.getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * Any exception gives false, as if there were no bar.
     */
    public static boolean isNavigationBarShow(Activity activity) {
        boolean boolShow = false;

        try {
            // getRealSize needs API 17. On older devices a bar is assumed when the device has
            // neither a permanent menu key nor a back key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                Point realSize = new Point();
                display.getSize(size);
                display.getRealSize(realSize);
                // A bar along the bottom reduces the height, one along the side the width.
                boolShow = realSize.x != size.x || realSize.y != size.y;
            } else {
                boolean isMenuKeyShow = ViewConfiguration.get(activity)
                        .hasPermanentMenuKey();
                boolean isReturnKeyShow = KeyCharacterMap
                        .deviceHasKey(KeyEvent.KEYCODE_BACK);
                if (!isMenuKeyShow && !isReturnKeyShow) {
                    boolShow = true;
                }
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, "isNavigationBarShow has Exception");
            return false;
        }

        return boolShow;
    }

    /**
     * Returns the system dimension "navigation_bar_height" in pixels, but only when
     * isNavigationBarShow reports a bar. Otherwise, or on any lookup failure, it returns 0.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (!isNavigationBarShow(activity)) {
            LogUtil.d(TAG, "navigationBarHeight is 0");
            return 0;
        }
        try {
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            int navigationBarHeight = resources
                    .getDimensionPixelOffset(resourceId);
            LogUtil.d(TAG, "-navigationBarHeight is: " + navigationBarHeight);

            return navigationBarHeight;
        } catch (Exception ex) {
            LogUtil.d(TAG, "getNavigationBarHeight has Exception");
            return 0;
        }
    }

    /**
     * 是否是需要展示的语言，如果是那么久不需要弹出条款了
     */
    public static boolean isSpecialLanguage(Activity activity) {
        // The list is rebuilt on every call. Matching is exact and case-sensitive against the
        // stored language code, so an unset language ("") is never special.
        List<String> specialLanguages = new ArrayList<>();
        specialLanguages.add("tw");

        specialLanguages.add("cn");
        specialLanguages.add("jp");
        specialLanguages.add("kr");

        specialLanguages.add("vi");
        specialLanguages.add("th");
        specialLanguages.add("ru");
        specialLanguages.add("id");
        specialLanguages.add("tr");

        String language = SP.getString(activity, Constants.LANGUAGE, "");
        LogUtil.d(TAG, "--isSpecialLanguage()--language: " + language);

        if (specialLanguages.contains(language)) {
            return true;
        }

        return false;
    }

    /**
     * 是否需要展示条款
     */
    public static boolean isNeedTerms(Activity activity) {
        // Both values come from XDHelper.getThirdParty and are compared with the exact string
        // "true".
        String isOpenTerms = XDHelper.getThirdParty(activity, "txwy_is_open_terms");
        String isOpenEuropeTerms = XDHelper.getThirdParty(activity, "txwy_show_europe_terms");
        String showTermsByServer = SP.getString(activity, Constants.SHOW_TERMS_BY_SERVER, "");
        LogUtil.d(TAG, "--isNeedTerms()--  isOpenTerms: " + isOpenTerms);
        LogUtil.d(TAG, "--isNeedTerms()--  isOpenEuropeTerms: " + isOpenEuropeTerms);
        LogUtil.d(TAG, "--isNeedTerms()--  isOpenGPDR: " + showTermsByServer);
        // When none of the three triggers holds (terms enabled, stored language "kr", or European
        // terms enabled), the method returns false at the end.
        if (isOpenTerms.equals("true")
                // 判断是否使用同意服务协议与隐私政策和游戏账号绑定提示
                || (SP.getString(activity, Constants.LANGUAGE, "").equals("kr"))
                // 判断是否是使用欧洲条款
                || (isOpenEuropeTerms.equals("true"))) {
            // A recorded agreement skips everything below and falls through to return false.
            if (SP.getBoolean(activity, Constants.TERMS_AGREE, false)) {

            } else {
                LogUtil.d(TAG, "--isNeedTerms()--  TERMS_AGREE == false");
                if (SP.getString(activity, Constants.LANGUAGE, "").equals("kr")) {
                    LogUtil.d(TAG, "--isNeedTerms()-- set language 'kr'  return true");
                    return true;
                }
                // 判断是否使用欧洲条款
                if (isOpenEuropeTerms.equals("true")) {
                    // 是欧洲条款
                    if (isSpecialLanguage(activity)) {
                        LogUtil.d(TAG, "--isNeedTerms()-- return false , 特殊语言 不弹条款");
                        return false;
                    }
                    // 判断服务器返回的gdpr信息
                    if (TextUtils.equals("false", showTermsByServer)) {
                        LogUtil.d(TAG, "--isNeedTerms()-- return false , gdpr return 0 ");
                        return false;
                    }
                    if (TextUtils.equals("true", showTermsByServer) || !isEn(activity)) {
                        LogUtil.d(TAG, "--isNeedTerms()-- return true , is gdpr");
                        return true;
                    } else {
                        LogUtil.d(TAG, "--isNeedTerms()-- return false , SHOW_TERMS_BY_SERVER  is  false");
                        return false;
                    }

                } else {
                    // 不是欧洲条款
                    LogUtil.d(TAG, "--isNeedTerms()-- return true , no gdpr");
                    // Reached when terms were enabled generally or by a Korean language setting,
                    // but not as European terms.
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 条款延迟弹出
     */
    public static boolean isNeedDelayed(Activity activity) {
        boolean isTermsAgree = SP.getBoolean(activity, Constants.TERMS_AGREE, false);
        if (isTermsAgree) {
            return false;
        }

        String isOpenEuropeTerms = XDHelper.getThirdParty(activity, "txwy_show_europe_terms");
        boolean isNeedInit = SP.getBoolean(activity, "requesting_init", false);

        if (TextUtils.equals(isOpenEuropeTerms, "true") && isNeedInit && !isSpecialLanguage(activity) && Utils.isEn(activity)) {
            return true;
        }

        return false;
    }

    /**
     * Exact match on "en". Regional forms such as "en-US" do not match.
     */
    private static boolean isEn(Activity activity) {
        String language = SP.getString(activity, Constants.LANGUAGE, "");
        LogUtil.d(TAG, "--isEn()--language: " + language);

        if ("en".equals(language)) {
            return true;
        }

        return false;
    }

    /**
     * 获取粘贴板内容
     */
    public static String getClipboardContent(Activity activity) {
        try {
            // Any failure while reading the clipboard, including a missing service, is caught
            // below and returns "".
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // 剪切板没有内容
            if (clip == null || clip.getItemAt(0) == null)
                return "";
            String strClip = "";
            // Only the first item is read. A non-text item has no text, so it yields "".
            ClipData.Item citem = clip.getItemAt(0);
            if (citem != null) {
                CharSequence csClip = citem.getText();
                if (csClip != null)
                    strClip = csClip.toString();
            }
            return strClip;
        } catch (Exception e) {
            LogUtil.d(TAG, "获取粘贴板内容出错");
            return "";
        }
    }

    /**
     * 将版本号中的 "." 和 "-" 替换为 "_"
     */
    public static String parsePoint(String pointStr) {
        LogUtil.d(TAG, "parsePoint()>> pointStr: " + pointStr);
        String parsedStr = "";
        if (!TextUtils.isEmpty(pointStr)) {
            try {
                parsedStr = pointStr.replace(".", "_").replace("-", "_");
            } catch (Exception e) {
                return pointStr;
            }
        }
        LogUtil.d(TAG, "parsePoint()>> parsedStr: " + parsedStr);
        return parsedStr;
    }


    /**
     * Chinese is mapped to the tw/cn codes used by isSpecialLanguage, and Hong Kong is grouped with
     * tw. Every other locale returns only its language code, such as "en" or "ja". The activity
     * argument is not used.
     */
    public static String getSystemLanguage(Activity activity) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Locale.getDefault gives a lowercase language and an uppercase country, so "zh" in Taiwan
        // builds "zh-TW". Chinese with any other country, such as "zh-SG", falls to the last
        // branch and returns "zh".
        String languageTag = language + "-" + locale.getCountry();
        String sdkLanguage = "";
        if (TextUtils.equals(languageTag, "zh-TW")) {
            sdkLanguage = "tw";
            LogUtil.d(TAG, "getSystemLanguage() tw");
        } else if (TextUtils.equals(languageTag, "zh-CN")) {
            sdkLanguage = "cn";
            LogUtil.d(TAG, "getSystemLanguage() cn");
        } else if (TextUtils.equals(languageTag, "zh-HK")) {
            sdkLanguage = "tw";
            LogUtil.d(TAG, "getSystemLanguage() HK tw");
        } else {
            sdkLanguage = language;
            LogUtil.d(TAG, "getSystemLanguage(): " + language + "-" + locale.getCountry());
        }
        return sdkLanguage;
    }


}
