/*
 * Static helpers for an Android login, payment and analytics SDK. They cover URL encoding, MD5 and
 * HMAC-SHA1 request signing, building device-info query strings, opening WebViewsShow fragments
 * for phone, social and captcha login, picking the UI language, a payment-choice dialog, size and
 * MD5 checks of the app's OBB file, and forwarding game events to Facebook, AppsFlyer and
 * Firebase. The phone login flow runs openPhoneNumberHtml, then setPost adds device fields, getSig
 * signs the query, webView shows the page, and its listener callbacks hand off to CometPassport.
 * setLanguage stores the value under Constants.LANGUAGE, which setPost later reads as "l". Shared
 * static state is defaultLocale, tempPhoneNumber, tempCode, CometOptions.lang and
 * CometOptions.m_payment_delegete.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static, so the class is never instantiated; its only mutable state is the public
 * static strings declared below.
 */
public class CometUtility {
    private static final String TAG = "SDK CometUtility";
    /**
     * Size-check result codes. Each is appended to "Error Code:" or "Success " in the message
     * passed to VerifyObbFileListener.onVerifyFinish.
     */
    public static final String ERROR_CODE_INCOMING_SIZE = "90001";
    private static final String ERROR_CODE_NO_OBB_FILE = "90002";
    private static final String ERROR_CODE_SD_OBB_FILE_SIZE_ERROR = "90003";
    private static final String SUCCESS_CODE_INCOMING_SIZE_BIGGER = "90004";
    private static final String SUCCESS_CODE_SD_OBB_SIZE_BIGGER = "90005";
    private static final String ERROR_CODE_INCONSISTENT_SIZE = "90006";

    /**
     * MD5-check result codes, reported to the listener the same way as the size codes.
     */
    public static final String MD5_ERROR_CODE_INCOMING_VALUE = "80001";
    private static final String MD5_ERROR_CODE_NO_OBB_FILE = "80002";
    private static final String MD5_ERROR_CODE_INCONSISTENT_MD5 = "80003";
    private static final String MD5_ERROR_CODE_GET_OBB_MD5_VALUE = "80004";

    //region Utils
    public static String defaultLocale = "en";

