/*
 * Wraps the Facebook SDK for a passport SDK, covering login through LoginManager, app-event
 * logging, link and photo sharing, and an Instagram image share. model() hands out one lazily
 * created helper. Its CallbackManager is shared by the login and share dialogs, so the host
 * activity must forward results through onActivityResult for any of their callbacks to run. A
 * successful login reaches login() either directly or, for the "wegames" platform, after
 * getTokenForBusiness stores a business token. login() then signs in or, once me() has cleared
 * islogin, reports to the stored listener. Most event methods ask EventHelper first and skip
 * logging when its trackedEvent check returns true.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {
    private static URL m_link;
    private static String m_message;
    private static String m_picture;
    public static long lastTime;
    private static final String TAG = "SDK FacebookHelper";
    private static FacebookHelper instance = null;
    /**
     * Created by onCreate, or lazily by doLogin and the feed methods; onActivityResult returns
     * false until one of them has run.
     */
    private CallbackManager callbackManager;
    /**
     * Held only while waiting for a profile after a login whose current Profile was null; the
     * tracker stops itself after the first change.
     */
    private ProfileTracker profileTracker;

    /**
     * Lazily creates the single shared helper on the first call; later calls return the same
     * object.
     */
    public static FacebookHelper model() {
        if (instance != null) {
            return instance;
        }
        instance = new FacebookHelper();
        return instance;
    }

    //FB登陆方法
    public void doLogin(final Activity ctx) {
        LogUtil.d("sdk", "facebook doLogin");
        // Reuses a manager from onCreate or an earlier call, so results forwarded through
        // onActivityResult reach every callback registered on it.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // Requests only the public_profile read permission; the outcome arrives through
        // callbackManager once the host forwards the activity result.
        LoginManager.getInstance().logInWithReadPermissions(ctx, Arrays.asList("public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                LogUtil.d("sdk", "facebook login onSuccess");
                Profile profile = Profile.getCurrentProfile();
                if (profile == null) {//判断Profile是否为空
                    // Right after login the profile may not be loaded yet, so the tracker waits
                    // for the first profile change and then continues exactly as the non-null
                    // branch does.
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            if (ThirdParty.isPlatform(ctx, "wegames")) {
                                getTokenForBusiness(ctx, loginResult.getAccessToken(), newProfile);
                            } else {
                                login(ctx, newProfile);
                            }
                            // Stopping after the first change keeps later profile changes from
                            // running login() again.
                            profileTracker.stopTracking();
                        }
                    };
                    profileTracker.startTracking();//开始获取profile
                } else {
                    if (ThirdParty.isPlatform(ctx, "wegames")) {
                        getTokenForBusiness(ctx, loginResult.getAccessToken(), profile);
                    } else {
                        login(ctx, profile);
                    }
                }
            }

            @Override
            public void onCancel() {
                LogUtil.d("sdk", "Fabcebook login onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.d("sdk", "Fabcebook: " + error.toString());
                // Logs out any session that is still present, so no stale token is left behind
                // after a failed login.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        });
    }

    /**
     * Asks the Graph "me" endpoint for token_for_business and stores it before signing in. If the
     * response lacks that field or is null, login is never called and the user is told the login
     * could not be verified.
     */
    private void getTokenForBusiness(final Activity ctx, AccessToken accessToken, final Profile profile) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null && object.has("token_for_business")) {
                            try {
                                SP.putString(ctx, Constants.FACEBOOK_TOKEN_FOR_BUSINESS, object.getString("token_for_business"));
                                login(ctx, profile);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            XDHelper.showToastByLocale(ctx, "ERROR_SIGNAUTH_FAILED");
                        }
                    }
                });

        // The Graph API returns only the fields it is asked for, so token_for_business must be
        // listed here for onCompleted to find it.
        Bundle facebookParams = new Bundle();
        facebookParams.putString("fields", "id,name,link,token_for_business");
        request.setParameters(facebookParams);
        // Returns at once; whether login happens is decided later in onCompleted.
        request.executeAsync();

    }

    /**
     * Initialises the SDK and replaces callbackManager with a fresh one, so callbacks registered
     * on an earlier manager no longer receive forwarded results.
     */
    public void onCreate(Activity ctx) {
        FacebookSdk.sdkInitialize(ctx);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Static and true by default; me() sets it to false to switch login() into bind mode, and
     * nothing in this class sets it back to true.
     */
    public static boolean islogin = true;
    /**
     * Set only by me(); login() calls it when islogin is false.
     */
    private FacebookInviteListener meListener;

    /**
     * Saves the Facebook id and name and clears the access token, gender and age fields, then
     * signs in, or when islogin is false tells me()'s listener, which binds. profile must be
     * non-null.
     */
    public void login(Activity ctx, Profile profile) {
        String facebookId = profile.getId();
        LogUtil.d("sdk ", "facebookid:" + profile.getId());
        SP.putString(ctx, Constants.FACEBOOK_ID, facebookId);
        SP.putString(ctx, Constants.ACCESS_TOKEN, "");
        LogUtil.d("login fb user", profile.toString());
        SP.putString(ctx, Constants.FB_NAME, profile.getName());
        SP.putString(ctx, Constants.FB_GENDER, "");
        SP.putInt(ctx, Constants.FB_AGE, 0);
        if (islogin) {
            CometPassport.model().signWithFb(ctx, facebookId, "");
        } else if (SP.getString(ctx, Constants.FACEBOOK_ID, "").length() > 0) {
            meListener.onFinish(true);
        }

    }

    /**
     * Must be called from the host activity's onActivityResult; returns whether the shared
     * CallbackManager handled the request, or false before any manager exists.
     */
    public boolean onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            return callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }


    public void completedRegistration(Context activity) {
        LogUtil.d(TAG, "completedRegistration");
        // When EventHelper reports the registration event as already tracked, it is not logged
        // again.
        if (EventHelper.getInstance(activity).trackedEvent(activity, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION)) {
            LogUtil.d(TAG, "completedRegistration>> 取消统计：fb_mobile_complete_registration");
            return;
        }
        // The logger uses the app id stored under FACEBOOK_APP_ID, or "" when none is stored.
        AppEventsLogger logger = AppEventsLogger.newLogger(activity, SP.getString(activity, Constants.FACEBOOK_APP_ID, ""), null);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    public void trackAccount(Activity activity, String svrId, Integer level) {
        LogUtil.d(TAG, "trackAccount: svrId:" + svrId + " level:" + level);
        AppEventsLogger logger = AppEventsLogger.newLogger(activity, SP.getString(activity, Constants.FACEBOOK_APP_ID, ""), null);
        // Logs the achieved-level event with level as its value, so level must be non-null because
        // it is unboxed to a double. svrId appears only in the log line, and with no EventHelper
        // check every call logs.
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, level);
    }

    public void evtCompletedTutorial(Activity activity) {
        LogUtil.d(TAG, "evtCompletedTutorial");
        if (EventHelper.getInstance(activity).trackedEvent(activity, AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL)) {
            LogUtil.d(TAG, "evtCompletedTutorial>> 取消统计：fb_mobile_tutorial_completion");
            return;
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(activity, SP.getString(activity, Constants.FACEBOOK_APP_ID, ""), null);
        // Logged with a value of 0 once the once-only check passes.
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, 0);
    }

    public void evtUnlockedAchievement(Activity activity, String achievementDescription) {
        LogUtil.d(TAG, "evtUnlockedAchievement: " + achievementDescription);
        // Facebook's own event, its name and the description, is the key for EventHelper's once-only check.
        if (EventHelper.getInstance(activity).trackedEvent(activity, AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT + achievementDescription)) {
            LogUtil.d(TAG, "evtUnlockedAchievement>> 取消统计：" + achievementDescription);
            return;
        }
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, achievementDescription);

        AppEventsLogger logger = AppEventsLogger.newLogger(activity, SP.getString(activity, Constants.FACEBOOK_APP_ID, ""), null);
        // The same params are logged twice: once under Facebook's unlocked-achievement event and
        // once with the description itself as a custom event name.
        logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, params);
        logger.logEvent(achievementDescription, params);
    }

    public void evtTrackTransferred(Activity activity, String event)  {
        LogUtil.d(TAG, "evtTrackTransferred:" + event);
        // The caller's event name serves both as the once-only key and as the logged event name.
        if (EventHelper.getInstance(activity).trackedEvent(activity, event)) {
            LogUtil.d(TAG, "evtTrackTransferred>> 取消统计：" + event);
            return;
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(activity, SP.getString(activity, Constants.FACEBOOK_APP_ID, ""), null);
        logger.logEvent(event);
    }

    public void appEventNameRated(Activity activity) {
        LogUtil.d(TAG, "appEventNameRated");
        if (EventHelper.getInstance(activity).trackedEvent(activity, AppEventsConstants.EVENT_NAME_RATED)) {
            LogUtil.d(TAG, "appEventNameRated>> 取消统计：fb_mobile_rate");
            return;
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(activity, SP.getString(activity, Constants.FACEBOOK_APP_ID, ""), null);
        // Logs the rated event with value 0 and no parameters.
        logger.logEvent(
                AppEventsConstants.EVENT_NAME_RATED,
                0,
                null);
    }
    /**
     * Logs price as a whole amount with no unit conversion; for example, 499 with "USD" records a
     * purchase of 499 USD. Currency.getInstance throws IllegalArgumentException for a code that is
     * not ISO 4217. Unlike the other event methods, this logger uses the default app id rather
     * than FACEBOOK_APP_ID.
     */
    public void onChargeSuccess(final Context context, int price, String currency) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        BigDecimal decimal = BigDecimal.valueOf(price);
        Currency c = Currency.getInstance(currency);
        logger.logPurchase(decimal, c);
    }

    private SDKTxwyPassport.feedDelegete mFeedDelegate = null;
    public void feedWithLink(final Activity activity, String message, String link, SDKTxwyPassport.feedDelegete delegate) {
        // Needs the Facebook app package; without it the user sees the MUST_INSTALL_FB toast and
        // delegate is never called.
        if(!Utils.isInstalled(activity, "com.facebook.katana")) {
            LogUtil.d("FacebookHelper", "Facebook no installed");
            XDHelper.showToastByLocale(activity, "MUST_INSTALL_FB");
            return;
        }
        LogUtil.d("FacebookHelper", "Facebook share link");
        // Initialises lazily, so sharing works even when onCreate was never called.
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }
        try {
            LogUtil.d("FacebookHelper", "FacebookHelper-----feedWithLink---- ");
            // message becomes the quote shown with the link; link is parsed as given.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(message)
                    .setContentUrl(Uri.parse(link))
                    .build();
            ShareDialog shareDialog = new ShareDialog(activity);
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            // Each call registers a callback on the shared manager, and delegate hears "success",
            // "cancel" or "error" once the host forwards the dialog's activity result.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    delegate.txwyDidFeed("success");
                    LogUtil.d("FacebookHelper", "FacebookHelper-----share onSuccess---- ");
                }

                @Override
                public void onCancel() {
                    LogUtil.d("FacebookHelper", "FacebookHelper-----share onCancel---- ");
                    delegate.txwyDidFeed("cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    if (error != null) {
                        error.printStackTrace();
                        LogUtil.d("FacebookHelper", "FacebookHelper-----share onError---- message" + error.toString());
                    } else {
                        LogUtil.d("FacebookHelper", "FacebookHelper-----share onError---- ");
                    }
                    delegate.txwyDidFeed("error");
                }
            });
            // AUTOMATIC mode lets the SDK choose how the dialog is presented.
            shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);

        } catch (Throwable e) {
            // A throwable while building or showing the share is only printed, so delegate hears
            // nothing in that case.
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as feedWithLink, but shares one bitmap as photo content.
     */
    public void feedWithImage(final Activity activity, Bitmap bm, SDKTxwyPassport.feedDelegete delegate) {
        if(!Utils.isInstalled(activity, "com.facebook.katana")) {
            LogUtil.d("FacebookHelper", "Facebook no installed");
            XDHelper.showToastByLocale(activity, "MUST_INSTALL_FB");
            return;
        }
        LogUtil.d("FacebookHelper", "Facebook share pic");
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }
        try {
            LogUtil.d("FacebookHelper", "FacebookHelper-----feedWithImage---- ");
            // The bitmap goes to the SDK in memory; nothing is written to disk here.
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bm)
                    .build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            ShareDialog shareDialog = new ShareDialog(activity);
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    delegate.txwyDidFeed("success");
                    LogUtil.d("FacebookHelper", "FacebookHelper-----share onSuccess---- ");
                }

                @Override
                public void onCancel() {
                    LogUtil.d("FacebookHelper", "FacebookHelper-----share onCancel---- ");
                    delegate.txwyDidFeed("cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    if (error != null) {
                        LogUtil.d("FacebookHelper", "FacebookHelper-----share onError---- message" + error.getMessage());
                    } else {
                        LogUtil.d("FacebookHelper", "FacebookHelper-----share onError---- ");
                    }
                    delegate.txwyDidFeed("error");
                }
            });
            shareDialog.show(photoContent, ShareDialog.Mode.AUTOMATIC);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into the external cache directory, using a
     * millisecond timestamp as the file name. It then offers the file to Instagram through a
     * FileProvider; a file that cannot be opened for writing shares nothing.
     */
    public static void instagramFeed(Activity ctx, Bitmap bitmap) {

        String storageState = Environment.getExternalStorageState();
        // When external storage is not mounted nothing happens at all, not even a toast.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {

            String fileName = ctx.getExternalCacheDir().toString() + "/" + System.currentTimeMillis() + ".jpeg";
            File jpgFile = new File(fileName);
            // mkdir creates only the last directory level, so the cache directory's own parent
            // must already exist.
            if (!jpgFile.getParentFile().exists()) {
                jpgFile.getParentFile().mkdir();
            }
            LogUtil.d("InstagramFeed", "instagramFeed-file:" + fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(jpgFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // The stream is flushed and closed whether or not compress succeeded; a close failure
            // is printed and the share still goes ahead.
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The FileProvider authority comes from the third-party config key
            // twitter_provider_authorities, so that provider must cover the external cache path or
            // getUriForFile throws IllegalArgumentException.
            String authority = XDHelper.getThirdParty(ctx, "twitter_provider_authorities");
            LogUtil.d("FacebookHelper", "fileprovider Path: " + authority);
            Uri uri = FileProvider.getUriForFile(ctx, authority, jpgFile);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            // Targets only the Instagram package; resolveActivity checks that something can handle
            // the intent before the chooser is shown.
            share.setPackage("com.instagram.android");
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager.resolveActivity(share, 0) != null) {
                ctx.startActivity(Intent.createChooser(share, "Share to"));
            } else {
                LogUtil.d("FacebookHelper", "instagram no installed");
                // Reuses the Facebook install message with one word swapped, so the localized text
                // must contain "Facebook" verbatim for the swap to take effect.
                XDHelper.showToast(ctx, XDHelper.getStringByLocale(ctx, "MUST_INSTALL_FB").replace("Facebook", "Instagram"));
                return;
            }
        }
    }

    /**
     * Callback for me(); the shown code calls onFinish only with true.
     */
    public interface FacebookInviteListener {
        void onFinish(boolean value);

    }

    /**
     * Switches to bind mode and starts a login; listener hears of it in login(), once that login has
     * saved the Facebook id.
     */
    public void me(final Activity activity, final FacebookInviteListener listener) {
        // islogin is static and stays false, so every later doLogin call also ends in the bind
        // path of login().
        this.islogin = false;
        this.meListener = listener;
        this.doLogin(activity);
    }

    public void logout() {
        // Ends only the SDK session; the values login() stored through SP stay in place.
        LoginManager.getInstance().logOut();
    }



    private void publishFeedDialog(final Activity activity, String linkUrl,
                                   java.net.URL imgUrl, String message) {

    }
    private void shareDialog(final Activity activity, String linkUrl,
                             java.net.URL imgUrl, String message) {

    }
}
