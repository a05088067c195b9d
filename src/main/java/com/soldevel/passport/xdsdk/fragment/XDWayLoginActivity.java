/*
 * Hosts the SDK's login entry screen: it picks a layout from platform config, finds the login
 * buttons by resource name, routes every click through onClick, and shows the terms or
 * account-login fragments in the "fl_content" container. A non-empty "type" launch extra instead
 * turns the activity into a host for one action (bug report, user center, web page or third-party
 * pay) with the button area hidden. Auto-login runs from onResume and needs both the stored login
 * type under Constants.INTYPE and an "autologin" intent extra of "true". A "SIGNIN_WITH_QUEUE"
 * broadcast, registered in onResume and unregistered in onPause, retries a login through
 * triggerClick. clickView remembers which login button to press again on a retry, and the static
 * isFromQueue flag lets onResume skip one auto-login pass.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.DeviceHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.GoogleHelper;
import com.soldevel.passport.xdsdk.ILoginEventListener;
import com.soldevel.passport.xdsdk.LocaleChangeReceiver;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.TwitterHelper;
import com.soldevel.passport.xdsdk.ViewFactory;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.ui.TxwyStopServiceLayout;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.util.Locale;

/**
 * Also the click listener for every login view that initView finds; onClick tells the views apart
 * by comparing ids resolved by name through XDHelper.getIdentifier.
 */
public class XDWayLoginActivity extends FragmentActivity implements View.OnClickListener {
    RelativeLayout close;
    /**
     * The "rl_main" container that holds the login buttons. It is hidden when a "type" extra is
     * present, and made invisible while XDLoginFragment is showing (see the back stack listener in
     * gotoLogin).
     */
    RelativeLayout contentLayout;
    ImageView xdlogin, twitterLogin, fblogin, gglogin, guestLogin, logo;
    TextView forgetPwd, loginTips;
    RelativeLayout main;
    /**
     * Login type values stored under Constants.INTYPE and Constants.LOGIN_TYPE and compared in
     * triggerClick, onResume and autoLoginInitClickView. They must stay compile-time constants
     * because they are used as switch case labels.
     */
    public static final String LOGIN_TYPE_FACEBOOK = "facebook",
            LOGIN_TYPE_GOOGLE = "google",
            LOGIN_TYPE_GUEST = "guest",
            LOGIN_TYPE_TWITTER = "twitter",
            LOGIN_TYPE_TXWY = "txwy",
            LOGIN_TYPE_PHONE_NUMBER = "phonenumber";
    public static long splashLineClick = 0;
    /**
     * Static, so one value is shared by every instance. While it is true, onResume clears it and
     * returns before auto-login, and the guest click skips the bind reminder. triggerClick resets
     * it to false before it calls onResume.
     */
    public static boolean isFromQueue = false;
    private LocaleChangeReceiver mLocaleChangeReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the saved language (empty by default) is applied to the base
        // context and resources resolve in that locale from the first layout onward.
        String language = SP.getString(newBase, Constants.LANGUAGE, "");
        LogUtil.d(TAG, "++++language------: " + language);
        Locale locale = LocaleConfigurationWrapper.getLocale(language);
        super.attachBaseContext(LocaleConfigurationWrapper.wrapLocale(newBase, locale));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created in onCreate only when onCreate gets past the deep-link branch; onPause checks for
     * null before unregistering.
     */
    private BroadcastReceiver mQueueBroadcastReceiver;
    private IntentFilter intentFilter, localeChangeFilter;
    /**
     * The guest and account button layouts. Either may be missing from the chosen layout, so every
     * use checks for null.
     */
    View guestBtnLayoutView;
    View accountBtnLayoutView;
    /**
     * The last guest or third-party login view clicked, or the one chosen by
     * autoLoginInitClickView. triggerClick presses it again to retry that login.
     */
    private View clickView;

    static final String TAG = "SDK XDWayLoginActivity";
    /**
     * A new instance is made on every gotoLogin call, and the back stack listeners read this field
     * to decide whether the button area should show.
     */
    XDLoginFragment xdloginfragment;
    XDVerifyFragmentV4 mXDVerifyFragmentV4;
    FragmentTransaction transaction;

