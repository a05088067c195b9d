/*
 * Sends login, payment, level and milestone events to whichever analytics and attribution SDKs the
 * game's configuration turns on. Each switch is read through XDHelper.getThirdParty using the
 * CONFIG_ keys declared here. TapDB is on when the tyrant id is non-empty, AppsFlyer when its id
 * is non-empty, and Firebase only when its key holds exactly "true"; the Facebook helper is called
 * on every path. startUp sets the TapDB host, initialises TapDB and starts AppsFlyer, so it is
 * meant to run before the event methods. Login, tutorial and achievement calls read and write user
 * state through SP, and one-time events are deduplicated through EventHelper.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapdb.sdk.TapDB;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ThirdParty {

    private static final String TAG = "SDK: ThirdParty";

    /**
     * Keys passed to XDHelper.getThirdParty. Within this class only the platform name, tyrant id,
     * TapDB domain, AppsFlyer id and Firebase keys are read; the others are only declared here.
     */
    public static final String CONFIG_TXWY_APPID = "txwysdk_config_appid";
    public static final String CONFIG_TXWY_FUID = "txwysdk_config_fuid";
    public static final String CONFIG_API = "txwy_api";
    public static final String CONFIG_TXWYSDK_USER_CENTER_HOST = "txwysdk_user_center_host";
    public static final String CONFIG_TXWYSDK_SERVICE_CENTER_HOST = "txwysdk_service_center_host";
    public static final String CONFIG_TXWYSDK_THIRD_PAY_HOST = "txwysdk_third_pay_host";
    public static final String CONFIG_TXWYSDK_PAY_HOST = "txwysdk_pay_host";
    public static final String CONFIG_PAYMENT_SK_KEY = "txwysdk_sk";
    public static final String CONFIG_TXWYSDK_HOST = "txwysdk_host";
    public static final String CONFIG_TXWYSDK_FORGET_PASSWORD_HOST = "txwysdk_forget_password_host";
    public static final String CONFIG_FACEBOOK_APP_ID = "facebook_app_id";
    public static final String CONFIG_TWITTER_PROVIDER_AUTHORITIES = "twitter_provider_authorities";
    public static final String CONFIG_KAKAO_APP_KEY = "kakao_app_key";
    public static final String CONFIG_TXWY_GOOGLE_LOGIN_GAME = "txwy_google_login_use_game";
    public static final String CONFIG_GOOGLE_LOGIN_WAY = "google_login_way";
    public static final String CONFIG_GOOGLE_SERVER_CLIENT_ID = "google_server_client_id";
    public static final String CONFIG_MAIN_CLOSE = "txwysdk_main_close";
    public static final String CONFIG_TXWY_STORE_REVIEW_ALERT = "txwy_store_review_need_alert";
    public static final String CONFIG_TXWY_LOGIN_BACKPRESSED_NO_DIALOG = "txwy_login_backpressed_no_dialog";
    public static final String CONFIG_TXWY_CBT_PAYMENT = "txwy_cbt_payment";
    public static final String CONFIG_GOOGLE_TRACKER = "ga_trackingId";
    public static final String CONFIG_TXWY_OBB_FILE_SIZE = "txwy_obbfile_size";
    public static final String CONFIG_TXWY_OBB_FILE_MD5 = "txwy_obbfile_md5";
    public static final String CONFIG_APPSFLYER_ID = "txwysdk_appflyer";
    public static final String CONFIG_WEGAMES_GAME_CODE = "wegames_game_code";
    public static final String CONFIG_WEGAMES_GAME_SECRET = "wegames_secret";
    public static final String CONFIG_LYQM = "txwy_config_lyqm";
    public static final String CONFIG_GAME_PLATFORM_NAME = "txwysdk_game_platform_name";
    public static final String CONFIG_TYRANTDB_ID = "txwysdk_tyrant";
    public static final String CONFIG_FIREBASE = "txwysdk_firebase";
    public static final String CONFIG_TXWY_IS_SHOW_LOGOUT_TOAST = "txwy_is_show_logout_toast";
    public static final String CONFIG_TXWY_LOGIN_TYPE ="txwy_login_facebook_or_twitter";
    public static final String CONFIG_TXWY_TAPDB_DOMAIN = "txwy_tapdab_domain";
    public static final String CONFIG_TXWY_PASSPORT_DOMAIN = "txwy_passport_domain";
    public static final String CONFIG_TXWY_LOGIN_V4_VIEW = "txwy_login_v4_view";
    public static final String CONFIG_TXWY_LOGIN_SHOW_FB_OR_TW_BY_LAN = "txwy_login_show_fb_or_tw_by_language";
    public static final String CONFIG_TXWY_TERMS_DEFAULT_CHECKED_FIREBASE = "txwy_terms_default_checked_firebase";
    public static final String CONFIG_TXWY_SHOW_EUROPE_TERMS = "txwy_show_europe_terms";
    public static final String CONFIG_TXWY_SHOW_ACCOUNT_ENTRY = "txwy_show_account_entry";
    public static final String CONFIG_TXWY_IS_OPEN_TERMS = "txwy_is_open_terms";
    /**
     * Values that isPlatform compares against the lowercased configured platform name.
     */
    public static final String GAME_PLATFORM_NAME_TXWY = "txwy";
    public static final String GAME_PLATFORM_NAME_WEGAMES = "wegames";
    public static final String CONFIG_TXWY_OPEN_TAP_LOGIN_VIEW = "txwy_open_tap_loginview";
    public static final String CONFIG_TXWY_OPEN_TAP_FOR_CHECK = "txwy_open_tap_for_check";
    public static final String CONFIG_TXWY_BACK_NEED_DID = "txwy_back_need_did";

    /**
     * Lowercases the configured name and compares it exactly, so the argument must already be
     * lowercase, as the GAME_PLATFORM_NAME_ constants are. For example, a configured "WeGames"
     * matches "wegames" but not "WeGames".
     */
    public static boolean isPlatform(Activity activity, String platform) {
        return XDHelper.getThirdParty(activity, CONFIG_GAME_PLATFORM_NAME).toLowerCase().equals(platform);
    }

    /**
     * TapDB counts as enabled whenever the configured tyrant id is non-empty, and the event
     * methods use this check as their TapDB switch.
     */
    public static boolean hasTyrantdbID(Activity activity) {
        return XDHelper.getThirdParty(activity, CONFIG_TYRANTDB_ID).length() > 0;
    }

    /**
     * Initialises TapDB and AppsFlyer when their ids are configured. domain is passed through to
     * TapDB.init unchanged.
     */
    static void startUp(Activity activity, String domain) {
        String tyranId = XDHelper.getThirdParty(activity, CONFIG_TYRANTDB_ID);
        if (tyranId.length() > 0) {
            LogUtil.d(TAG, "初始化TapDB");
            String tyranDomain = XDHelper.getThirdParty(activity, CONFIG_TXWY_TAPDB_DOMAIN);
            // A configured TapDB domain overrides the built-in default host. setHost runs before
            // init in both branches, so init already sees the chosen host.
            if (!TextUtils.isEmpty(tyranDomain)) {
                TapDB.setHost(tyranDomain);
            } else {
                TapDB.setHost("https://e-sg.tapdb.net/");
            }
            TapDB.init(activity, tyranId, domain, null);
        }
        String appFlyerId = XDHelper.getThirdParty(activity, CONFIG_APPSFLYER_ID);
        if (appFlyerId.length() > 0) {
            // AppsFlyer is started with the Application object, not the Activity.
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), appFlyerId);
        }
    }

    static void willPayment(Context context, String order) {
    }

    /**
     * Reports a completed sign-in to every enabled network and then runs trackLoginTime. The user
     * must already be saved in SP, because the guid, uid and profile fields are read from there.
     */
    public static void didSignIn(Activity activity) {

        LogUtil.d("SDK", "didSignIn");
        if (hasTyrantdbID(activity)) {
            String guid = SP.getString(activity, Constants.GUID, "");
            LogUtil.d(TAG, "didSignIn()--> guid: " + guid);
            int uid = SP.getInt(activity, Constants.UID, 0);
            LogUtil.d(TAG, "didSignIn()--> uid: " + uid);
            // Falls back to the numeric uid when no guid is saved. For example, uid 12345 with an
            // empty guid registers TapDB user "12345"; with neither saved, the id becomes "0".
            if (TextUtils.isEmpty(guid)) {
                guid = String.valueOf(uid);
                LogUtil.d(TAG, "didSignIn()--> guid is empty,use uid value! " + guid);
            }
            // Profile data is used only when the name and gender are non-empty and the age is
            // non-zero. Otherwise the user is sent with unknown sex, age 0 and the stored
            // username.
            if (SP.getString(activity, Constants.FB_NAME, "").length() > 0 &&
                    SP.getString(activity, Constants.FB_GENDER, "").length() > 0 &&
                    SP.getInt(activity, Constants.FB_AGE, 0) != 0) {
                // Any gender other than exactly "male" is reported as female.
                if (SP.getString(activity, Constants.FB_GENDER, "").equals("male")) {
                    TapDB.setUser(guid, TapDB.TGTUserType.TGTTypeRegistered, TapDB.TGTUserSex.TGTSexMale, SP.getInt(activity, Constants.FB_AGE, 0), SP.getString(activity, Constants.FB_NAME, ""));
                } else {
                    TapDB.setUser(guid, TapDB.TGTUserType.TGTTypeRegistered, TapDB.TGTUserSex.TGTSexFemale, SP.getInt(activity, Constants.FB_AGE, 0), SP.getString(activity, Constants.FB_NAME, ""));
                }
            } else {
                TapDB.setUser(guid, TapDB.TGTUserType.TGTTypeRegistered, TapDB.TGTUserSex.TGTSexUnknown, 0, SP.getString(activity, Constants.USERNAME, ""));
            }

        }
        FacebookHelper.model().completedRegistration(activity);
        String appFlyerId = XDHelper.getThirdParty(activity, CONFIG_APPSFLYER_ID);
        if (appFlyerId.length() > 0) {
            Map<String, Object> eventValue = new HashMap<>();
            // The registration method is sent as an empty string.
            eventValue.put(AFInAppEventParameterName.REGSITRATION_METHOD, "");
            AppsFlyerLib.getInstance().trackEvent(activity,
                    AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
        }
        String firebaseId = XDHelper.getThirdParty(activity, CONFIG_FIREBASE);
        // Only the exact string "true" turns Firebase on; values such as "TRUE" or "1" leave it
        // off.
        if (firebaseId.equals("true")) {
            FirebaseAnalytics.getInstance(activity).logEvent("login", null);
        }
        trackLoginTime(activity);
    }

    /**
     * Emits at most one signin_N milestone, chosen by how long after first use this login happens.
     * The gap is in seconds: current millis divided by 1000, minus the stored FIRST_USED_TIME. The
     * checks run from the largest bucket down and return at the first match. For example, a 30000
     * s gap is below 86400 but at least 28800, so it gives signin_8.
     */
    public static void trackLoginTime(Activity activity) {
        LogUtil.d(TAG, "trackLoginTime");
        Long firstUsedTime = SP.getLong(activity, Constants.FIRST_USED_TIME, 0L);
        Long now = System.currentTimeMillis() / 1000;
        Long spaceDate = now - firstUsedTime;
        LogUtil.d(TAG, "trackLoginTime spaceDate : " + spaceDate);
        // Gaps over three days emit nothing. With no stored first-use time, the default 0 makes
        // the gap the whole epoch seconds, which also ends here. A gap of exactly 259200 s still
        // reaches signin_48.
        Long threeDays = 259200L;
        if (spaceDate > threeDays) {
            LogUtil.d(TAG, "trackLoginTime spaceDate > threeDays , return!");
            return;
        }
        Long twoDays = 172800L;
        if (spaceDate >= twoDays) {
            LogUtil.d(TAG, "trackLoginTime signin_48");
            // Every milestone is sent with once set, so later logins in the same bucket are
            // dropped by evtTrack's duplicate check.
            evtTrack(activity, "signin_48", true);
            return;
        }
        Long oneDay = 86400L;
        if (spaceDate >= oneDay) {
            LogUtil.d(TAG, "trackLoginTime signin_24");
            evtTrack(activity, "signin_24", true);
            return;
        }
        Long eightHours = 28800L;
        if (spaceDate >= eightHours) {
            LogUtil.d(TAG, "trackLoginTime signin_8");
            evtTrack(activity, "signin_8", true);
            return;
        }
        Long fourHours = 14400L;
        if (spaceDate >= fourHours) {
            LogUtil.d(TAG, "trackLoginTime signin_4");
            evtTrack(activity, "signin_4", true);
            return;
        }
        // Gaps under two hours, including negative ones, fall through without any event.
        Long twoHours = 7200L;
        if (spaceDate >= twoHours) {
            LogUtil.d(TAG, "trackLoginTime signin_2");
            evtTrack(activity, "signin_2", true);
            return;
        }
    }

    /**
     * Records a successful purchase. It flags guest accounts as having recharged, then reports the
     * charge to TapDB and to AppsFlyer.
     */
    public static void paymentSuccess(Activity activity, String cartId, Integer amount, String txSn, String currencyCode) {
        // IS_GUEST_RECHARGE is set only while the stored login is a guest login.
        if(SP.getBoolean(activity,Constants.IS_GUEST_LOGIN,false)){
            SP.putBoolean(activity,Constants.IS_GUEST_RECHARGE,true);
        }
        if (hasTyrantdbID(activity)) {
            LogUtil.d("SDK", String.format(Locale.CHINA, "TapDB.onChargeOnlySuccess(%s, %d, %s, %s)", cartId, amount, txSn, currencyCode));
            // TapDB receives the amount multiplied by 100, while AppsFlyer below gets it unscaled.
            // For example, amount 6 is sent to TapDB as 600 and to AppsFlyer as revenue 6. Here
            // txSn is the first argument and cartId the second.
            TapDB.onChargeOnlySuccess(txSn, cartId, amount * 100, currencyCode, 0L, "");

        }

        String appFlyerId = XDHelper.getThirdParty(activity, CONFIG_APPSFLYER_ID);
        if (appFlyerId.length() > 0) {
            LogUtil.d("SDK", String.format(Locale.CHINA, "AppsFlyerLib.trackEvent(%s, %d, %s, %s)", cartId, amount, txSn, currencyCode));
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.REVENUE, amount);
            // The content type is always the literal "google".
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "google");
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, cartId);
            eventValue.put(AFInAppEventParameterName.CURRENCY, currencyCode);
            AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.PURCHASE, eventValue);
        }

    }

    /**
     * Pushes the current server and level to TapDB, AppsFlyer, the Facebook helper and Firebase.
     * Unlike the milestone events this has no duplicate check, so every call reports again.
     */
    public static void trackAccount(Activity activity, String serverId, Integer levelNumber) {
        if (hasTyrantdbID(activity)) {
            TapDB.setServer(serverId);
            TapDB.setLevel(levelNumber);
        }

        String appFlyerId = XDHelper.getThirdParty(activity, CONFIG_APPSFLYER_ID);
        if (appFlyerId.length() > 0) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.LEVEL, levelNumber);
            AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
        }

        FacebookHelper.model().trackAccount(activity, serverId, levelNumber);

        String firebaseId = XDHelper.getThirdParty(activity, CONFIG_FIREBASE);
        if (firebaseId.equals("true")) {
            Bundle eventValue = new Bundle();
            // levelNumber is unboxed here, so it must not be null when Firebase is enabled.
            eventValue.putLong(FirebaseAnalytics.Param.LEVEL, levelNumber);
            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.LEVEL_UP, eventValue);
        }
        LogUtil.d("SDK", "set over");
    }

    /**
     * Marks the tutorial as done in SP and notifies the Facebook helper on every call. AppsFlyer
     * and Firebase completion events go out only when EventHelper does not report that network's
     * event name as already tracked; each network is checked under its own name.
     */
    public static void eventCompletedTutorial(Activity activity) {
        // 更新统计状态
        SP.putInt(activity, Constants.ROLE_TUTORIAL, 1);
        FacebookHelper.model().evtCompletedTutorial(activity);
        String appFlyerId = XDHelper.getThirdParty(activity, CONFIG_APPSFLYER_ID);
        if (appFlyerId.length() > 0) {
            if (!EventHelper.getInstance(activity).trackedEvent(activity, AFInAppEventType.TUTORIAL_COMPLETION)) {
                LogUtil.d(TAG, "eventCompletedTutorial>> 统计：" + AFInAppEventType.TUTORIAL_COMPLETION);
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put(AFInAppEventParameterName.TUTORIAL_ID, "TUTORIAL_ID");
                AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.TUTORIAL_COMPLETION, eventValue);
            } else {
                LogUtil.d(TAG, "eventCompletedTutorial>> 取消统计: " + AFInAppEventType.TUTORIAL_COMPLETION);
            }
        }

        String firebaseId = XDHelper.getThirdParty(activity, CONFIG_FIREBASE);
        if (firebaseId.equals("true")) {
            if (!EventHelper.getInstance(activity).trackedEvent(activity, FirebaseAnalytics.Event.TUTORIAL_COMPLETE)) {
                LogUtil.d(TAG, "eventCompletedTutorial>> 统计：" + FirebaseAnalytics.Event.TUTORIAL_COMPLETE);
                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
            } else {
                LogUtil.d(TAG, "eventCompletedTutorial>> 取消统计：" + FirebaseAnalytics.Event.TUTORIAL_COMPLETE);
            }
        }

    }

    /**
     * Follows the same pattern as eventCompletedTutorial, but for achievements. The literal
     * "ACHIEVEMENT_ID" is sent as the achievement id to both AppsFlyer and Firebase.
     */
    public static void eventUnlockedAchievement(Activity activity) {
        // 更新统计状态
        SP.putInt(activity, Constants.ROLE_ACHIEVEMENT, 1);
        FacebookHelper.model().evtUnlockedAchievement(activity, "evtUnlockedAchievement");
        String appFlyerId = XDHelper.getThirdParty(activity, CONFIG_APPSFLYER_ID);
        if (appFlyerId.length() > 0) {
            if (!EventHelper.getInstance(activity).trackedEvent(activity, AFInAppEventType.ACHIEVEMENT_UNLOCKED)) {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 统计：" + AFInAppEventType.ACHIEVEMENT_UNLOCKED);
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put(AFInAppEventParameterName.ACHIEVEMENT_ID, "ACHIEVEMENT_ID");
                AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.ACHIEVEMENT_UNLOCKED, eventValue);
            } else {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 取消统计：" + AFInAppEventType.ACHIEVEMENT_UNLOCKED);
            }

        }

        String firebaseId = XDHelper.getThirdParty(activity, CONFIG_FIREBASE);
        if (firebaseId.equals("true")) {
            if (!EventHelper.getInstance(activity).trackedEvent(activity, FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT)) {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 统计：" + FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT);
                Bundle eventValue = new Bundle();
                eventValue.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "ACHIEVEMENT_ID");
                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, eventValue);
            } else {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 取消统计：" + FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT);
            }
        }
    }

    /**
     * Sends a custom event named trackKey, with empty parameters, to the Facebook helper,
     * AppsFlyer and Firebase. With once true, an event that EventHelper already reports as tracked
     * is dropped. When CometUtility.eventTrackTransferred returns true, none of the networks here
     * is called.
     */
    public static void evtTrack(Activity activity, String trackKey, boolean once) {
        LogUtil.v(TAG, "--evtTrack()-- evtName: " + trackKey);
        if (once && EventHelper.getInstance(activity).trackedEvent(activity, trackKey)) {
            LogUtil.d(TAG, "evtTrack>> 取消统计：" + trackKey);
            return;
        }

        if (CometUtility.eventTrackTransferred(activity,trackKey)) {
            return;
        }

        // The key is saved as a string in SP before any network is called.
        SP.putString(activity, Constants.ROLE_ACHIEVEMENT, trackKey);
        FacebookHelper.model().evtUnlockedAchievement(activity, trackKey);

        String appFlyerId = XDHelper.getThirdParty(activity, CONFIG_APPSFLYER_ID);
        if (appFlyerId.length() > 0) {
            Map<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(activity, trackKey, eventValue);
        }

        String firebaseId = XDHelper.getThirdParty(activity, CONFIG_FIREBASE);
        if (firebaseId.equals("true")) {
            LogUtil.d(TAG, "evtTrack firebase -start- " + trackKey);
            Bundle eventValue = new Bundle();
            FirebaseAnalytics.getInstance(activity).logEvent(trackKey, eventValue);
            LogUtil.d(TAG, "evtTrack firebase -end- " + trackKey);
        }
    }

}