    /**
     * Form-encodes with UTF-8, so spaces become "+" and reserved characters become %XX; for
     * example "a b&c" gives "a+b%26c". Null or empty input gives "". Any other exception also
     * gives "", while an encoding failure returns the input unchanged.
     */
    public static String urlencode(String url) {
        try {
            if (url == null || url.length() == 0) {
                return "";
            }

            return URLEncoder.encode(url, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            return url;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Inverse of urlencode: "+" becomes a space and %XX is decoded as UTF-8. A malformed escape
     * such as "%zz" throws IllegalArgumentException, which the generic catch turns into "".
     */
    public static String urldecode(String url) {
        try {
            if (url == null || url.length() == 0) {
                return "";
            }

            return URLDecoder.decode(url, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            return url;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes. Java platforms must provide
     * both MD5 and UTF-8, so the two checked exceptions are rethrown unchecked rather than
     * handled. A null argument throws NullPointerException at getBytes.
     */
    public static String md5(String string) {
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes
                    ("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // MD5 yields 16 bytes, so the builder needs 32 characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking turns the signed byte into 0..255; without it a byte of -1 would print as
            // "ffffffff".
            int i = b & 0xFF;
            // Values below 16 print as one digit, so a leading "0" keeps two characters per byte,
            // e.g. 0x0a becomes "0a".
            if (i < 0x10) {
                hex.append("0");
            }

            hex.append(Integer.toHexString(i));
        }

        return hex.toString();
    }

    /**
     * Signs a fixed "appid=..&time=..&ver=.." string. The whole string is URL-encoded first, so
     * "&" and "=" become %26 and %3D before hashing, and the HMAC-SHA1 runs over that encoded
     * form. If any listed exception occurs, signret is still "" and that is returned.
     */
    public static String getSig(long time, String appId, String token) {
        // A fixed locale keeps the %d output independent of the device's default locale, so the
        // server sees the same digits on every device.
        String requestUrl = String.format(Locale.CHINESE, "appid=%s&time=%d&ver=%d", appId, time, CometOptions.version);
        String newRequestUrl = "";

        String ret = "";
        String signret = "";

        try {
            newRequestUrl = URLEncoder.encode(requestUrl, "UTF-8");

            // The key is the ASCII bytes of a hex MD5: md5 of (md5 of the token plus a constant
            // salt). An empty token still gives a valid 32-byte key.
            String signingKey = md5(md5(token) + "YOUR_SIGNING_SALT");
            SecretKeySpec key = new SecretKeySpec(signingKey.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            byte[] bytes = mac.doFinal(newRequestUrl.getBytes("UTF-8"));
            // A 20-byte HMAC encodes to 28 Base64 characters ending in "=". Base64.DEFAULT adds a
            // trailing line break, which trim removes. The final URL-encode turns "+", "/" and "="
            // into %XX so the signature can go into a query string.
            ret = Base64.encodeToString(bytes, Base64.DEFAULT);
            ret = ret.trim();
            signret = URLEncoder.encode(ret, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signret;
    }

    /**
     * Signs a full query string. It first URL-decodes it, so the MAC covers the decoded parameter
     * values, not the %XX form that is sent. The key and output encoding are the same as the other
     * overload. A malformed escape throws IllegalArgumentException, which is not among the caught
     * types, so it reaches the caller.
     */
    public static String getSig(String requestUrl, String token) {
        String newRequestUrl = "";

        String ret = "";
        String signret = "";

        try {
            newRequestUrl = URLDecoder.decode(requestUrl, "UTF-8");

            String signingKey = md5(md5(token) + "YOUR_SIGNING_SALT");
            SecretKeySpec key = new SecretKeySpec(signingKey.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            byte[] bytes = mac.doFinal(newRequestUrl.getBytes("UTF-8"));
            ret = Base64.encodeToString(bytes, Base64.DEFAULT);
            ret = ret.trim();
            signret = URLEncoder.encode(ret, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signret;
    }

    /**
     * Concatenates the two strings (null becomes "null"), URL-decodes the result and takes its
     * MD5. Hex output contains only 0-9 and a-f, so the final encode leaves it unchanged. It
     * returns "" only on an encoding failure.
     */
    public static String getWegamesSig(String fuid, String fut) {
        String signsrc = fuid + fut;
        String sig = "";
        try {
            String urldecoderstr = URLDecoder.decode(signsrc, "UTF-8");
            sig = md5(urldecoderstr).trim();
            sig = URLEncoder.encode(sig, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return sig;
    }

    /**
     * Returns versionName of this app's own package, or "" if the package lookup fails.
     */
    public static String getVersion(Activity ctx) {
        String appVersion = "";
        try {
            final PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Returns this app's versionCode, or 0 on lookup failure. The OBB checks below put this number
     * in the expected file name, so a 0 there points at a file that will not exist.
     */
    public static int getVersionCode(Activity ctx) {
        int versionCode = 0;
        try {
            final PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getApplicationLabel(Activity ctx) {
        String value = "";
        try {
            final PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            value = (String) ctx.getPackageManager().getApplicationLabel(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Appends device and app fields to a query that already holds at least one "k=v" pair, because
     * the format starts with "&". Each value is URL-encoded, mem is always sent as "men=0", and
     * the platform name is lowercased. The stored language is encoded and then decoded, which
     * cancels out, so "l" carries the stored value as is.
     */
    public static String setPost(Activity context, String url) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wmgr = context.getWindowManager();
        wmgr.getDefaultDisplay().getMetrics(dm);
        // For example, 1080 by 2340 pixels gives "1080_2340", which is then encoded into fbl.
        String resolution = String.format(Locale.CHINESE, "%d_%d", dm.widthPixels, dm.heightPixels);
        // On a release build CODENAME is "REL", so Android 11 gives "11(REL)"; urlencode later
        // turns the parentheses into %28 and %29.
        String os = String.format(Locale.CHINESE, "%s(%s)", Build.VERSION.RELEASE, Build.VERSION.CODENAME);

        String dev = String.format(Locale.CHINESE, "%s", Build.MODEL);
        String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);
        int mem = 0;
        String version = String.format(Locale.CHINESE, "%s", getVersion(context));
        String buildnumber = String.format(Locale.CHINESE, "%s", getVersionCode(context));
        String sys = "android";

        String adId = SP.getString(context, Constants.ADVERTISING_ID, "");

        String platform = XDHelper.getThirdParty(context, "txwysdk_game_platform_name").toLowerCase();
        String language = urlencode(SP.getString(context, Constants.LANGUAGE, ""));
        String guid = SP.getString(context, Constants.CUSTOM_DEVICE_ID, "");

        return String.format(Locale.CHINESE, "%s&fbl=%s&os=%s&dev=%s&cpu=%s&men=%s&appver=%s&buildnumber=%s&sys=%s&adid=%s&platform=%s&l=%s&guid=%s", url, urlencode(resolution), urlencode(os), urlencode(dev), urlencode(cpu), mem, urlencode(version), urlencode(buildnumber), urlencode(sys), urlencode(adId), urlencode(platform), urldecode(language), urlencode(guid));
    }

    /**
     * Double MD5. The first pass hashes appkey|userId|language|gid|appId|salt, and the second
     * hashes that hex plus the decimal time; for time=12345 it is md5(firstHex + "12345"). The
     * time must match exactly what the server receives, or the check fails.
     */
    public static String getBugReportSig(Context context, String userId, String appId, long time, String appkey, String language, String gid) {
        String bugReportKey = "YOUR_BUG_REPORT_SALT";
        String bugreportsig = appkey + "|" + userId + "|" + language + "|" + gid + "|" + appId + "|" + bugReportKey;
        bugreportsig = md5(bugreportsig);
        bugreportsig = md5(bugreportsig + time);
        return bugreportsig;
    }

    /**
     * Opens the URI in an external activity in a new task. file: URIs are pinned to the stock
     * browser's class name, and other schemes go to any browsable handler. If resolveActivity
     * finds no handler, nothing starts and no error is reported, which avoids
     * ActivityNotFoundException.
     */
    public static void startBrowser(Activity activity, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final String scheme = uri.getScheme();
        // A relative URI has a null scheme and is treated as non-file.
        final boolean isFile = scheme != null && scheme.startsWith("file");
        if (isFile) {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        } else {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            activity.startActivity(intent);
        }
    }

    /**
     * Returns the Base64 SHA-1 digest ("SHA" is the JCA name for SHA-1) of the package's signing
     * certificate, with the trailing line break trimmed. It returns "" if the package or algorithm
     * lookup fails.
     */
    public static final String getHashKey(Activity activity) {
        String keyHash = "";
        try {
            Log.i("bundleID", activity.getPackageName());
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT);
                keyHash = keyHash.trim();
                // The break stops after the first signature, so with several signers only the
                // first one's hash is returned.
                break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("facebook", e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("facebook", e.getLocalizedMessage());
        }
        return keyHash;
    }

    /**
     * Returns the value stored under Constants.PUBKEY via SP.getString, or "" when none is stored.
     */
    public static String getIABPubkey(Activity activity) {
        return SP.getString(activity, Constants.PUBKEY, "");
    }


    /**
     * Replaces whatever sits in the container looked up by the resource name "fl_content" with a
     * new WebViewsShow that receives the bundle as arguments. The hosting layout must contain that
     * id. The transaction goes on the back stack, so Back or popBackStack restores the previous
     * fragment.
     */
    public static void webView(FragmentActivity activity, Bundle bundle) {
        FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
        WebViewsShow wvs = new WebViewsShow();
        wvs.setArguments(bundle);

        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        beginTransaction.replace(XDHelper.getIdentifier(activity, "fl_content", "id"), wvs);
        beginTransaction.addToBackStack(null);
        // commit runs asynchronously and throws IllegalStateException if the activity has already
        // saved its state. Callers must call this while the activity is active.
        beginTransaction.commit();

    }

    /**
     * Same as the two-argument form, but passes the orientation flag to the fragment's
     * constructor.
     */
    public static void webView(FragmentActivity activity, Bundle bundle, boolean isLand) {
        FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
        WebViewsShow wvs = new WebViewsShow(isLand);
        wvs.setArguments(bundle);

        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        beginTransaction.replace(XDHelper.getIdentifier(activity, "fl_content", "id"), wvs);
        beginTransaction.addToBackStack(null);
        beginTransaction.commit();
    }

    /**
     * A null listener falls back to the constructor without one, so the page opens but its login
     * callbacks go nowhere.
     */
    public static void webView(FragmentActivity activity, Bundle bundle, boolean isLand, IWebLoginListener webLoginListener) {
        FragmentTransaction beginTransaction = activity.getSupportFragmentManager()
                .beginTransaction();
        WebViewsShow wvs;
        if (webLoginListener == null) {
            wvs = new WebViewsShow(isLand);
        } else {
            wvs = new WebViewsShow(isLand, webLoginListener);
        }

        wvs.setArguments(bundle);

        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        beginTransaction.replace(XDHelper.getIdentifier(activity, "fl_content", "id"), wvs);
        beginTransaction.addToBackStack(null);
        beginTransaction.commit();
    }

    /**
     * Because this overload and the IWebLoginListener one differ only in listener type, a literal
     * null is ambiguous at compile time. Callers pass a typed variable.
     */
    public static void webView(FragmentActivity activity, Bundle bundle, boolean isLand, IVerifyListener verifyListener) {
        FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();

        WebViewsShow wvs;
        if (verifyListener == null) {
            wvs = new WebViewsShow(isLand);
        } else {
            wvs = new WebViewsShow(isLand, verifyListener);
        }

        wvs.setArguments(bundle);

        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        beginTransaction.replace(XDHelper.getIdentifier(activity, "fl_content", "id"), wvs);
        beginTransaction.addToBackStack(null);
        beginTransaction.commit();
    }

    /**
     * Resolves the language in this order: the argument, then the configured default, then
     * defaultLocale. A "ko" result from the first two is stored as "kr"; for example, an empty
     * argument with a configured "ko" stores "kr". The result goes under Constants.LANGUAGE, where
     * setPost reads it, and becomes CometOptions.lang, which later String.format calls use.
     */
    public static void setLanguage(Activity activity, String langID) {

        String langId = langID;
        LogUtil.d(TAG, "setLanguage-->langID: " + langId);

        if (TextUtils.isEmpty(langId)) {
            String defaultLangId = ConfigInfoUtil.getConfigDefaultLanguage(activity);
            LogUtil.d(TAG, "default langId: " + langId);
            // If the configured default is also empty, langId stays empty so the defaultLocale
            // step below applies.
            langId = TextUtils.isEmpty(defaultLangId) ? langId : defaultLangId;
        }
        if ("ko".equals(langId)) {
            langId = "kr";
        }
        if (TextUtils.isEmpty(langId)) {
            langId = defaultLocale;
        }
        // This must come before any setPost call that should carry the new language.
        SP.putString(activity, Constants.LANGUAGE, langId);

        //更新locale
        CometOptions.lang = LocaleConfigurationWrapper.getLocale(langId);
    }

    /**
     * Shows a three-way dialog. The positive button starts a Google Play purchase through
     * PayHelper. The neutral button opens XDWayLoginActivity for a third-party payment with
     * request code 1, so the result returns to ctx's onActivityResult. Cancelling with Back or an
     * outside tap calls delegate.onCancel; a button press dismisses the dialog without calling
     * onCancel.
     */
    public static void passportShowPayOptions(Activity ctx, String productID, String svrID, String mark, Integer level, final SDKTxwyPassport.PaymentListener delegate) {
        // The message template is looked up by resource name and formatted with no arguments, so
        // only locale-aware formatting of the template itself applies.
        String content = String.format(CometOptions.lang, XDHelper.getStringByLocale(ctx, "MSG_PAY_OPTIONS"));

        AlertDialog optionsAlert = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(content)
                .setPositiveButton(XDHelper.getStringByLocale(ctx, "MSG_PAY_GOOGLE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        PayHelper.Product iapProduct = new PayHelper.Product(svrID, mark, productID, level, delegate);
                        PayHelper.getInstance(ctx, true).startPayment(iapProduct, true);
                    }
                })
                .setNeutralButton(XDHelper.getStringByLocale(ctx, "MSG_PAY_THIRD"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is parked in a static field so that the activity started
                        // below can report the payment result. Each call overwrites the previous
                        // delegate.
                        CometOptions.m_payment_delegete = delegate;
                        Intent intent = new Intent(ctx, XDWayLoginActivity.class);
                        intent.putExtra("type", "thirdPay");
                        intent.putExtra("productid", productID);
                        intent.putExtra("svrId", svrID);
                        intent.putExtra("mark", mark);
                        intent.putExtra("level", level);
                        ctx.startActivityForResult(intent, 1);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        delegate.onCancel();
                    }
                }).create();

        optionsAlert.show();
    }

    /**
     * Returns true only when both the stored username and password are non-empty. It checks
     * presence, not correctness, against anything.
     */
    public static boolean verifyPassword(Activity activity) {
        final String uname = SP.getString(activity, Constants.LOGIN_UNAME, "");
        if (uname.length() == 0) {
            return false;
        }

        final String password = SP.getString(activity, Constants.LOGIN_PASSWORD, "");
        if (password.length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Takes characters 3 to 12 of the MD5 hex of the username followed by a constant salt, giving
     * 10 hex characters. If the hex began "0123456789abcdef", the result would be "3456789abc". A
     * null username is formatted as "null".
     */
    public static String calcBind(String username) {
        String bindVal = "";
        bindVal = String.format(Locale.CHINESE, "%sYOUR_BIND_SALT", username);
        bindVal = md5(bindVal);
        bindVal = bindVal.substring(3, 13);
        return bindVal;
    }

    /**
     * Last phone number and code entered on the phone-login page, written by the cellphone
     * callback before sign-in starts, so other code can read them after the asynchronous result
     * arrives.
     */
    public static String tempPhoneNumber = "";
    public static String tempCode = "";

    /**
     * Builds the login page URL and shows it in a landscape web view. Button actions on that page
     * come back through the listener below, and each one starts the matching sign-in path (phone,
     * Google, Twitter, Facebook, guest, token or username/password).
     */
    public static void openPhoneNumberHtml(final FragmentActivity activity) {
        IWebLoginListener webLoginListener = new IWebLoginListener() {
            @Override
            public void cellphone(String phoneNumber, String code) {

                LogUtil.d(TAG, "手机号码：" + phoneNumber);
                LogUtil.d_permission(TAG, "验证码：" + code);

                tempPhoneNumber = phoneNumber;
                tempCode = code;
                CometPassport.model().signInWithPhoneNumber(activity, phoneNumber, code);
            }

            @Override
            public void googleLogin() {
                LogUtil.d(TAG, "Google 登录");
                // The login type is stored before the Google flow starts, so code that handles the
                // Google result can see which path began it.
                SP.putString(activity, Constants.LOGIN_TYPE, "google");
                GoogleHelper.getUsername(activity);
            }

            @Override
            public void twitterLogin() {
                LogUtil.d(TAG, "Twitter 登录");
                TwitterHelper.getInstance().login(activity);
            }

            @Override
            public void facebookLogin() {
                LogUtil.d(TAG, "Facebook 登录");
                // The flag is set before doLogin, so the Facebook callback knows the login was
                // started from this page.
                FacebookHelper.islogin = true;
                FacebookHelper.model().doLogin(activity);
            }

            @Override
            public void guestLogin() {
                // The captcha listener must be registered before the guest sign-in, because that
                // sign-in may ask for a code through requestVerifyCode.
                setVerifycodeListener(activity);
                CometPassport.model().signWithGuest(activity, "", "");
            }

            @Override
            public void tokenLogin(int logintype, String accesstoken) {
                CometPassport.model().autoSignin(activity, "txwy", logintype, accesstoken);
            }

            @Override
            public void userLogin(String username, String password) {
                String txwPassword = "";

                // Only non-empty passwords shorter than 32 characters are hashed, as md5(appid +
                // password); for example appid "100" and password "abc" give md5("100abc"). For
                // longer passwords txwPassword stays "", so the sign-in below is skipped.
                if (!TextUtils.isEmpty(password) && password.length() < 32) {
                    final String appid = SP.getString(activity, Constants.APPID, "");
                    // Without a stored app id no hash can be built, so the login attempt is
                    // dropped silently.
                    if (TextUtils.isEmpty(appid)) return;
                    txwPassword = md5(appid + password);
                }

                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(txwPassword)) {
                    CometPassport.model().signIn(activity, username, txwPassword, "", "", 0, "1");
                }
            }
        };

        final String verifyToken = SP.getString(activity, Constants.APPKEY, "");
        final String appid = SP.getString(activity, Constants.APPID, "");
        final String fuid = SP.getString(activity, Constants.FUID, "");
        final String deviceId = SP.getString(activity, Constants.DEVICEID, "");
        // Unix time in whole seconds, which goes into the signed query.
        final long time = System.currentTimeMillis() / 1000L;
        String device_token = "";
        String phoneNumber = SP.getString(activity, Constants.PHONENUMBER, "");

        // A push token is attached only when the configuration value is exactly "true"; a null or
        // empty token is sent as "".
        if (XDHelper.getThirdParty(activity, "txwysdk_firebase").equals("true")) {
            device_token = TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken()) ? "" : FirebaseInstanceId.getInstance().getToken();
        }
        String isTap = XDHelper.getThirdParty(activity, "txwy_open_tap_loginview");

        // appid and the numeric fields are inserted as is, and every other value is URL-encoded.
        String requestUrl = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&binding=1&phone=%s&gname=%s&device_token=%s&isTap=%s",
                appid, CometOptions.version, time, urlencode(fuid), urlencode(deviceId), urlencode(phoneNumber), urlencode(Utils.getAppName(activity)), urlencode(device_token), urlencode(isTap));

        // Device fields must be appended before signing so that the signature covers them. The
        // "&sig=" pair itself is added afterwards and is not part of the signed text.
        requestUrl = setPost(activity, requestUrl);
        requestUrl += "&sig=" + getSig(requestUrl, verifyToken);

        // The host comes from CometOptions, so the same query can target different servers.
        String htmlurl = String.format(Locale.CHINESE, "https://%s/phone/open", CometOptions.getHost(activity));
        Bundle bundle = new Bundle();
        bundle.putString("url", htmlurl + "?" + requestUrl);
        webView(activity, bundle, true, webLoginListener);
    }

    /**
     * Opens the captcha-image page in landscape with the given verify listener. Unlike the phone
     * page, this query is not signed and appid is URL-encoded.
     */
    public static void goToVerifycodePage(final FragmentActivity activity, IVerifyListener verifyListener) {
        final String appid = SP.getString(activity, Constants.APPID, "");
        final String fuid = SP.getString(activity, Constants.FUID, "");
        final String deviceId = SP.getString(activity, Constants.DEVICEID, "");
        final long time = System.currentTimeMillis() / 1000L;
        String requestUrl = String.format(Locale.CHINESE, "appid=%s&time=%d&device_id=%s&fuid=%s", urlencode(appid), time, urlencode(deviceId), urlencode(fuid));
        requestUrl = setPost(activity, requestUrl);
        String htmlurl = String.format(Locale.CHINESE, "https://%s/%s/getggimage", CometOptions.getHost(activity), CometOptions.getApi(activity));
        Bundle bundle = new Bundle();
        bundle.putString("url", htmlurl + "?" + requestUrl);
        webView(activity, bundle, true, verifyListener);
    }

    /**
     * Registers a CometPassport listener. When the server asks for a code (needcode true), it
     * opens the captcha page; the page's submit retries guest sign-in with the entered code.
     * needcode false does nothing, and the outer submit and the inner requestVerifyCode are
     * no-ops.
     */
    public static void setVerifycodeListener(final FragmentActivity activity) {
        CometPassport.model().setIVerifyListener(new IVerifyListener() {
            @Override
            public void requestVerifyCode(final boolean needcode) {
                if (needcode) {
                    IVerifyListener verifyListener = new IVerifyListener() {
                        @Override
                        public void submit(String verifycode) {
                            LogUtil.d_permission(TAG, "获得的验证码2：" + verifycode);

                            if (!verifycode.isEmpty())
                                CometPassport.model().signWithGuest(activity, verifycode, "");
                            // The back stack is popped whether or not a code was entered, which
                            // closes the captcha web view either way.
                            activity.getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        public void requestVerifyCode(boolean needcode) {

                        }
                    };

                    goToVerifycodePage(activity, verifyListener);
                }
            }

            @Override
            public void submit(String verifycode) {

            }
        });
    }


    /**
     * Returns the flag "first_verify_obb" via SP.getBoolean, with true as the default, so
     * verification is needed until something stores false. No method in this class writes the
     * flag.
     */
    public static boolean isNeedVerifyObb(Activity activity) {
        LogUtil.d(TAG, "*** isNeedVerifyObb() ***");

        if (SP.getBoolean(activity, "first_verify_obb", true)) {
            LogUtil.d(TAG, "isNeedVerifyObb()-->  需要验证Obb文件大小");
            return true;
        } else {
            LogUtil.d(TAG, "isNeedVerifyObb()-->  不需要验证Obb文件大小");
            return false;
        }

    }

    /**
     * Compares a given byte count with the size of "<obbDir>/main.<versionCode>.<package>.obb";
     * for example, versionCode 12 and package com.example.game give main.12.com.example.game.obb.
     * Each path calls onVerifyFinish exactly once, synchronously, and then returns. Sizes within 1
     * MiB of each other pass.
     */
    public static void verifyObbFileSize(Activity activity, long incomingObbSize, SDKTxwyPassport.VerifyObbFileListener verifyObbFileListener) {
        LogUtil.d(TAG, "*** verifyObbFileSize() ***");

        //传入的大小不合法
        if (incomingObbSize <= 0) {
            LogUtil.d(TAG, "verifyObbFileSize()-->  size is error!" + incomingObbSize);
            // Zero or negative sizes are rejected before any file access.
            verifyObbFileListener.onVerifyFinish(false, "Error Code:" + ERROR_CODE_INCOMING_SIZE);
            return;
        }

        String obbPath = activity.getObbDir().getAbsolutePath() + "/main." +
                getVersionCode(activity) + "." +
                activity.getPackageName() + ".obb";

        LogUtil.d(TAG, "verifyObbFileSize()-->  obbpath: " + obbPath);

        // A missing file and a path that is a directory are both reported as 90002.
        File file = getFile(obbPath);
        if (file == null) {
            LogUtil.d(TAG, "verifyObbFileSize()-->  " + "file is null return empty!");
            verifyObbFileListener.onVerifyFinish(false, "Error Code:" + ERROR_CODE_NO_OBB_FILE);
            return;
        }
        LogUtil.d(TAG, "verifyObbFileSize()-->  " + "file exists");

        long inSdObbSize = getFileSize(file);
        // -1 is getFileSize's marker for a missing file or an IOException.
        if (inSdObbSize == -1) {
            verifyObbFileListener.onVerifyFinish(false, "Error Code:" + ERROR_CODE_SD_OBB_FILE_SIZE_ERROR + getFileInfoStr(file, Long.toString(incomingObbSize)));
            LogUtil.d(TAG, "verifyObbFileSize()-->  " + "Failed to get file size");
            return;
        }

        if (incomingObbSize == inSdObbSize) {
            verifyObbFileListener.onVerifyFinish(true, "Success, Consistent file size！");
            LogUtil.d(TAG, "verifyObbFileSize()-->  " + "Success, Consistent file size！");
            return;
        }

        // For example, 500000000 passed in against 499500000 on disk differs by 500000, which is
        // under 1048576, so it succeeds with 90004. A difference of exactly 1048576 falls through
        // to 90006.
        if (incomingObbSize > inSdObbSize && incomingObbSize - inSdObbSize < 1048576L) {
            verifyObbFileListener.onVerifyFinish(true, "Success " + SUCCESS_CODE_INCOMING_SIZE_BIGGER);
            LogUtil.d(TAG, "verifyObbFileSize()-->  " + "传来的大小 > 获取的sd卡中的obb大小，在1MB容差范围内，验证成功");
            return;
        }

        if (inSdObbSize > incomingObbSize && inSdObbSize - incomingObbSize < 1048576L) {
            verifyObbFileListener.onVerifyFinish(true, "Success " + SUCCESS_CODE_SD_OBB_SIZE_BIGGER);
            LogUtil.d(TAG, "verifyObbFileSize()-->  " + "传来的大小 < 获取的sd卡中的obb大小，在1MB容差范围内，验证成功");
            return;
        }

        // Reached only when the two sizes differ by 1 MiB or more in either direction; diagnostic
        // file details are appended.
        verifyObbFileListener.onVerifyFinish(false, "Error Code:" + ERROR_CODE_INCONSISTENT_SIZE + getFileInfoStr(file, Long.toString(incomingObbSize)));
    }

    /**
     * Checks the OBB file's MD5 against a given hex string. Empty input and a missing file are
     * reported synchronously on the caller's thread. Otherwise the file is hashed on a new thread,
     * and onVerifyFinish is called from that background thread, not the UI thread, so listeners
     * must switch threads before touching views.
     */
    public static void verifyObbFileMd5(Activity activity, final String incomingObbMd5, final SDKTxwyPassport.VerifyObbFileListener verifyObbFileListener) {
        LogUtil.d(TAG, "*** verifyObbFileMd5() ***");

        if (TextUtils.isEmpty(incomingObbMd5)) {
            LogUtil.d(TAG, "verifyObbFileMd5()--> incomming obbMd5 is error!");
            verifyObbFileListener.onVerifyFinish(false, "Error Code:" + MD5_ERROR_CODE_INCOMING_VALUE);
            return;
        }

        String obbPath = activity.getObbDir().getAbsolutePath() + "/main." +
                getVersionCode(activity) + "." +
                activity.getPackageName() + ".obb";

        LogUtil.d(TAG, "verifyObbFileMd5()-->obbpath: " + obbPath);

        final File file = getFile(obbPath);
        if (file == null) {
            LogUtil.d(TAG, "verifyObbFileMd5()-->file is null return empty!");
            verifyObbFileListener.onVerifyFinish(false, "Error Code:" + MD5_ERROR_CODE_NO_OBB_FILE);
            return;
        }

        LogUtil.d(TAG, "verifyObbFileMd5()-->file exists");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String sdcardObbFileMd5 = getFileMD5String(file);
                if (TextUtils.isEmpty(sdcardObbFileMd5)) {
                    LogUtil.d(TAG, "verifyObbFileMd5()--> sdcardObbFileMd5 is emty! ");
                    verifyObbFileListener.onVerifyFinish(false, "Error Code:" + MD5_ERROR_CODE_GET_OBB_MD5_VALUE);
                    return;
                }

                LogUtil.d(TAG, "verifyObbFileMd5()--> sdcardObbFileMd5: " + sdcardObbFileMd5);
                // The comparison is case-sensitive and the computed hash is lowercase hex, so an
                // uppercase incoming value fails with 80003.
                if (TextUtils.equals(sdcardObbFileMd5, incomingObbMd5)) {
                    LogUtil.d(TAG, "verifyObbFileMd5()--> sdcardObbFileMd5 equals  obbMd5");
                    LogUtil.d(TAG, "verifyObbFileMd5()--> Successful verification!");
                    verifyObbFileListener.onVerifyFinish(true, "Successful verification!");
                } else {
                    LogUtil.d(TAG, "verifyObbFileMd5()--> sdcardObbFileMd5 not equals  obbMd5");
                    LogUtil.d(TAG, "verifyObbFileMd5()--> verification failed!");
                    verifyObbFileListener.onVerifyFinish(false, "Error Code:" + MD5_ERROR_CODE_INCONSISTENT_MD5 + getFileInfoStr(file, incomingObbMd5));
                }

            }
        }).start();
    }

    /**
     * Builds diagnostic text that is appended to failure messages. It returns a short reason for a
     * null, missing or non-regular file; otherwise it lists the incoming value, size, readability
     * and modification time on lines that start with a line break.
     */
    private static String getFileInfoStr(File file, String incomingValue) {

        if (file == null) {
            return "file is null!";
        }
        if (!file.exists()) {
            return "file not exists!";
        }

        if (!file.isFile()) {
            return "file is no File!";
        }

        StringBuffer info = new StringBuffer("");
        info.append("\n" + "Incomming value：" + incomingValue + "\n");
        info.append("File size：" + getFileSize(file) + "\n");
        info.append("Can read：" + file.canRead() + "\n");
        info.append("File time：" + (new Date(file.lastModified())));
        return info.toString();
    }

    /**
     * Returns the byte length read through a FileChannel, or -1 when the path is not an existing
     * regular file or an IOException occurs. The channel is closed in finally.
     */
    private static long getFileSize(File file) {

        LogUtil.d(TAG, "*** getFileSize() ***");
        LogUtil.d(TAG, "getFileSize()--> " + "开始获取文件大小");

        long size = -1;
        FileChannel fc = null;
        try {
            if (file.exists() && file.isFile()) {
                @SuppressWarnings("resource")
                FileInputStream fis = new FileInputStream(file);
                fc = fis.getChannel();
                size = fc.size();
                LogUtil.d(TAG, "getFileSize()--> " + "SD中obb文件大小：" + size);
                LogUtil.d(TAG, "getFileSize()--> " + "结束获取文件大小");
            } else {
                LogUtil.d(TAG, "getFileSize()--> " + "file doesn't exist or is not a file");
            }
        } catch (IOException e) {
            LogUtil.d(TAG, "getFileSize()--> " + "获得文件大小异常");
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                    LogUtil.d(TAG, "getFileSize()--> " + "fileChannel close");
                } catch (IOException e) {
                    LogUtil.d(TAG, "getFileSize()--> " + "fileChannel close has exception!");
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Returns a File only for a non-empty path that names an existing regular file, and null
     * otherwise, so callers test for null instead of calling exists.
     */
    private static File getFile(String path) {
        LogUtil.d(TAG, "*** getFile() ***");
        if (TextUtils.isEmpty(path)) {
            LogUtil.d(TAG, "getFile()-->" + "文件路径是空值！");
            return null;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            LogUtil.d(TAG, "getFile()-->" + "文件存在");
            return file;
        } else {
            LogUtil.d(TAG, "getFile()-->" + "文件不存在！");
            LogUtil.d(TAG, "*** getFile() *** end");
            return null;
        }
    }

    /**
     * Streams the file through MD5 in 1 KiB chunks and returns lowercase hex. It returns "" for a
     * null or missing file or on any I/O or algorithm failure, and verifyObbFileMd5 reports that
     * "" as 80004.
     */
    private static String getFileMD5String(File file) {
        LogUtil.d(TAG, "*** getFileMD5String() ***");
        MessageDigest digest;
        FileInputStream in;
        if (file == null || !file.exists()) {
            LogUtil.d(TAG, "getFileMD5String()-->" + "传递的file 不存在！");
            return "";
        }

        try {
            LogUtil.d(TAG, "getFileMD5String()--> " + "开始解析");
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; each chunk is hashed only
                // up to the number of bytes actually read.
                while ((len = in.read(buffer, 0, 1024)) > 0) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            LogUtil.d(TAG, "getFileMD5String()--> " + "结束解析");
            // MD5 always yields 16 bytes, so bytesToHexString never takes its null branch here.
            return bytesToHexString(digest.digest());

        } catch (IOException e) {
            LogUtil.d(TAG, "getFileMD5String()--> " + "IOException e:");
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.d(TAG, "getFileMD5String()--> " + "NoSuchAlgorithmException e:");
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Turns bytes into two lowercase hex digits each, e.g. {0x0f, 0xa0} gives "0fa0". Null or
     * empty input returns null, not "", so callers must handle null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                // append(int) writes the digit "0", padding a single hex digit to two.
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    //region Analytics

    public static Boolean eventTrackTransferred(Activity activity, String eventID) {
        // Maps a game event id to a matching standard event on each of the three SDKs and returns
        // true. An unknown id sends nothing and returns false, and a null id throws
        // NullPointerException in the String switch. The AppsFlyer and Firebase calls may still
        // skip sending on their own checks.
        switch (eventID) {
            case "stdlevel":
                //fb
                FacebookHelper.model().evtTrackTransferred(activity, AppEventsConstants.EVENT_NAME_ADDED_TO_CART);
                //appsflyer
                CometUtility.evtTrackTransferredAppsFlyer(activity, AFInAppEventType.ADD_TO_CART);
                //firebase
                CometUtility.evtTrackTransferredFirebase(activity, FirebaseAnalytics.Event.ADD_TO_CART);
                return true;
            case "stdmonthly":
                //fb
                FacebookHelper.model().evtTrackTransferred(activity, AppEventsConstants.EVENT_NAME_SUBSCRIBE);
                //appsflyer
                CometUtility.evtTrackTransferredAppsFlyer(activity, AFInAppEventType.SHARE);
                //firebase
                CometUtility.evtTrackTransferredFirebase(activity, FirebaseAnalytics.Event.SHARE);
                return true;
            case "stdrecharge":
                //fb
                FacebookHelper.model().evtTrackTransferred(activity, AppEventsConstants.EVENT_NAME_SPENT_CREDITS);
                //appsflyer
                CometUtility.evtTrackTransferredAppsFlyer(activity, AFInAppEventType.SPENT_CREDITS);
                //firebase
                CometUtility.evtTrackTransferredFirebase(activity, FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY);
                return true;
            case "stdstaminapurchase":
                //fb
                FacebookHelper.model().evtTrackTransferred(activity, AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);
                //appsflyer
                CometUtility.evtTrackTransferredAppsFlyer(activity, AFInAppEventType.INITIATED_CHECKOUT);
                //firebase
                CometUtility.evtTrackTransferredFirebase(activity, FirebaseAnalytics.Event.SET_CHECKOUT_OPTION);
                return true;
            case "stdrechargeprompt":
                //fb
                FacebookHelper.model().evtTrackTransferred(activity, AppEventsConstants.EVENT_NAME_SEARCHED);
                //appsflyer
                CometUtility.evtTrackTransferredAppsFlyer(activity, AFInAppEventType.SEARCH);
                //firebase
                CometUtility.evtTrackTransferredFirebase(activity, FirebaseAnalytics.Event.SEARCH);
                return true;
            case "stdexhausted":
                //fb
                FacebookHelper.model().evtTrackTransferred(activity, AppEventsConstants.EVENT_NAME_VIEWED_CONTENT);
                //appsflyer
                CometUtility.evtTrackTransferredAppsFlyer(activity, AFInAppEventType.CONTENT_VIEW);
                //firebase
                CometUtility.evtTrackTransferredFirebase(activity, FirebaseAnalytics.Event.SELECT_CONTENT);
                return true;
            case "stdhour3":
                //fb
                FacebookHelper.model().evtTrackTransferred(activity, AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST);
                //appsflyer
                CometUtility.evtTrackTransferredAppsFlyer(activity, AFInAppEventType.ADD_TO_WISH_LIST);
                //firebase
                CometUtility.evtTrackTransferredFirebase(activity, FirebaseAnalytics.Event.ADD_TO_WISHLIST);
                return true;
            case "stdhour1":
                //fb
                FacebookHelper.model().evtTrackTransferred(activity, AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO);
                //appsflyer
                CometUtility.evtTrackTransferredAppsFlyer(activity, AFInAppEventType.ADD_PAYMENT_INFO);
                //firebase
                CometUtility.evtTrackTransferredFirebase(activity, FirebaseAnalytics.Event.ADD_PAYMENT_INFO);
                return true;
            // Unmapped ids are left for the caller to handle, as signalled by false.
            default:
                return false;
        }
    }

    public static void evtTrackTransferredAppsFlyer(Activity activity, String eventValue) {

        // EventHelper.trackedEvent returning true means this event is suppressed; that check comes
        // before the configuration check.
        LogUtil.d(TAG, "evtTrackTransferredAppsFlyer:" + eventValue);
        //判断事件是否需要发送至第三方
        if (EventHelper.getInstance(activity).trackedEvent(activity, eventValue)) {
            LogUtil.d(TAG, "evtTrackTransferredAppsFlyer>> 取消统计：" + eventValue);
            return;
        }

        //如果集成appflyer
        boolean isOpenAppFlyer = XDHelper.getThirdParty(activity, "txwysdk_appflyer").length() > 0;
        // AppsFlyer is enabled by any non-empty configuration value, unlike Firebase, which
        // requires exactly "true".
        if (isOpenAppFlyer) {
            LogUtil.d(TAG, "evtTrack " + "AppsFlyer: " + eventValue);

            Map<String, Object> values = new HashMap<String, Object>();
            // The event is sent with an empty value map, so only its name is recorded.
            AppsFlyerLib.getInstance().trackEvent(activity, eventValue, values);
        }
    }

    public static void evtTrackTransferredFirebase(Activity activity, String eventValue) {
        LogUtil.d(TAG, "evtTrackTransferredFirebase:" + eventValue);
        // The same EventHelper suppression applies as for AppsFlyer, using the Firebase event
        // name.
        if (EventHelper.getInstance(activity).trackedEvent(activity, eventValue)) {
            LogUtil.d(TAG, "evtTrackTransferredFirebase>> 取消统计：" + eventValue);
            return;
        }

        boolean isOpenFirebase = XDHelper.getThirdParty(activity, "txwysdk_firebase").equals("true");
        if (isOpenFirebase) {
            LogUtil.d(TAG, "evtTrack " + "firebase: " + eventValue);
            // Logged with no parameters, so only the event name is recorded.
            FirebaseAnalytics.getInstance(activity).logEvent(eventValue, null);
        }
    }


    //endregion

}