    /**
     * Full-screen overlay added on top of the content in initView. stopService fills and shows it,
     * and a tap or the back key hides it.
     */
    private TxwyStopServiceLayout txwyStopServiceLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "--XDWayLoginActivity  onCreate--");

        // 通过 xdg 或 Facebook 的 scheme 调起时，重新打开应用的启动界面
        Intent intent = getIntent();
        // A launch carrying an "xdg" URI, or a Facebook callback (host "cometid" with "fb" in the
        // scheme), restarts the app's launcher activity and finishAffinity closes this task. None
        // of the login UI below is built in that case.
        if (intent != null) {
            String dataString = intent.getDataString();
            LogUtil.d(TAG, "--dataString--: " + dataString);
            if (null != intent.getData()) {
                String scheme = intent.getData().getScheme();
                String host = intent.getData().getHost();
                LogUtil.d(TAG, "--scheme--: " + scheme);
                LogUtil.d(TAG, "--host--: " + host);
                boolean isFbDeepLink = isFbDeepLink(scheme, host);
                if (TextUtils.equals(scheme, "xdg") || isFbDeepLink) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    startActivity(launchIntent);
                    finishAffinity();
                    return;
                }
            }
        }

        // Runs before any layout is built or looked up below.
        TxwyLayout.init(this);

        // Full screen, and the screen stays on while the login UI is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The language falls back to "en" here, while attachBaseContext falls back to an empty
        // value.
        CometUtility.setLanguage(this, SP.getString(this, Constants.LANGUAGE, "en"));

        //软键盘不遮挡登录框
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // With the "wegames" platform, a default config language of "jp" selects JP_RO_LOGIN and
        // any other language selects MAIN_LOGIN. All other platforms use BaseLayout's "third"
        // view. Because views are looked up by id name, an id missing from the chosen layout
        // leaves that field null.
        if (ThirdParty.isPlatform(this, "wegames")){
            if (TextUtils.equals("jp", ConfigInfoUtil.getConfigDefaultLanguage(this))) {
                setContentView(ViewFactory.getLoginLayout(this, ViewFactory.TypeView.JP_RO_LOGIN));
            } else {
                setContentView(ViewFactory.getLoginLayout(this, ViewFactory.TypeView.MAIN_LOGIN));
            }
        } else {
            setContentView(BaseLayout.getContentView(this, "third"));
        }
        // initView must run before initClickListener, which attaches listeners to the views it
        // found. The receivers are only built here; onResume registers them.
        initView();
        initLoginEventListener();
        initClickListener();
        initSigninWithQueueReceiver();
        initLocaleChangeReceiver();
        Intent startIntent = getIntent();
        Bundle bundle = startIntent.getExtras();
        // A non-empty "type" extra makes this activity a host for one action. It returns before
        // the terms check and before the "first_verify_obb" reset. A type matching none of the
        // four values only hides the buttons.
        if (bundle != null && bundle.getString("type", "").length() > 0) {
            //通过 intent 判断界面功能
            contentLayout.setVisibility(View.GONE);
            String type = bundle.getString("type", "");
            if (type.equals("bugReport")) {
                //问题咨询
                CometPassport.model().bugReport(XDWayLoginActivity.this, bundle.getString("svrId"), bundle.getString("nickname"),
                        bundle.getString("version"));

                // After the bug report is opened, PayHelper is set up and, if setup succeeds, runs
                // remedyOnce(false) once. A failed setup is only logged.
                PayHelper.getInstance(null, false).setupPayHelper(false, new PayHelper.OnSetupPayHelperListener() {
                    @Override
                    public void onSetupFinished(boolean setup) {
                        if (setup) {
                            LogUtil.d(TAG, "问题咨询，设置payhelper成功，执行一次补单");
                            PayHelper.getInstance(null, false).remedyOnce(false);
                        } else {
                            LogUtil.d(TAG, "问题咨询，设置payhelper失败");
                        }
                    }
                });
            }
            if (type.equals("userCenter")) {
                //用户中心
                CometPassport.model().userCenter(XDWayLoginActivity.this, bundle.getString("svrId"), bundle.getString("nickname"),
                        bundle.getString("version"));

                // Same PayHelper setup and single remedyOnce as in the bug-report branch, here
                // after opening the user center.
                PayHelper.getInstance(null, false).setupPayHelper(false, new PayHelper.OnSetupPayHelperListener() {
                    @Override
                    public void onSetupFinished(boolean setup) {
                        if (setup) {
                            LogUtil.d(TAG, "用户中心，设置payhelper成功，执行一次补单");
                            PayHelper.getInstance(null, false).remedyOnce(false);
                        } else {
                            LogUtil.d(TAG, "用户中心，设置payhelper失败");
                        }
                    }
                });
            }
            if (type.equals("navigate")) {
                //网页
                String url = bundle.getString("url");
                CometPassport.model().navigate(XDWayLoginActivity.this, url);
            }
            // The amount arguments are fixed at 0 and 0.0. The level extra reads 0 when absent,
            // and the payment delegate comes from CometOptions.
            if (type.equals("thirdPay")) {
                //第三方支付
                CometPassport.model().thirdPay(XDWayLoginActivity.this, bundle.getString("svrId"), 0, 0.0, bundle.getString("mark"),
                        bundle.getInt("level"), CometOptions.m_payment_delegete);
            }
            return;
        }

        // When terms are needed, XDTermsFragment replaces "fl_content" on the back stack and the
        // server terms flag is cleared. The method returns, so virtual keys stay visible.
        // onBackPressed ignores back while this fragment is showing.
        if (Utils.isNeedTerms(this)) {
            XDTermsFragment xdTermsFragment = new XDTermsFragment();
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(XDHelper.getIdentifier(this, "fl_content", "id"), xdTermsFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            SP.putString(this, Constants.SHOW_TERMS_BY_SERVER, "");
            return;
        }

        // Reached only on the normal login screen. "first_verify_obb" is reset to false every time
        // this screen is created.
        Utils.setHideVirtualKey(getWindow());
        SP.putBoolean(this, "first_verify_obb", false);

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // isBackgroundRestricted exists only from API 28 (P), so older devices skip the log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LogUtil.d(TAG, "XDWayLoginActivity onCreate: activityManager.isBackgroundRestricted() = " + activityManager.isBackgroundRestricted());
        }
    }

    /**
     * Both parts must be non-empty, the host must be exactly "cometid", and "fb" may appear
     * anywhere in the scheme. For example, scheme "fb123" with host "cometid" gives true, and
     * scheme "fb123" with host "other" gives false.
     */
    private boolean isFbDeepLink(String scheme, String host) {
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            return false;
        }
        return TextUtils.equals(host, "cometid") && scheme.contains("fb");
    }


    // 收到排队登录的广播后，按登录类型触发登录
    private void initSigninWithQueueReceiver() {
        // The broadcast carries the login type in the "inType" extra. onResume registers the
        // receiver as not exported, so broadcasts from other apps are not delivered to it.
        intentFilter = new IntentFilter("SIGNIN_WITH_QUEUE");
        mQueueBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String inType = intent.getStringExtra("inType");
                triggerClick(inType);
            }
        };
    }

    // 监听系统语言变化
    private void initLocaleChangeReceiver() {
        // The filter and receiver are paired here and registered together in onResume.
        localeChangeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        mLocaleChangeReceiver = new LocaleChangeReceiver();
    }

    /**
     * Null input is ignored. Facebook and Google first try a direct sign-in with the stored id
     * (FACEBOOK_ID or EMAIL) and return. Without a stored id they fall through to pressing
     * clickView. For example, inType "google" with an empty EMAIL and clickView set to gglogin
     * ends in onClick, which calls GoogleHelper.getUsername.
     */
    private void triggerClick(String inType) {
        if (inType == null) return;
        LogUtil.d(TAG, "---triggerClick---" + inType);
        if (inType.equals(LOGIN_TYPE_FACEBOOK)) {
            LogUtil.d(TAG, "triggerClick-->facebook已经取得授权，直接登录");
            String facebookId = SP.getString(this, Constants.FACEBOOK_ID, "");
            if (!TextUtils.isEmpty(facebookId)) {
                CometPassport.model().signWithFb(this, facebookId, "");
                return;
            }
        }
        if (inType.equals(LOGIN_TYPE_GOOGLE)) {
            LogUtil.d(TAG, "triggerClick-->google已经取得授权，直接登录");
            String googleId = SP.getString(this, Constants.EMAIL, "");
            if (!TextUtils.isEmpty(googleId)) {
                CometPassport.model().signWithGoogle(this, googleId);
                return;
            }
        }

        //gg 、fb 、twitter 、游客 快速登录
        if ((inType.equals(LOGIN_TYPE_GUEST) || inType.equals(LOGIN_TYPE_GOOGLE)
                || inType.equals(LOGIN_TYPE_FACEBOOK) || inType.equals(LOGIN_TYPE_TWITTER))
                && clickView != null) {
            LogUtil.d(TAG, "+++clickView,trigger submit click");
            // performClick goes through onClick, so the double-click guard there also applies to
            // this retry.
            clickView.performClick();
        }
        //账号登录：登录界面已打开时直接提交，否则用 token 自动登录
        if (inType.equals(LOGIN_TYPE_TXWY)) {
            // If the account login fragment is in "fl_content", its submit button is pressed.
            // Otherwise the method sets the "autologin" extra, stores the type and clears
            // isFromQueue, then calls onResume so the stored token drives autoSignin.
            Fragment mMainFragment = getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(this, "fl_content", "id"));
            if (mMainFragment != null && mMainFragment instanceof XDLoginFragment) {
                LogUtil.d(TAG, "+++txwy account login,trigger submit click");
                ((XDLoginFragment) mMainFragment).btnSubmit.performClick();
            } else {
                LogUtil.d(TAG, "triggerClick-->txwy-->use token login");
                getIntent().putExtra("autologin", "true");
                SP.putString(this, Constants.INTYPE, inType);
                isFromQueue = false;
                onResume();
            }
        }
        //手机登录
        if (inType.equals(LOGIN_TYPE_PHONE_NUMBER)) {
            // A phone number and code held in CometUtility are used once and then cleared, so a
            // later retry falls back to the token path below.
            String number = CometUtility.tempPhoneNumber;
            String code = CometUtility.tempCode;
            if (!number.isEmpty() && !code.isEmpty()) {
                LogUtil.d(TAG, "triggerClick-->phonenumber-->use code login");
                CometPassport.model().signInWithPhoneNumber(this, number, code);
                CometUtility.tempPhoneNumber = "";
                CometUtility.tempCode = "";
            } else {
                LogUtil.d(TAG, "triggerClick-->phonenumeber-->use token login");
                getIntent().putExtra("autologin", "true");
                SP.putString(this, Constants.INTYPE, inType);
                isFromQueue = false;
                onResume();
            }
        }
    }


    /**
     * Routing order: the Twitter client gets the result only when the stored entry is "twitter"
     * and the request code matches its own. Code 999 goes to PayHelper. Any other result goes
     * first to FacebookHelper, which returns true when it handled the result, and otherwise to
     * GoogleHelper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String facebookOrTwitter = XDHelper.getFacebookOrTwitter(this, "txwy_login_facebook_or_twitter");
        LogUtil.d(TAG, "loginTypeEntry: " + facebookOrTwitter);
        if (TextUtils.equals(facebookOrTwitter, LOGIN_TYPE_TWITTER) && requestCode == TwitterHelper.getInstance().getTwitterAuthClient().getRequestCode()) {
            TwitterHelper.getInstance().getTwitterAuthClient().onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == PayHelper.PURCHASE_REQUEST_CODE) {
            PayHelper.getInstance(null, false).onActivityResult(requestCode, resultCode, intent);
        }else{
            if (FacebookHelper.model().onActivityResult(this, requestCode, resultCode, intent)) {
                return;
            }
            GoogleHelper.onActivityResult(this, requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // When isDoubleClick reports a repeat tap, every login branch is skipped, but the logo and
        // tips check below still runs.
        if (!XDHelper.isDoubleClick()) {
            if ((id == XDHelper.getIdentifier(this, "iv_login", "id") || id == XDHelper.getIdentifier(this, "login_account_btn_layout_id", "id"))) {
                gotoLogin();
                return;
            } else if (id == XDHelper.getIdentifier(this, "iv_guest_login", "id") || id == XDHelper.getIdentifier(this, "login_guest_btn_layout_id", "id")) {
                LogUtil.d(TAG, "点击游客登录");
                // When the third-party config "has_guest" is "true", guest login stores the guest
                // type and goes through GoogleHelper.getUsername. It returns before clickView is
                // set.
                if (XDHelper.getThirdParty(this, "has_guest").equals("true")) {
                    SP.putString(this, Constants.LOGIN_TYPE, LOGIN_TYPE_GUEST);
                    GoogleHelper.getUsername(this);
                    return;
                }

                // Otherwise Utils.alertGuest decides whether the bind reminder dialog shows first.
                // A queued retry (isFromQueue) always signs in directly. The verify-code listener
                // is set before either path.
                boolean needAlert = Utils.alertGuest(this);
                CometUtility.setVerifycodeListener(this);
                if (needAlert && !isFromQueue) {
                    LogUtil.d(TAG, "提示用户绑定");
                    alertDialog(this);

                } else {
                    LogUtil.d(TAG, "不提示用户绑定");
                    CometPassport.model().signWithGuest(this, "", "");
                }
                clickView = v;
            } else if (id == XDHelper.getIdentifier(this, "iv_gg_login", "id")) {
                SP.putString(this, Constants.LOGIN_TYPE, LOGIN_TYPE_GOOGLE);
                GoogleHelper.getUsername(this);
                clickView = v;
            } else if (id == XDHelper.getIdentifier(this, "iv_fb_login", "id")) {
                // islogin is set before doLogin; the login result comes back through
                // onActivityResult.
                FacebookHelper.islogin = true;
                FacebookHelper.model().doLogin(this);
                clickView = v;
            } else if (id == XDHelper.getIdentifier(this, "iv_twitter_login", "id")) {
                TwitterHelper.getInstance().login(this);
                clickView = v;
            } else if (id == XDHelper.getIdentifier(this, "btn_close", "id")) {
                // Close notifies the sign-in delegate, when one is set, before finishing the
                // activity.
                if (CometOptions.m_signin_delegete != null) {
                    LogUtil.d(TAG, "sdk txwyDidPassport start");
                    CometOptions.m_signin_delegete.txwyDidPassport();
                    LogUtil.d(TAG, "sdk txwyDidPassport end");
                }
                finish();
                return;
            } else if (id == XDHelper.getIdentifier(this, "tv_forget_password", "id")) {
                goToWebShow();
                return;
            } else if (id == XDHelper.getIdentifier(this, "button_twitter_login", "id")) {
                //未适用
                return;
            }

        }
        // The logo and tips are not covered by the double-click guard. Each click runs
        // splashClick, and on API 29 and above also initLogUtilClip.
        if ((logo != null && id == logo.getId()  || (loginTips != null && id == loginTips.getId()))) {
            LogUtil.d(TAG, "点击登录提示");
            splashClick();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                LogUtil.d(TAG, "initLogUtilClip");
                CometPassport.initLogUtilClip(this);
            }
        }

        return;
    }

    /**
     * Title, message and button texts are looked up by resource name. Only the positive button
     * signs in as guest; the negative button just dismisses. Touching outside the dialog does not
     * close it.
     */
    private void alertDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(context.getString(getIdentifier("GUEST_FIRST_LOGON_INFO", "string")))
                .setMessage(context.getString(getIdentifier("GUEST_FIRST_LOGON_TEXT", "string")))
                .setPositiveButton(context.getString(getIdentifier("GUEST_FIRST_LOGON_LOGIN", "string")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CometPassport.model().signWithGuest((Activity) context, "", "");
                            }
                        }).setNegativeButton(context.getString(getIdentifier("GUEST_FIRST_LOGON_CANEL", "string")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private int getIdentifier(String resourceName, String resourceType) {
        // Resolves a resource by name in the app's package. Resources.getIdentifier returns 0 when
        // nothing matches.
        return this.getApplicationContext().getResources().getIdentifier(resourceName, resourceType, getPackageName());
    }

    private void gotoLogin() {
        // When config asks for the web login page, that page opens and no fragment is pushed.
        if (ConfigInfoUtil.isOpenLoginHtml(this)) {
            // 配置为网页登录时打开网页
            CometUtility.openPhoneNumberHtml(this);
        } else {
            final FragmentManager mFragmentManager = getSupportFragmentManager();
            // Every call adds one more back stack listener to the same FragmentManager. Each one
            // reads the latest xdloginfragment: while it is visible the buttons are invisible, and
            // once the back stack is empty they show again. For example, back from the login
            // fragment leaves 0 entries, so contentLayout becomes visible.
            mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

                @Override
                public void onBackStackChanged() {
                    int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
                    if (xdloginfragment.isVisible()) {
                        contentLayout.setVisibility(View.INVISIBLE);
                    } else if (backStackEntryCount == 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }

            });
            transaction = mFragmentManager.beginTransaction();
            xdloginfragment = new XDLoginFragment();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.replace(XDHelper.getIdentifier(this, "fl_content", "id"), xdloginfragment);

            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void initView() {
        // Every lookup resolves the id by name, so a view missing from the chosen layout stays
        // null. Later code checks each view for null for this reason.
        main = findViewById(XDHelper.getIdentifier(this, "main", "id"));
        contentLayout = findViewById(XDHelper.getIdentifier(this, "rl_main", "id"));
        twitterLogin = findViewById(XDHelper.getIdentifier(this, "iv_twitter_login", "id"));
        fblogin = findViewById(XDHelper.getIdentifier(this, "iv_fb_login", "id"));
        gglogin = findViewById(XDHelper.getIdentifier(this, "iv_gg_login", "id"));
        guestLogin = findViewById(XDHelper.getIdentifier(this, "iv_guest_login", "id"));
        xdlogin = findViewById(XDHelper.getIdentifier(this, "iv_login", "id"));
        guestBtnLayoutView = findViewById(XDHelper.getIdentifier(this, "login_guest_btn_layout_id", "id"));
        accountBtnLayoutView = findViewById(XDHelper.getIdentifier(this, "login_account_btn_layout_id", "id"));
        close = findViewById(XDHelper.getIdentifier(this, "btn_close", "id"));
        logo = findViewById(XDHelper.getIdentifier(this, "iv_logo", "id"));
        loginTips = findViewById(XDHelper.getIdentifier(this, "login_tips", "id"));
        forgetPwd = findViewById(XDHelper.getIdentifier(this, "tv_forget_password", "id"));
        // The close button shows only when the third-party config "txwysdk_main_close" is exactly
        // "true".
        if (!XDHelper.getThirdParty(this, "txwysdk_main_close").equals("true")) {
            if (close != null) {
                close.setVisibility(View.GONE);
            }
        }
        txwyStopServiceLayout = new TxwyStopServiceLayout(this);
        txwyStopServiceLayout.setVisibility(View.GONE);
        txwyStopServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txwyStopServiceLayout.setVisibility(View.GONE);
            }
        });
        // Added after setContentView so the overlay covers the whole layout.
        addContentView(txwyStopServiceLayout, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the clipboard text only when the app is a debuggable build and the text starts with
     * "LoginXDOauth"; in every other case it returns an empty string.
     */
    private String getTestToken() {
        String clip = Utils.getClipboardContent(this);
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                && !TextUtils.isEmpty(clip) && clip.startsWith("LoginXDOauth")) {
            return clip;
        } else {
            return "";
        }
    }

    /**
     * A clipboard test token (debuggable builds only) turns on log output and signs in with that
     * token. Without a token, the app-check page opens only if log output is already on, so a
     * first tap without a token does nothing.
     */
    private void splashClick() {
        LogUtil.d(TAG, "splashClick");
        String clip = getTestToken();
        if (!TextUtils.isEmpty(clip)) {
            // 剪贴板中有测试 token 时，开启日志并用它登录
            LogUtil.isOutLog = true;
            CometPassport.model().testTokenSignin(this, clip);
        } else {
            // 没有测试 token 时，仅在开启日志输出时打开应用检查页
            if (LogUtil.isOutLog) {
                String _appid = SP.getString(XDWayLoginActivity.this, Constants.APPID, "");
                String _fuid = SP.getString(XDWayLoginActivity.this, Constants.FUID, "");

                String fb_app_id = XDHelper.getThirdParty(XDWayLoginActivity.this, "facebook_app_id");
                String talkingdata = "";

                String device_id = DeviceHelper.getDeviceID(XDWayLoginActivity.this);
                String gatrackerid = XDHelper.getThirdParty(XDWayLoginActivity.this, "ga_trackingId");
                String tapjoy = "";
                String chartboost_id = "";

                String appsflyerid = XDHelper.getThirdParty(XDWayLoginActivity.this, "txwysdk_appflyer");
                String tyrant = XDHelper.getThirdParty(XDWayLoginActivity.this, "txwysdk_tyrant");
                String metaps_id = "";
                String kakao_appKey = XDHelper.getThirdParty(XDWayLoginActivity.this, "kakao_app_key");
                String cafe_id = XDHelper.getThirdParty(XDWayLoginActivity.this, "cafe_id");
                String wegames_game_code = XDHelper.getThirdParty(XDWayLoginActivity.this, "wegames_game_code");
                String twitter_id = XDHelper.getThirdParty(XDWayLoginActivity.this, "com.twitter.sdk.android.CONSUMER_KEY");
                String line_channel_id = XDHelper.getThirdParty(XDWayLoginActivity.this, "line_channel_id");

                // Builds the query from stored ids, config values and the SDK version, then passes
                // it through CometUtility.setPost. Some values are urlencoded and the last five
                // are inserted as stored.
                String post_data = CometUtility.setPost(XDWayLoginActivity.this, String.format(Locale.CHINESE, "appid=%s&facebookappid=%s&ver=%d&talkingdata=%s&fuid=%s&packagename=%s&gatrackerid=%s&sdkver=%s&device_id=%s&tapjoy=%s&InternalAD=Support&ChartboostID=%s&appsflyerid=%s&ShortCut=Support&tyrant=%s&metaps=%s&kakao_appKey=%s&cafe_id=%s&wegames_game_code=%s&twitter_id=%s&line_channel_id=%s",
                        _appid, fb_app_id, CometOptions.version, talkingdata, _fuid, CometUtility.urlencode(getPackageName()), CometUtility.urlencode(gatrackerid), CometUtility.urlencode(CometPassport.SDK_Ver),
                        CometUtility.urlencode(device_id), CometUtility.urlencode(tapjoy), CometUtility.urlencode(chartboost_id), CometUtility.urlencode(appsflyerid),
                        CometUtility.urlencode(tyrant), CometUtility.urlencode(metaps_id), kakao_appKey, cafe_id, wegames_game_code, twitter_id, line_channel_id));

                String url = String.format(Locale.CHINESE, "https://%s/internal/appcheck?%s",
                        CometOptions.getHost(this), post_data);
                LogUtil.d_permission(TAG, "url" + url);

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                CometUtility.webView(this, bundle);

                return;

            }
        }
    }

    private void initLoginEventListener() {
        // The stopService callback receives a JSON string, passes it to the overlay and shows the
        // overlay on top of the login UI.
        CometPassport.model().setILoginEventListener(new ILoginEventListener() {
            @Override
            public void stopService(String json) {
                if (txwyStopServiceLayout != null) {
                    txwyStopServiceLayout.setMessage(json);
                    txwyStopServiceLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Layouts differ in which buttons they contain, so each view is checked for null before its
     * listener is set.
     */
    private void initClickListener() {
        if (twitterLogin != null) {
            twitterLogin.setOnClickListener(this);
        }
        if (fblogin != null) {
            fblogin.setOnClickListener(this);
        }
        if (gglogin != null) {
            gglogin.setOnClickListener(this);
        }
        if (guestBtnLayoutView != null) {
            guestBtnLayoutView.setOnClickListener(this);
        }
        if (accountBtnLayoutView != null) {
            accountBtnLayoutView.setOnClickListener(this);
        }
        if (guestLogin != null) {
            guestLogin.setOnClickListener(this);
        }
        if (xdlogin != null) {
            xdlogin.setOnClickListener(this);
        }
        if (close != null) {
            close.setOnClickListener(this);
        }
        if (logo != null) {
            logo.setOnClickListener(this);
        }
        if (forgetPwd != null) {
            forgetPwd.setOnClickListener(this);
        }
        if (loginTips != null) {
            loginTips.setOnClickListener(this);
        }
    }

    /**
     * Opens the forgot-password page in the SDK web view. The URL combines the configured host
     * with the app id, device id, advertising id and saved language.
     */
    public void goToWebShow(){

        String _device_id = DeviceHelper.getDeviceID(this);
        String _appid = SP.getString(this, Constants.APPID, "");
        String adidstr = SP.getString(this, Constants.ADVERTISING_ID, "");

        String url = String.format(Locale.CHINESE, "https://%s?appid=%s&deviceid=%s&adid=%s&l=%s",
                CometOptions.getForgetPasswordHost(this), _appid, CometUtility.urlencode(_device_id),
                CometUtility.urlencode(adidstr), CometUtility.urlencode(SP.getString(this,Constants.LANGUAGE,"")));
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        CometUtility.webView(this, bundle);

    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed0");

        // Back priority: a visible stop-service overlay is hidden first and nothing else happens.
        if (txwyStopServiceLayout != null && txwyStopServiceLayout.getVisibility() == View.VISIBLE) {
            txwyStopServiceLayout.setVisibility(View.GONE);
            return;
        }

        // When BackHandlerHelper handles back, the terms fragment stops any further action.
        // Otherwise the delegate is notified only if "txwy_back_need_did" is "true".
        if (BackHandlerHelper.handleBackPress(this)) {
            LogUtil.d(TAG, "onBackPressed1");
            Fragment mMainFragment = getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(this, "fl_content", "id"));
            if (mMainFragment != null && mMainFragment instanceof XDTermsFragment) {
                return;
            }
            if (TextUtils.equals(XDHelper.getThirdParty(this,"txwy_back_need_did"),"true")){
                if (CometOptions.m_signin_delegete != null) {
                    LogUtil.d(TAG, "sdk txwyDidPassport start");
                    CometOptions.m_signin_delegete.txwyDidPassport();
                    LogUtil.d(TAG, "sdk txwyDidPassport end");
                }
            }
        } else {
            // When no handler takes back, the config either allows the default back or shows a
            // quit dialog.
            if (XDHelper.getThirdParty(this, "txwy_login_backpressed_no_dialog").equals("true")) {
                super.onBackPressed();
            } else {
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(getString(XDHelper.getIdentifier(this, "MSG_QUIT_ALERT_INFO", "string")))
                        .setPositiveButton(getString(XDHelper.getIdentifier(this, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming sends the user to the home screen instead of
                                // finishing this activity, so the activity stays in its task.
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(startMain);
                            }
                        })

                        .setNegativeButton(getString(XDHelper.getIdentifier(this, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create().show();
            }
        }


    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "---onResume---");
        super.onResume();
        // Both receivers are registered on every resume and unregistered in onPause. Registration
        // comes before the isFromQueue check, so queue broadcasts still arrive when auto-login is
        // skipped.
        ContextCompat.registerReceiver(this, mQueueBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mLocaleChangeReceiver, localeChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        if (isFromQueue) {
            isFromQueue = false;
            return;

        }
        String inType = SP.getString(XDWayLoginActivity.this, Constants.INTYPE, "");
        LogUtil.d(TAG, "------登录类型---：" + inType);
        Intent startIntent = getIntent();
        Bundle bundle = startIntent.getExtras();
        boolean tokenLogin = bundle != null && bundle.getString("autologin", "").length() > 0;
        String autologin = tokenLogin ?  bundle.getString("autologin", "") : "";
        // Auto-login needs a stored type, the "autologin" extra equal to "true", no pending terms,
        // and a CANCEL_AUTO_LOGIN flag that is not set.
        if (!TextUtils.isEmpty(inType) && autologin.equals("true") && !Utils.isNeedTerms(this)) {
            //判断是否有自动登录，没有正常显示登录界面，有的话，执行自动登录
            LogUtil.d(TAG, "------autologin---："+inType);
            boolean cancelAutoLogin = SP.getBoolean(XDWayLoginActivity.this, Constants.CANCEL_AUTO_LOGIN, false);
            if (cancelAutoLogin) {
                LogUtil.d(TAG, "------cancelAutoLogin---："+cancelAutoLogin);
                return;
            }
            LogUtil.d(TAG, "------begin autologin---inType："+inType);
            // clickView is set first, so a later queue retry presses the button for the same type.
            autoLoginInitClickView(inType);
            switch (inType) {
                case LOGIN_TYPE_GUEST:
                case LOGIN_TYPE_GOOGLE:
                case LOGIN_TYPE_FACEBOOK:
                case LOGIN_TYPE_TWITTER:
                case LOGIN_TYPE_TXWY:
                case LOGIN_TYPE_PHONE_NUMBER:
                    // A uid of 0 falls back to TOKEN_UID; the token is read as stored.
                    int uid = SP.getInt(XDWayLoginActivity.this, Constants.UID, 0);
                    if (uid == 0) {
                        uid = SP.getInt(XDWayLoginActivity.this, Constants.TOKEN_UID, 0);
                    }
                    String token = SP.getString(XDWayLoginActivity.this, Constants.TOKEN, "");
                    CometPassport.model().autoSignin(this, inType, uid, token);
                    break;
                // The "xindong" type signs in with the stored openid and username.
                case "xindong":
                    String openid = SP.getString(XDWayLoginActivity.this, Constants.XD_OPENID, "");
                    String username = SP.getString(XDWayLoginActivity.this, Constants.LOGIN_UNAME, "");

                    CometPassport.model().xinDong(this, openid, username);
                    break;
                case "wegames":
                    String uname = SP.getString(XDWayLoginActivity.this, Constants.LOGIN_UNAME, "");
                    String password = SP.getString(XDWayLoginActivity.this, Constants.LOGIN_PASSWORD_TEXT, "");
                    if (!TextUtils.isEmpty(password)) {
                        // 不足 32 位的密码视为明文，先 urlencode 再 md5
                        password = password.length() < 32 ? CometUtility.md5(CometUtility.urlencode(password)) : password;
                    }
                    // Sign-in runs only when both name and password are present; otherwise the
                    // login screen stays as it is.
                    if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(password)){
                        CometPassport.model().signIn(XDWayLoginActivity.this, uname, password, "", "", 0, "");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Guest prefers the guest image and falls back to the guest layout. Google, Facebook and
     * Twitter take their view as is, which may be null; triggerClick checks for null before
     * pressing. Account and phone types leave clickView unchanged.
     */
    private void autoLoginInitClickView(String inType){
        switch (inType) {
            case LOGIN_TYPE_GUEST:
                if (guestLogin != null) {
                    clickView = guestLogin;
                } else if (guestBtnLayoutView != null) {
                    clickView = guestBtnLayoutView;
                }
                break;
            case LOGIN_TYPE_GOOGLE:
                clickView = gglogin;
                break;
            case LOGIN_TYPE_FACEBOOK:
                clickView = fblogin;
                break;
            case LOGIN_TYPE_TWITTER:
                clickView = twitterLogin;
                break;
            case LOGIN_TYPE_TXWY:
            case LOGIN_TYPE_PHONE_NUMBER:
                // 账号与手机登录不使用 clickView
                break;
            default:
                break;
        }
    }
    @Override
    protected void onPause() {
        // Balances the registrations made in onResume; each receiver is checked for null first.
        super.onPause();
        if (mQueueBroadcastReceiver != null) {
            unregisterReceiver(mQueueBroadcastReceiver);
        }
        if (mLocaleChangeReceiver != null) {
            unregisterReceiver(mLocaleChangeReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CometPassport.model().setILoginEventListener(null);
        // the pay page hands no result back: its end tells the stored delegate once that it ended
        if ("thirdPay".equals(getIntent().getStringExtra("type")) && CometOptions.m_payment_delegete != null) {
            CometOptions.m_payment_delegete.onCancel();
            CometOptions.m_payment_delegete = null;
        }
    }
}
