/*
 * Drives account sign-in, guest binding, web portals and startup checks for a host game, keeping
 * nearly all state in SP preferences rather than in the object. setAppInfo must run first:
 * saveInit writes APPID, APPKEY, FUID and DEVICEID, which every request builder reads back, and a
 * worker thread then calls init to fetch update, terms and payment settings. Each sign-in method
 * posts appid, ver, a time in seconds, fuid and device_id plus its own credentials, and hands any
 * JSONObject reply to processSignin through the m_obj singleton. processSignin checks the ret code
 * and an MD5 signature, persists the reply with saveSP, and completes through
 * alertUpdateAfterLogin, loginCallback and loginSuccess, which report to the delegate kept in
 * CometOptions.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.naver.glink.android.sdk.Glink;
import com.passport.SDKInfo;
import com.taptap.sdk.TapTapSdk;
import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is limited to mBaseAct, the two listener fields and the delayed-login flag;
 * session data lives in SP and the sign-in and payment delegates in static CometOptions fields, so
 * every caller shares them.
 */
public class CometPassport {
    private static final String TAG = "SDK CometPassport";
    /**
     * Held for the whole process; request callbacks call processSignin through this field rather
     * than through the receiving instance, so model() must have created it before any reply
     * arrives.
     */
    private static CometPassport m_obj = null;

    /**
     * Within this class it is only read for the version log line in setAppInfo.
     */
    public  static  String SDK_Ver = "2020-11-24 13:00:00";
    /**
     * Creates the instance on the first call and returns that same object afterwards; the public
     * constructor can still make other instances, but their replies are still handled by this one
     * through m_obj.
     */
    public static CometPassport model() {
        if (m_obj != null) {
            return m_obj;
        }
        m_obj = new CometPassport();
        return m_obj;
    }

    /**
     * Startup entry point. The appid and fuid passed in are replaced by the txwysdk_config_appid
     * and txwysdk_config_fuid config values when those are non-empty, so the config file wins over
     * code. saveInit stores the final values before the worker thread starts, because init reads
     * APPID, FUID and DEVICEID back from SP rather than from these arguments.
     */
    public void setAppInfo(final Activity ctx, String appid, String appkey, String fuid) {

        //如果配置文件中填有中台分配appid，使用该appid
        String newAppid = XDHelper.getThirdParty(ctx, "txwysdk_config_appid");
        String smartAppFuid =XDHelper.getThirdParty(ctx, "txwysdk_config_fuid");
        // An empty or missing config entry leaves the argument in place; TextUtils.isEmpty treats
        // null as empty too.
        if(!TextUtils.isEmpty(newAppid)){
            appid = newAppid;
        }
        if(!TextUtils.isEmpty(smartAppFuid)){
            fuid = smartAppFuid;
        }
        //如果是第一次安装游戏，则将当前设备时间保存在本地
        XDHelper.setFirstUsedTime(ctx);

        // A language is chosen only while LANGUAGE is still empty, so a language stored by an
        // earlier run, or set later through CometUtility, is kept on every later launch.
        String language = SP.getString(ctx, Constants.LANGUAGE,"");
        if (TextUtils.isEmpty(language)) {
            //第一次初始化 设置语言判断顺序 1）xml 中设置语言优先 2）系统默认
            LogUtil.d(TAG,"language is empty");
            String xmlLanguage = ConfigInfoUtil.getConfigDefaultLanguage(ctx);
            LogUtil.d(TAG,"xml default language is" + xmlLanguage);
            if(!TextUtils.isEmpty(xmlLanguage)){
                CometUtility.setLanguage(ctx,xmlLanguage);
            } else {
                CometUtility.setLanguage(ctx, CometUtility.defaultLocale);
            }
        }

        // Activity.runOnUiThread runs the task at once when setAppInfo is already on the UI thread
        // and queues it otherwise, so log output may switch on only after some of the log lines
        // below.
        ctx.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
                //初始化日志打印相关
                CometPassport.initLogUtilClip(ctx);
	        }
	    });

        LogUtil.d(TAG,"sdk date:" + SDK_Ver);
        LogUtil.d(TAG,"sdk appid:" + appid);
        // Kept for methods that take no Activity of their own: userControllerGlink, loginCallback
        // and loginSuccess all read mBaseAct.
        mBaseAct = ctx;

        // saveInit also writes FACEBOOK_APP_ID from the string resource; the put just below
        // overwrites it with the facebook_app_id config value, and that later value is what
        // signWithFb sends as fbappid.
        saveInit(ctx, appid, appkey, fuid);
        //存入Facebook appId
        SP.putString(ctx, Constants.FACEBOOK_APP_ID, XDHelper.getThirdParty(ctx,"facebook_app_id"));
        //设置默认值
        SP.putBoolean(ctx, Constants.IS_SIGN,false);
        // IS_SIGN has just been reset to false, so getPassportInfo and getPassportInfoCN return
        // null in this session until loginCallback sets it to true again.
        LogUtil.d(TAG,"IS_SIGN_SET:"+SP.getBoolean(ctx, Constants.IS_SIGN, false));
        // The advertising id lookup blocks on Google Play services, so it runs on a worker thread.
        // The id is fetched only while ADVERTISING_ID is empty, so it is stored once per install;
        // init(ctx) then runs on this same thread after the lookup, whether it succeeded, returned
        // null or threw one of the three caught exceptions.
        new Thread(new Runnable() {
		    @Override
		    public void run() {
		        //必须在子线程中执行
			    try {
                    if(SP.getString(ctx,Constants.ADVERTISING_ID,"").length() ==0){
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext());
                        if(adInfo != null){
                            LogUtil.d(TAG, "adInfo.getId(): " + adInfo.getId());
                            SP.putString(ctx,Constants.ADVERTISING_ID,adInfo.getId());
                        } else {
                            LogUtil.e(TAG, "Warning：AdvertisingIdClient.Info getId is null !!!!!!");
                        }
                    }
			    } catch (IOException e) {
				    e.printStackTrace();
			    } catch (GooglePlayServicesNotAvailableException e) {
				    e.printStackTrace();
			    } catch (GooglePlayServicesRepairableException e) {
				    e.printStackTrace();
			    }
		        init(ctx);
		    }
		}).start();

        // The hash key is only logged here; nothing stores it.
        LogUtil.d(TAG,"Facebook Hash Key:" + CometUtility.getHashKey(ctx));

        // init twitter
        String twitterOrFacebook = XDHelper.getFacebookOrTwitter(ctx, "txwy_login_facebook_or_twitter");
        // Twitter is initialised only when the config value is exactly "twitter";
        // FacebookHelper.onCreate below runs in every case.
        if (TextUtils.equals(twitterOrFacebook, "twitter")) {
            TwitterHelper.getInstance().initialize(ctx);
        }
        FacebookHelper.model().onCreate(ctx);
        // Receives the fuid after the config override above, the same value saveInit stored.
        ThirdParty.startUp(ctx, fuid);

        // Catching Throwable keeps startup going when the Glink setup fails, for example when a
        // non-numeric cafe_id makes Integer.parseInt throw NumberFormatException, or a missing
        // cafe_clientId resource makes getIdentifier return 0 and getString throw
        // Resources.NotFoundException.
        try {
            initCafeSdk(ctx);
        }catch (Throwable t){
            LogUtil.d(TAG,"cafe exception :"+t.toString());

        }

        //用sharedpreferences存储自定义设备id
        CustomDeviceIdHelper.saveCustomDeviceId(ctx);
        LogUtil.d(TAG, "setAppInfo over");

    }

    /**
     * Switches LogUtil output on when the clipboard holds one fixed phrase or the stored APPID
     * equals one of two fixed ids. It only ever sets isOutLog to true; nothing in this class sets
     * it back to false.
     */
    public static void initLogUtilClip(final Activity activity){
        LogUtil.v(TAG,"**--initLogUtilClip()--**");
        // When setAppInfo runs on the UI thread this executes before saveInit, so APPID is the
        // value stored by an earlier launch, which is empty on a first install.
        String strAppID  = SP.getString(activity, Constants.APPID, "");
        String clipMes = Utils.getClipboardContent(activity);
        LogUtil.d(TAG,"clipMes: "+clipMes);

        if(TextUtils.equals(clipMes,"X.D.G Chicken Dinner")  || TextUtils.equals(strAppID,"10000000") || TextUtils.equals(strAppID, "32204") )
        {
            LogUtil.isOutLog = true;
            LogUtil.d(TAG,"输出日志");
        }
    }

    /**
     * Sets up the Glink widget only when the stored LANGUAGE is exactly "kr" and the cafe_id
     * config value is non-empty; otherwise it logs or returns without touching Glink. Client id
     * and secret come from the cafe_clientId and cafe_clientSecret string resources, and the
     * widget starts unless the user turned it off through userControllerGlink.
     */
    public static void initCafeSdk(Activity activity){
        LogUtil.v(TAG,"**--initCafeSdk()--**");

        String language = SP.getString(activity, Constants.LANGUAGE, "");

        LogUtil.d(TAG,"initCafeSdk  language:"+language);

        if(TextUtils.equals(language,"kr")) {

            String cafeId = XDHelper.getThirdParty(activity, "cafe_id");
            if (TextUtils.isEmpty(cafeId)) {
                return;
            } else {
                LogUtil.d(TAG,"initCafeSdk--cafe_id:"+cafeId);
            }

            // A non-numeric cafe_id throws NumberFormatException here; setAppInfo catches it, and
            // none of the Glink calls below have run by then.
            int intCafeId = Integer.parseInt(cafeId);
            Glink.init(activity, activity.getString(getIdentifier(activity,"cafe_clientId","string")), activity.getString(getIdentifier(activity,
                "cafe_clientSecret",
                "string"))
                , intCafeId);
            // 设置是否使用视频录制功能
            Glink.setUseVideoRecord(activity, true);
            // 设置是否使用截屏功能
            Glink.setUseScreenshot(activity, true);

            Glink.showWidgetWhenUnloadSdk(activity,true);

            // Defaults to true, so the widget appears on first use; userControllerGlink flips and
            // persists this flag, and the stored choice is honoured here on the next start.
            Boolean glinkCanShow = SP.getBoolean(activity,Constants.GLINK_CAN_SHOW,true);

            if(glinkCanShow) {
                LogUtil.d(TAG,"cafe 启动");
                Glink.startWidget(activity);
            }

            // Each screenshot tap captures the current activity to a JPEG and gives Glink its
            // path; when screenshot could not create the file, the path handed over is an empty
            // string.
            Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
                @Override
                public void onScreenshotClick() {
                    String fileName = CometPassport.screenshot(activity);
                    Glink.startImageWrite(activity, fileName);
                }
            });
            // Glink reports the recording path, which is passed straight back for the video post.
            Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
                @Override
                public void onRecordFinished(String s) {
                    Glink.startVideoWrite(activity, s);
                }
            });
        } else {
            LogUtil.d(TAG,"--initCafeSdk()-- not kr,return!");
        }

    }

    /**
     * Toggles the widget and persists the new state: a stored true, also the default, stops it and
     * stores false; a stored false starts it and stores true. It uses mBaseAct, so setAppInfo or
     * showSignIn must have run first.
     */
    public  void userControllerGlink(){
        LogUtil.d(TAG,"userControllerGlink");
        Boolean glinkCanShow = SP.getBoolean(mBaseAct,Constants.GLINK_CAN_SHOW,true);
        if(glinkCanShow){
            Glink.stopWidget(mBaseAct);
            LogUtil.d(TAG,"userControllerGlink--->stop");
            SP.putBoolean(mBaseAct,Constants.GLINK_CAN_SHOW,false);
        }
        else{
            Glink.startWidget(mBaseAct);
            LogUtil.d(TAG,"userControllerGlink--->start");
            SP.putBoolean(mBaseAct,Constants.GLINK_CAN_SHOW,true);
        }
    }

    /**
     * Renders the activity's root view through the view drawing cache and writes it at JPEG
     * quality 100, the top of Bitmap.compress's 0 to 100 range, into the app's files directory as
     * screenshot<millis>.jpeg. The cache is disabled again afterwards so later frames are not
     * cached.
     */
    private static String screenshot(Activity activity) {
        // 获取根视图
        // android.R.id.content 代表activity的根视图
        View screenView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        // 设置允许screenView创建缓存
        screenView.setDrawingCacheEnabled(true);
        // 创建缓存
        screenView.buildDrawingCache(true);
        // 获取创建的缓存
        Bitmap bitmap = screenView.getDrawingCache(true);
        // 将缓存的屏幕截图以创建时间为名存储到apps的files目录下
        String filename = "screenshot" + System.currentTimeMillis() + ".jpeg";
        // Stays empty when creating the file throws, and that empty string is what the Glink
        // listener then receives.
        String path = "";
        try {
            // 在apps的files目录下创建文件
            File file = new File(activity.getFilesDir(), filename);
            file.createNewFile();
            path = file.getPath();
            // 将bitmap内容写入到文件中
            OutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            LogUtil.d(TAG, "发生错误：");
            e.printStackTrace();
        }
        // 关闭根视图的缓存
        screenView.setDrawingCacheEnabled(false);
        // 返回文件的path，用于Glink.startImageWrite(activity,path)
        return path;
    }


    /**
     * Reports a still-valid session at once, otherwise opens XDWayLoginActivity. The fast path
     * needs no pending terms, a stored SID and a TIMESTAMP, the request second saveSP wrote, at
     * most 84600 seconds old: with TIMESTAMP 1000, a current second of 85000 gives 84000 and signs
     * in without a request, while 85601 gives 84601 and opens the login page. A missing TIMESTAMP
     * counts as 100.
     */
    public void showSignIn(Activity ctx,SDKTxwyPassport.SignInDelegete m_signin_delegete,boolean reviewMode){
        mBaseAct = ctx;
        final String sid       = SP.getString(ctx, Constants.SID, "");
        String loginMsg        = SP.getString(ctx, Constants.LOGIN_MSG, "");
        // Stored statically so loginCallback can notify it later, after any of the sign-in
        // requests finishes.
        CometOptions.m_signin_delegete = m_signin_delegete;
        LogUtil.d(TAG,"sdk IS_SIGN_SHOW:"+SP.getBoolean(ctx, Constants.IS_SIGN, false));
        //如果登录过，直接回调登录成功
        if(!Utils.isNeedTerms(ctx) && !TextUtils.isEmpty(sid) && System.currentTimeMillis() / 1000
                - SP.getLong(ctx, Constants.TIMESTAMP, 100) <= 84600) {
            // 伪自动登陆状态
            XDHelper.showToast(ctx, loginMsg);
            //通知CP登陆成功
            CometPassport.model().loginCallback(ctx);
        } else {
            // new Handler() binds to the calling thread's Looper, so on the delayed path
            // showSignIn must run on a thread that has one, normally the UI thread.
            if(Utils.isNeedDelayed(ctx)){
                LogUtil.d(TAG,"延时登录页面3秒");
                // The flag stops repeated calls during the 3000 ms wait from queueing a second
                // launch; the runnable clears it just before opening the page.
                if(!isDelayedOpenLoginView){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            isDelayedOpenLoginView = false;
                            // init sets requesting_init to true after posting its request; it is
                            // cleared here when the delayed page opens.
                            SP.putBoolean(ctx,"requesting_init",false);
                            //延时3秒再跳转登录页
                            Intent intent = new Intent(ctx, XDWayLoginActivity.class);
                            intent.putExtra("autologin", "true");
                            intent.putExtra("reviewMode", reviewMode);
                            // The outcome comes back through the calling activity's
                            // onActivityResult with request code 1, the same code the immediate
                            // path uses.
                            ctx.startActivityForResult(intent,1);

                        }
                    }, 3000);
                    isDelayedOpenLoginView = true;
                } else{
                    LogUtil.d(TAG,"延时跳转等待中....");
                }

            } else {
                LogUtil.d(TAG, "跳转登录页面");
                // 转入登陆页面
                Intent intent = new Intent(ctx, XDWayLoginActivity.class);
                intent.putExtra("autologin", "true");
                intent.putExtra("reviewMode", reviewMode);
                ctx.startActivityForResult(intent,1);
            }

        }
    }
    /**
     * Posts a token to the speciallogin path and sends any JSON reply through processSignin with
     * an empty inType, so saveSP stores an empty INTYPE and an 8898 reply matches no case in
     * autoSigninAgain. No loading dialog is shown on this path.
     */
    public void testTokenSignin(final Activity ctx, String token){
        LogUtil.d(TAG,"testTokenSignin");
        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        long time = System.currentTimeMillis() / 1000;

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", time);
        postParams.put("token", CometUtility.urlencode(token));
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("binding", "1");

        HttpUrlConnectioHelper.doPostQueue(ctx, String.format(Locale.CHINESE, "https://%s/%s/speciallogin", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {

                // Replies that are null or not a JSONObject are dropped without any message.
                if(response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, time, "", "");
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithGuest Exception e: " + e.toString());
                showNetworkFailTip(ctx);
            }
        }, postParams, "");

    }

    /**
     * Re-authenticates a stored uid and token. inType is the original sign-in way; it reaches
     * processSignin, where an 8898 reply uses it to choose how autoSigninAgain retries.
     */
    public void autoSignin(Activity ctx, String inType, int uid, String token) {
        LogUtil.d(TAG,"autoSignin");
        // showDialog returns null when ctx is finishing; dismissDialog accepts that null.
        Dialog mDialog = showDialog(ctx);

        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        long time = System.currentTimeMillis() / 1000;

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", time);
        postParams.put("uid", uid);
        postParams.put("token", CometUtility.urlencode(token));
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("binding", 1);

        HttpUrlConnectioHelper.doPostQueue(ctx, String.format(Locale.CHINESE, "https://%s/%s/auth", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, time, inType, "");
                }
                dismissDialog(ctx,mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithGuest Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParams, "");

    }

    //自动登录失败后按登录方式重新登录
    public void autoSigninAgain(Activity ctx, String inType){
        // Retries by the way the user first signed in, using the same strings saveSP stores as
        // INTYPE. A null inType throws NullPointerException in the String switch; unknown values
        // fall to default and do nothing.
        switch (inType){
            case "guest":
                CometPassport.model().signWithGuest(ctx,"","1");
                break;
            case "google":
                GoogleHelper.getUsername(ctx);
                break;
            case "facebook":
                FacebookHelper.islogin = true;
                FacebookHelper.model().doLogin(ctx);
                break;
            case "twitter":
                TwitterHelper.getInstance().login(ctx);
                break;
            case "txwy":
                if (CometUtility.verifyPassword(ctx)) {
                    String uname = SP.getString(ctx, Constants.LOGIN_UNAME, "");
                    String password = SP.getString(ctx, Constants.LOGIN_PASSWORD_TEXT, "");
                    // Stored values shorter than 32 characters, the length of an MD5 hex digest,
                    // are taken as typed input and become md5(appid + password): "abc123" is sent
                    // as the digest of the appid followed by abc123, while a 32-character value is
                    // sent as it is. A missing APPID ends the retry without a message.
                    if (!TextUtils.isEmpty(password) &&  password.length() < 32) {//加密过则不经过加密算法
                        String appid = SP.getString(ctx, Constants.APPID,"");
                        if (TextUtils.isEmpty(appid)) {
                            return;
                        }
                        password = CometUtility.md5(appid+password);
                    }
                    if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(password)) {
                        // Sent with autologin "1" and empty twitter and captcha values; signIn
                        // does not read captcha_aid.
                        CometPassport.model().signIn(ctx, uname, password,"","",0,"1");
                    }
                }
                break;
            case "phonenumber":
                // The phone number page needs a FragmentActivity; with any other Activity this
                // case does nothing.
                if (ctx instanceof FragmentActivity) {
                    CometUtility.openPhoneNumberHtml((FragmentActivity)ctx);
                }
                break;
            default:
                break;
        }
    }

    public void signIn(final Activity ctx, String email, String password,String twitter,String captcha_token,int captcha_aid,String autologin) {
        LogUtil.d(TAG,"signIn");
        // Created even when it is not shown; dismissDialog checks isShowing, so an unshown dialog
        // is simply left alone.
        Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx,"MSG_LOADING","string")));
        if(email.indexOf("@") != 0) {
            mDialog.show();
        }
        //记录用户输入密码原值
        SP.putString(ctx,Constants.LOGIN_PASSWORD_TEXT,password);

        // The raw password stored just above under LOGIN_PASSWORD_TEXT is what autoSigninAgain
        // later reads for a "txwy" retry, and clearSP removes it. The wegames branch runs only on
        // that platform and only for names without a leading '@'.
        boolean isWegames = ThirdParty.isPlatform(ctx, "wegames");
        if(isWegames && email.indexOf("@")!=0){
            LogUtil.d(TAG,"signIn with wegame");
            signWithWegames(ctx, email, password, mDialog);
        } else {
            LogUtil.d(TAG,"signIn with txwy");

            String appid = SP.getString(ctx, Constants.APPID, "");
            String fuid = SP.getString(ctx, Constants.FUID, "");
            String device_id = SP.getString(ctx, Constants.DEVICEID, "");
            long time = System.currentTimeMillis() / 1000;
            // Empty unless Firebase messaging is switched on in config.
            String firebaseToken = getFirebaseToken(ctx);
            Map<String, Object> postParams = new HashMap<>();
            postParams.put("appid", CometUtility.urlencode(appid));
            postParams.put("ver", CometOptions.version);
            postParams.put("time", time);
            postParams.put("username", CometUtility.urlencode(email.indexOf("@") == 0 ? email.substring(1, email.length()) : email));
            postParams.put("password", CometUtility.urlencode(password));
            postParams.put("fuid", CometUtility.urlencode(fuid));
            postParams.put("device_id", CometUtility.urlencode(device_id));
            postParams.put("binding", 1);
            postParams.put("autologin", CometUtility.urlencode(autologin));
            postParams.put("device_token",CometUtility.urlencode(firebaseToken));

            // captcha_token must not be null because isEmpty is called on it; callers pass "" when
            // there is no captcha. Unlike the other fields it is added without urlencode.
            if (!captcha_token.isEmpty()) {
                postParams.put("captcha", captcha_token);
            }

            HttpUrlConnectioHelper.doPostQueue(ctx, String.format(Locale.CHINESE, "https://%s/%s/signin", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
                @Override
                public void onFinish(Object response) {

                    if(response != null && response instanceof JSONObject) {
                        // A successful reply is saved with inType "txwy", so saveSP also stores
                        // LOGIN_UNAME, LAST_LOGIN_NAME and a LOGIN_PASSWORD value derived from the
                        // sid.
                        m_obj.processSignin(ctx, (JSONObject) response, time, "txwy", "");
                    }
                    dismissDialog(ctx,mDialog);
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.e(TAG, "signIn-txwy Exception e: " + e.toString());
                    showNetworkFailTip(ctx);
                    dismissDialog(ctx, mDialog);
                }
            }, postParams, "");

        }
    }

    /**
     * Signs in with a phone number and verification code; the reply is processed as "phonenumber",
     * so saveSP also stores the reply's phone field as PHONENUMBER.
     */
    public void signInWithPhoneNumber(Activity ctx, String num,String code){
        Dialog mDialog = showDialog(ctx);
        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        long time = System.currentTimeMillis() / 1000;

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", time);
        postParams.put("num", CometUtility.urlencode(num));
        postParams.put("code", CometUtility.urlencode(code));
        postParams.put("fuid", CometUtility.urlencode(fuid));

        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("binding", 1);

        HttpUrlConnectioHelper.doPostQueue(ctx, String.format(Locale.CHINESE, "https://%s/%s/phonelogin", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, time, "phonenumber", "");
                }
                dismissDialog(ctx,mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signInWithPhoneNumber Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParams, "");

    }

    /**
     * Signs in with an external openid and username through doPost on the api2/xindong path
     * instead of the configurable api path. The openid travels as extra, so saveSP stores it as
     * XD_OPENID and takes LOGIN_UNAME and LAST_LOGIN_NAME from the reply's xd_uname.
     */
    public void xinDong(final Activity ctx, String openid, String username) {
        Dialog mDialog = showDialog(ctx);

        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        long time = System.currentTimeMillis() / 1000;

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", time);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("uid", "");
        postParams.put("openid", CometUtility.urlencode(openid));
        postParams.put("username", CometUtility.urlencode(username));
        postParams.put("binding", 1);
        HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://%s/api2/xindong?", CometOptions.getHost(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {

                if(response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, time, "xindong", openid);
                }
                dismissDialog(ctx,mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signInWithPhoneNumber Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParams, "");
    }

    // 注册
    public void registSubmit(final Activity ctx, String email, String password,String twitter,String captcha_token) {
        // Registration. The '@' prefix works as in signIn for the dialog and the sent username,
        // but the wegames check below ignores it. A successful reply goes through processSignin as
        // "txwy", so registering also signs the user in.
        Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx,"MSG_LOADING","string")));
        if(email.indexOf("@") != 0){
            mDialog.show();
        }

        boolean isWegames = ThirdParty.isPlatform(ctx, "wegames");
        if(isWegames){
            LogUtil.d(TAG,"registSubmit -- wegame");
            registWegames(ctx,email,password,mDialog);
        } else {
            LogUtil.d(TAG,"registSubmit -- txwy");
            String appid = SP.getString(ctx, Constants.APPID, "");
            String fuid = SP.getString(ctx, Constants.FUID, "");
            String device_id = SP.getString(ctx, Constants.DEVICEID, "");
            long time = System.currentTimeMillis() / 1000;

            Map<String, Object> postParams = new HashMap<>();
            postParams.put("appid", CometUtility.urlencode(appid));
            postParams.put("ver", CometOptions.version);
            postParams.put("time", time);
            postParams.put("username", CometUtility.urlencode(email.indexOf("@") == 0 ? email.substring(1, email.length()) : email));
            postParams.put("password", CometUtility.urlencode(password));
            postParams.put("fuid", CometUtility.urlencode(fuid));
            postParams.put("device_id", CometUtility.urlencode(device_id));
            postParams.put("binding", 1);

            if (!captcha_token.isEmpty()) {
                postParams.put("captcha", captcha_token);
            }
            HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://%s/%s/reg", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
                @Override
                public void onFinish(Object response) {
                    if(response != null && response instanceof JSONObject) {
                        m_obj.processSignin(ctx, (JSONObject) response, time, "txwy", "");
                    }
                    dismissDialog(ctx,mDialog);
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.e(TAG, "registSubmit-txwy--onError-> Exception e: " + e.toString());
                    showNetworkFailTip(ctx);
                    dismissDialog(ctx, mDialog);
                }
            },postParams, "");
        }

    }

    /**
     * Registers on the wegames API. On status 1 parseWegamesRegistered starts signWithWegames with
     * a null dialog, so the login creates and shows its own dialog while this one is dismissed
     * right after the parse.
     */
    private void  registWegames(Activity ctx, String username, String pwd, final Dialog mDialog){
        LogUtil.d(TAG,"CometPassport-->registWegames");
        long curTimeSeconds = System.currentTimeMillis() / 1000;

        // The password is URL-encoded and then hashed; signWithWegames forwards its password
        // argument unchanged, so this digest is what the follow-up login sends as wg_password.
        final String psw = CometUtility.md5(CometUtility.urlencode(pwd));

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("wg_game_code", CometOptions.getWegamesGameCode(ctx));
        parameters.put("wg_method", "user.register");
        parameters.put("wg_password", psw);
        parameters.put("wg_time", curTimeSeconds);
        parameters.put("wg_username", CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1, username.length()) : username));
        HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://api.wegames.com.tw/api/"),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    m_obj.parseWegamesRegistered(ctx, (JSONObject) response, psw);
                }
                dismissDialog(ctx,mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "registWegames-wegames--onError-> Exception e: " + e.toString());
                dismissDialog(ctx, mDialog);
            }
        }, parameters, HttpUrlConnectioHelper.TYPE_WEGAMES);
    }

    /**
     * Logs in on the wegames API. status 1 passes the returned platform_uid to wegamesPassport
     * together with the still-open dialog, so one spinner covers both requests; status 0 shows the
     * server message and closes it. A null mDialog is replaced by a new one that is shown at once.
     */
    public void signWithWegames(final Activity ctx, final String username, final String password, Dialog mDialog){
        LogUtil.d(TAG,"CometPassport-->signWithWegames");
        if (mDialog == null) {
            mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx,"MSG_LOADING","string")));
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        long curTimeSeconds = System.currentTimeMillis() / 1000;
        Map<String, Object> parameters = new HashMap<>();

        parameters.put("wg_game_code", CometOptions.getWegamesGameCode(ctx));
        parameters.put("wg_method", "user.login");
        parameters.put("wg_password", password);
        parameters.put("wg_time", curTimeSeconds);
        parameters.put("wg_username", username);
        // Final copy so the anonymous listener can capture the dialog chosen above.
        final Dialog finalMDialog = mDialog;
        HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://api.wegames.com.tw/api/"),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    JSONObject jsonObjectData = (JSONObject) response;
                    try {
                        int status = (int) jsonObjectData.get("status");
                        String msg = jsonObjectData.get("msg").toString();
                        if (status == 1) {
                            JSONObject data = jsonObjectData.getJSONObject("data");
                            String platform_uid = data.get("platform_uid").toString();
                            data.get("existThisGame").toString();
                            CometPassport.this.wegamesPassport(ctx, platform_uid, username, "", finalMDialog);
                        }
                        if (status == 0) {
                            LogUtil.d(TAG,"parseWegamesSign --errcode:"+(jsonObjectData.getInt("errcode")));
                            XDHelper.showToast(ctx,  msg);
                            dismissDialog(ctx,finalMDialog);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog(ctx,finalMDialog);
                    }
                } else {
                    dismissDialog(ctx,finalMDialog);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.d(TAG,"signWithWegames Exception :"+e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, finalMDialog);
            }

        }, parameters, HttpUrlConnectioHelper.TYPE_WEGAMES);
    }


    //用wegames的platform_uid（作为openid）登录通行证
    public void wegamesPassport(Activity ctx, String openid, String uname, String type, Dialog mDialog){
        // Second step of every wegames login: posts the platform_uid as openid to the api2/wegames
        // path. The username is empty for third-party logins and type names their source. The
        // reply is processed as "wegames", which makes saveSP store LAST_LOGIN_NAME from
        // platform_uname.
        LogUtil.d(TAG,"CometPassport-->wegamesPassport");
        if (mDialog == null) {
            mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx,"MSG_LOADING","string")));

        }
        Dialog finalMDialog = mDialog;
        if(!finalMDialog.isShowing())
        {
            finalMDialog.show();
        }

        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        long time = System.currentTimeMillis() / 1000;

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", time);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("uid", "");
        //openid字段指wegame中的platform_uid
        postParams.put("openid", CometUtility.urlencode(openid));
        //wegame第三方登录时用户名为空
        postParams.put("username", CometUtility.urlencode(uname));
        postParams.put("binding", 1);
        postParams.put("type", CometUtility.urlencode(type));//type用于wegames内的第三方处理
        HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://%s/api2/wegames?", CometOptions.getHost(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, time, "wegames", openid);
                }
                dismissDialog(ctx,finalMDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "wegamesPassport--onError-> Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, finalMDialog);
            }
        }, postParams, "");
    }


    /**
     * wegames第三方（facebook/google）登录，取得platform_uid后登录通行证
     * */
    public void wegameThirdPassport(Activity ctx, String type){
        // For "facebook" the stored token-for-business and FACEBOOK_ID are sent, for "google" the
        // stored EMAIL and GOOGLE_OPENID; any other type sends empty ids. signWithGoogle's email
        // argument is therefore not used on this path, only what EMAIL already holds.
        Dialog dialog = showDialog(ctx);
        LogUtil.d(TAG,"CometPassport-->wegameThirdPassport");
        long curTimeSeconds = System.currentTimeMillis() / 1000;


        String uniqueId = "";
        String openId = "";
        if(TextUtils.equals(type,"facebook")){
            uniqueId = SP.getString(ctx,Constants.FACEBOOK_TOKEN_FOR_BUSINESS,"");
            openId = SP.getString(ctx, Constants.FACEBOOK_ID, "");
        }
        if(TextUtils.equals(type,"google")) {
            uniqueId = SP.getString(ctx,Constants.EMAIL,"");
            openId = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
        }

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("wg_game_code", CometOptions.getWegamesGameCode(ctx));
        parameters.put("wg_method", "user.third");
        parameters.put("wg_open_id",openId);
        parameters.put("wg_source",type);
        parameters.put("wg_time", curTimeSeconds);
        parameters.put("wg_unique_id", uniqueId);
        parameters.put("wg_version",1);


        HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://api.wegames.com.tw/api/"),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    JSONObject jsonObjectData = (JSONObject) response;
                    try {
                        int status = jsonObjectData.getInt("status");
                        if (status == 1) {
                            //解析data字段
                            String platform_uid = jsonObjectData.getJSONObject("data").get("platform_uid").toString();
                            //用户名用的是""，openid用的是platform_uid
                            CometPassport.this.wegamesPassport(ctx, platform_uid, "", type,dialog);
                        }
                        if (status == 0) {
                            LogUtil.d(TAG,"parseWegamesSign --errcode:"+(jsonObjectData.getInt("errcode")));
                            XDHelper.showToast(ctx,  jsonObjectData.get("msg").toString());
                            dismissDialog(ctx,dialog);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog(ctx,dialog);
                    }
                } else {
                    dismissDialog(ctx,dialog);
                }
            }

            @Override
            public void onError(Exception e) {
                showNetworkFailTip(ctx);
                dismissDialog(ctx, dialog);
            }

        }, parameters, HttpUrlConnectioHelper.TYPE_WEGAMES);

    }


    // 游客注册/登录
    public void signWithGuest(Activity ctx,String captcha_token,String autologin) {
        // Guest sign-in. The stored UID is sent, 0 when none is stored, along with autologin and
        // the Firebase device token. processSignin marks guest replies whose ret is empty with
        // IS_ALERT_GUEST_LOGIN.
        Dialog mDialog = showDialog(ctx);
        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");
        String firebaseToken = getFirebaseToken(ctx);
        long time = System.currentTimeMillis() / 1000;
        int  uid  = SP.getInt(ctx,Constants.UID,0);

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", time);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("uid", uid);
        postParams.put("autologin", CometUtility.urlencode(autologin));
        postParams.put("device_token",CometUtility.urlencode(firebaseToken));

        if (!captcha_token.isEmpty()) {
            postParams.put("captcha", captcha_token);
        }
        // Logs every parameter, device token included, whenever LogUtil output is on.
        LogUtil.d(TAG,"signWithGuest:PostParms : " + postParams.toString());

        HttpUrlConnectioHelper.doPostQueue(ctx, String.format(Locale.CHINESE, "https://%s/%s/guest", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                LogUtil.d(TAG, "signWithGuest--onFinish : " + response);
                if(response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, time, "guest", "");
                }
                dismissDialog(ctx,mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithGuest Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParams, "");
    }

    //设备ID登陆
    public void signWithDevice(Activity ctx) {
        // Device sign-in through doPost on the api2/device path with type "txwy"; the reply is
        // saved as a txwy login, so saveSP fills LOGIN_UNAME when the reply carries a username.
        Dialog mDialog = showDialog(ctx);
        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        long time = System.currentTimeMillis() / 1000;
        int uid  = SP.getInt(ctx,Constants.UID,0);

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", time);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("uid", uid);
        postParams.put("type", CometUtility.urlencode("txwy"));

        HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://%s/api2/device", CometOptions.getHost(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, time, "txwy", "");
                }
                dismissDialog(ctx,mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithDevice Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParams, "");
    }

    // 使用Google登录
    public void signWithGoogle(Activity ctx, String email) {
        // On the wegames platform this hands off to wegameThirdPassport and returns. Otherwise it
        // sends the stored GOOGLE_OPENID and GOOGLE_ID_TOKEN with the given email and the stored
        // LOGIN_TYPE as isguest. No dialog is shown; the email travels as extra, so saveSP stores
        // it as EMAIL.
        LogUtil.d(TAG,"signWithGoogle");
        boolean isWegames = ThirdParty.isPlatform(ctx, "wegames");
        if(isWegames){
            wegameThirdPassport(ctx,"google");
            return;
        }
        String openid = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        String isguest  = SP.getString(ctx,Constants.LOGIN_TYPE,"");
        String firebaseToken = getFirebaseToken(ctx);
        String idToken = SP.getString(ctx,Constants.GOOGLE_ID_TOKEN,"");
        long time = System.currentTimeMillis() / 1000;

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("id", CometUtility.urlencode(openid));
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", time);
        postParams.put("email", CometUtility.urlencode(email));
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("binding", 1);
        postParams.put("isguest",CometUtility.urlencode(isguest));
        postParams.put("device_token",CometUtility.urlencode(firebaseToken));
        postParams.put("idToken",CometUtility.urlencode(idToken));

        // GoogleHelper.getGoogleApi supplies the format pattern, which receives the host and api
        // path; String.format ignores surplus arguments but throws MissingFormatArgumentException
        // if the pattern has more than two specifiers.
        HttpUrlConnectioHelper.doPostQueue(ctx, String.format(Locale.CHINESE, GoogleHelper.getGoogleApi(ctx), CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, time, "google", email);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithGoogle Exception e: " + e.toString());
                showNetworkFailTip(ctx);
            }
        }, postParams, "");
    }

    // 使用twitter登录
    public void signWithTwitter(Activity ctx, String twitter) {
        // Twitter sign-in with the given id and no dialog. The id travels as extra, so saveSP
        // stores it as TWITTER_ID.
        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        String firebaseToken = getFirebaseToken(ctx);
        long time = System.currentTimeMillis() / 1000;

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("id", CometUtility.urlencode(twitter));
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", time);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("binding", 1);
        postParams.put("device_token",CometUtility.urlencode(firebaseToken));

        HttpUrlConnectioHelper.doPostQueue(ctx, String.format(Locale.CHINESE, "https://%s/%s/twitter?", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, time, "twitter", twitter);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithTwitter Exception e: " + e.toString());
                showNetworkFailTip(ctx);
            }
        }, postParams, "");
    }

    // 使用FB登录
    public void signWithFb(Activity ctx, String id, String token) {
        /**增加wegames登陆渠道**/
        boolean isWegames = ThirdParty.isPlatform(ctx, "wegames");
        // On the wegames platform the stored Facebook ids go through wegameThirdPassport, and the
        // id and token given here are not used.
        if(isWegames){
            model().wegameThirdPassport(ctx,"facebook");
            return;
        }
        String appid = SP.getString(ctx, Constants.APPID, "");
        // Holds the value setAppInfo stored: the config entry written after saveInit's resource
        // value.
        String fb_appid = SP.getString(ctx,Constants.FACEBOOK_APP_ID,"");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        String firebaseToken = getFirebaseToken(ctx);
        long time = System.currentTimeMillis() / 1000;

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", time);
        postParams.put("fbid", CometUtility.urlencode(id));
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("binding", 1);
        postParams.put("accesstoken", CometUtility.urlencode(token));
        postParams.put("fbappid",CometUtility.urlencode(fb_appid));
        postParams.put("device_token",CometUtility.urlencode(firebaseToken));

        HttpUrlConnectioHelper.doPostQueue(ctx, String.format(Locale.CHINESE, "https://%s/%s/fb", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    // The Facebook id travels as extra, which saveSP stores as FACEBOOK_ID.
                    m_obj.processSignin(ctx, (JSONObject) response, time, "facebook", id);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithFb Exception e: " + e.toString());
                showNetworkFailTip(ctx);
            }
        }, postParams, "");
    }

    // 三方支付
    public void thirdPay(FragmentActivity ctx, String svrId, Integer gold, Double money, String mark, Integer level,SDKTxwyPassport.PaymentListener mListener) {
        // Opens the web top-up page in the SDK web view; gold and money are not part of the URL.
        // The listener is stored statically in CometOptions for the payment result.
        String appid = SP.getString(ctx, Constants.APPID, "");
        String lang = SP.getString(ctx, Constants.LANGUAGE, "");
        int uid = SP.getInt(ctx, Constants.UID, 0);
        String uname = SP.getString(ctx, Constants.USERNAME, "");
        String token = SP.getString(ctx, Constants.TOKEN, "");

        CometOptions.m_payment_delegete = mListener;

        // level and uid use %d, and a null level Integer is formatted as the text null. Text
        // fields go through urlencode, and the login token is carried in the query.
        String m_thirdpay_url = String.format(Locale.CHINESE, "https://%s/charge.ashx?t=%s&s=%s&mark=%s&level=%d&l=%s&username=%s&passportid=%d&source=sdk&token=%s", CometOptions.getThirdPayHost(ctx),
                CometUtility.urlencode(appid),
                CometUtility.urlencode(svrId),
                CometUtility.urlencode(mark),
                level,
                CometUtility.urlencode(lang),
                CometUtility.urlencode(uname),
                uid,
                CometUtility.urlencode(token));

        Bundle b = new Bundle();
        b.putString("url", m_thirdpay_url);
        CometUtility.webView(ctx, b);

    }

    /**
     * Starts binding the current guest account. "facebook" first asks FacebookHelper.me and binds
     * only when that reports a logged-in user; "google" and "twitter" hand off to their helpers.
     * Other values do nothing, and a null type throws NullPointerException at the first equals.
     */
    public static void guestbinding(Activity ctx,String type) {
        LogUtil.d(TAG,"sdk:guestbinding"+type);
        if(type.equals("google")){
            GoogleHelper.getEmail(ctx);
        } else if(type.equals("facebook")){
            FacebookHelper.model().me(ctx, new FacebookHelper.FacebookInviteListener() {
                @Override
                public void onFinish(boolean isLoggedIn) {
                    if (isLoggedIn) {
                        CometPassport.model().guestbindingwithFB(ctx);
                    }
                }
            });
        }
        if (type.equals("twitter")){
            TwitterHelper.getInstance().bindTwitter(ctx);
        }
    }

    /**
     * Binds the current UID to the stored Google openid and id token, with device_id taken from
     * DeviceHelper instead of SP. The reply only shows its msg; nothing is written to SP, so
     * IS_GUEST_LOGIN keeps its value until the next sign-in reply.
     */
    public void guestbindingwithGoogle(Activity ctx, String email) {
        String appid = SP.getString(ctx, Constants.APPID, "");
        String googleId = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
        String idToken = SP.getString(ctx, Constants.GOOGLE_ID_TOKEN, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        int uid = SP.getInt(ctx, Constants.UID, 0);
        int ver = CometOptions.version;
        long timestamp = System.currentTimeMillis() / 1000;
        String device_id = DeviceHelper.getDeviceID(ctx);

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", ver);
        postParams.put("time", timestamp);
        postParams.put("openid", "" + CometUtility.urlencode(googleId));
        postParams.put("uid", uid);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("email", CometUtility.urlencode(email));
        postParams.put("idToken",CometUtility.urlencode(idToken));
        HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://%s/%s/guestbindgoogle2", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    try {
                        String msg = ((JSONObject) response).getString("msg");
                        XDHelper.showToast(ctx, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "guestbindingwithGoogle Exception e: " + e.toString());
            }
        }, postParams, "");
    }

    // 游客绑定twitter方法
    public void guestbindingwithTwitter(Activity ctx, String twitter) {
        // Sends the twitter id as openid to the bindtwitter path for the current UID; the reply
        // only shows its msg, and errors are only logged.
        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        int uid = SP.getInt(ctx, Constants.UID, 0);
        int ver = CometOptions.version;
        long timestamp = System.currentTimeMillis() / 1000;
        String device_id = DeviceHelper.getDeviceID(ctx);

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", ver);
        postParams.put("time", timestamp);
        postParams.put("openid", "" + CometUtility.urlencode(twitter));
        postParams.put("uid", uid);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));

        HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://%s/%s/bindtwitter", CometOptions.getHost(ctx), CometOptions.getApi(ctx)) ,new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    try {
                        String msg = ((JSONObject) response).getString("msg");
                        XDHelper.showToast(ctx, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "guestbindingwithTwitter Exception e: " + e.toString());
            }
        }, postParams, "");
    }

    // 游客绑定facebook方法
    public void guestbindingwithFB(Activity ctx) {
        // Binds using the stored FACEBOOK_ID under the key fid; the reply is shown as a toast and
        // nothing is saved.
        String appid = SP.getString(ctx, Constants.APPID, "");
        String openid = SP.getString(ctx, Constants.FACEBOOK_ID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        int uid = SP.getInt(ctx, Constants.UID, 0);
        int ver = CometOptions.version;
        long timestamp = System.currentTimeMillis() / 1000;
        String device_id = DeviceHelper.getDeviceID(ctx);

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", ver);
        postParams.put("time", timestamp);
        postParams.put("fid", "" + CometUtility.urlencode(openid));
        postParams.put("uid", uid);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://%s/%s/guestbinding", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    try {
                        String msg = ((JSONObject) response).getString("msg");
                        XDHelper.showToast(ctx, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "guestbindingwithFB Exception e: " + e.toString());
            }
        }, postParams, "");
    }

    // 客服中心
    public void bugReport(final FragmentActivity ctx, String svrId, String nickname,String verSign) {
        // Opens the service centre web page. SERVER_ID is stored first so it persists after this
        // call.
        SP.putString(ctx, Constants.SERVER_ID, svrId);
        final long curSec = System.currentTimeMillis() / 1000;
        final String appid = SP.getString(ctx, Constants.APPID, "");
        // The stored UID as text, "0" when none is stored.
        final String uid = SP.getInt(ctx, Constants.UID, 0) + "";
        final String uname = SP.getString(ctx, Constants.USERNAME, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String sLang = SP.getString(ctx,Constants.LANGUAGE,"");
        final String xdUname = SP.getString(ctx, Constants.XD_UNAME, "");
        final String xdUid = SP.getInt(ctx, Constants.XD_UID, 0) + "";
        final String platform_uid = SP.getString(ctx,Constants.WEGAMES_PLATFORM_UID,"");
        final String platform_uname = SP.getString(ctx, Constants.WEGAMES_PLATFORM_USERNAME,"");
        final String token = SP.getString(ctx,Constants.TOKEN,"");
        final String appVer = String.format(Locale.CHINESE, "%s", CometUtility.getVersion(ctx));
        final String appVerCode = String.format(Locale.CHINESE, "%s", CometUtility.getVersionCode(ctx));
        // Signed by CometUtility.getBugReportSig over server id, nickname, time, appid, uid and
        // uname, the same values placed in the query below.
        final String sig = CometUtility.getBugReportSig(ctx, svrId, nickname, curSec, appid, uid, uname);

        // 获取设备参数
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width and height joined by an underscore: a 1080 by 1920 screen gives 1080_1920.
        String screen_size = String.format(Locale.CHINESE, "%d_%d", dm.widthPixels, dm.heightPixels);
        String model = Build.MODEL;
        String os = Build.VERSION.RELEASE;
        String code = Build.VERSION.CODENAME;
        String os_ver = String.format(Locale.CHINESE, "%s %s(%s)", model, os, code);
        String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(minfo);
        int memory = 0; // 暂时不获取
        String deviceID = DeviceHelper.getDeviceID(ctx);
        String mess = "";
        try {

            // Device details are joined as key=value pairs separated by '|' and URL-encoded here;
            // the result passes through CometUtility.urlencode again as the i parameter below. mem
            // is always 0.
            mess = URLEncoder.encode(String.format(Locale.CHINESE, "system=ANDROID|fbl=%s|" +
                                                           "deviceID=%s|fuid=%s|os=%s|" +
                                                           "cpu=%s|mem=%s|ver=%s",
                                                   screen_size, deviceID, fuid, os_ver,
                                                   cpu, memory, verSign), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String m_info = mess;
        // The URL is assembled and handed to CometUtility.webView on a new thread; every value it
        // uses was read on the calling thread before the thread starts.
        new Thread(){
            @Override
            public void run() {
                // xd_uname, xd_uid and the platform fields come from earlier sign-in or init
                // replies; empty strings or "0" are sent when they were never stored.
                String url = String.format(Locale.CHINESE, "https://%s/?appid=%s&" +
                                                   "s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&" +
                                                   "time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s&" +
                                                   "platform_uid=%s&platform_uname=%s&" +
                                                   "appver=%s&buildnumber=%s&gname=%s&sys=%s&token=%s&device_id=%s",
                                           CometOptions.getServiceCenterHost(ctx),
                                           CometUtility.urlencode(appid),
                                           CometUtility.urlencode(svrId),
                                           uid,
                                           CometUtility.urlencode(uname),
                                           CometUtility.urlencode(nickname),
                                           CometUtility.urlencode(sig),
                                           curSec,
                                           CometUtility.urlencode(m_info),
                                           CometUtility.urlencode(sLang),
                                           CometUtility.urlencode(xdUname),
                                           CometUtility.urlencode(xdUid),
                                           CometUtility.urlencode(platform_uid),
                                           CometUtility.urlencode(platform_uname),
                                           CometUtility.urlencode(appVer),
                                           CometUtility.urlencode(appVerCode),
                                           CometUtility.urlencode(Utils.getAppName(ctx)),
                                           CometUtility.urlencode("android"),
                                           CometUtility.urlencode(token),
                                           CometUtility.urlencode(deviceID));
                Bundle b = new Bundle();
                b.putString("url", url);
                CometUtility.webView(ctx, b);
            }
        }.start();
    }

    // 用户中心
    public void userCenter(final FragmentActivity ctx, String svrId, String nickname, String verSign) {
        // Same flow as bugReport, but it opens the user-centre host, whose format has no '/'
        // before '?', and adds the system locale as sysln.
        SP.putString(ctx, Constants.SERVER_ID, svrId);
        final long curSec = System.currentTimeMillis() / 1000;
        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String uid = SP.getInt(ctx, Constants.UID, 0) + "";
        final String uname = SP.getString(ctx, Constants.USERNAME, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String sLang = SP.getString(ctx,Constants.LANGUAGE,"");
        final String xdUname = SP.getString(ctx, Constants.XD_UNAME, "");
        final String xdUid = SP.getInt(ctx, Constants.XD_UID, 0) + "";
        final String sig = CometUtility.getBugReportSig(ctx, svrId, nickname, curSec, appid, uid, uname);
        final String platform_uid = SP.getString(ctx,Constants.WEGAMES_PLATFORM_UID,"");
        final String platform_uname = SP.getString(ctx, Constants.WEGAMES_PLATFORM_USERNAME,"");

        final String appVer = String.format(Locale.CHINESE, "%s", CometUtility.getVersion(ctx));
        final String appVerCode = String.format(Locale.CHINESE, "%s", CometUtility.getVersionCode(ctx));
        final String token = SP.getString(ctx,Constants.TOKEN,"");

        // 获取设备参数
        String deviceID = DeviceHelper.getDeviceID(ctx);
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        String screen_size = String.format(Locale.CHINESE, "%d_%d", dm.widthPixels, dm.heightPixels);
        String model = Build.MODEL;
        String os = Build.VERSION.RELEASE;
        String code = Build.VERSION.CODENAME;
        String os_ver = String.format(Locale.CHINESE, "%s %s(%s)", model, os, code);
        String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(minfo);
        int memory = 0; // 暂时不获取
        // 获取当前系统语言
        Locale locale = ctx.getResources().getConfiguration().locale;
        // Language and country joined with '_': en and US give en_US.
        String lang = locale.getLanguage() + "_" + locale.getCountry();

        String mess = "";
        try {

            mess = URLEncoder.encode(String.format(Locale.CHINESE, "system=ANDROID|fbl=%s|" +
                                                           "deviceID=%s|fuid=%s|os=%s|" +
                                                           "cpu=%s|mem=%s|ver=%s|sysln=%s",
                                                   screen_size, deviceID, fuid, os_ver,
                                                   cpu, memory, verSign, lang), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String m_info = mess;
        new Thread(){
            @Override
            public void run() {
                String url = String.format(Locale.CHINESE, "https://%s?appid=%s&" +
                                                   "s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&" +
                                                   "time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s&" +
                                                   "platform_uid=%s&platform_uname=%s&appver=%s&" +
                                                   "buildnumber=%s&gname=%s&sys=%s&token=%s&device_id=%s",
                                           CometOptions.getUserCenterHost(ctx),
                                           CometUtility.urlencode(appid),
                                           CometUtility.urlencode(svrId),
                                           uid,
                                           CometUtility.urlencode(uname),
                                           CometUtility.urlencode(nickname),
                                           CometUtility.urlencode(sig),
                                           curSec,
                                           CometUtility.urlencode(m_info),
                                           CometUtility.urlencode(sLang),
                                           CometUtility.urlencode(xdUname),
                                           CometUtility.urlencode(xdUid),
                                           CometUtility.urlencode(platform_uid),
                                           CometUtility.urlencode(platform_uname),
                                           CometUtility.urlencode(appVer),
                                           CometUtility.urlencode(appVerCode),
                                           CometUtility.urlencode(Utils.getAppName(ctx)),
                                           CometUtility.urlencode("android"),
                                           CometUtility.urlencode(token),
                                           CometUtility.urlencode(deviceID));
                Bundle b = new Bundle();
                b.putString("url", url);
                CometUtility.webView(ctx, b);
            }
        }.start();
    }

    // 朋友推荐系统
    public void iLikeWithSvrID(Activity ctx, String svrId, String nickname) {

        // Opens the friend recommendation page in the external browser. The sign is md5(appid +
        // uid + seconds + a fixed salt): appid "A", uid 5 and second 100 hash the text A5100
        // followed by the salt. appid, svrId and lang go into the query without urlencode.
        String appid = SP.getString(ctx, Constants.APPID, "");
        String lang = SP.getString(ctx, Constants.LANGUAGE, "");
        int uid = SP.getInt(ctx, Constants.UID, 0);
        long curSec = System.currentTimeMillis() / 1000;
        String sign = CometUtility.md5(appid + uid + curSec + "YOUR_LIKE_SIGN_SALT");

        String urlStr = "";

        // A formatting exception leaves urlStr empty, and an empty Uri is then passed to
        // startBrowser.
        try {
            urlStr = String.format(Locale.CHINESE, "https://apps.passport.example/interfaces/fb_hd.aspx?" +
                                           "appid=%s&svrid=%s&nickname=%s&l=%s&time=%d&" +
                                           "uid=%d&sign=%s", appid, svrId,
                                   CometUtility.urlencode(nickname), lang, curSec, uid,
                                   CometUtility.urlencode(sign));

        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.d_permission(TAG, "url:" + urlStr);
        CometUtility.startBrowser(ctx, Uri.parse(urlStr));
    }

    /**
     * Startup check with the server, run from setAppInfo's worker thread. It stores INIT_TIME in
     * milliseconds, posts the stored ids and SID, and the reply fills update, terms, key and
     * payment values in SP before any update dialog is shown.
     */
    public void init(final Activity ctx){
        LogUtil.d(TAG,"----init----");
        long now = System.currentTimeMillis();
        SP.putLong(ctx,Constants.INIT_TIME,now);
        ctx.getPackageManager();
        final long nowSeconds = now/1000;
        final String sid = SP.getString(ctx, Constants.SID, "");

        Map<String ,Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(SP.getString(ctx,Constants.APPID,"")));
        postParams.put("ver",CometOptions.version);
        postParams.put("time",nowSeconds);
        postParams.put("fuid",CometUtility.urlencode(SP.getString(ctx,Constants.FUID,"")));
        postParams.put("device_id",CometUtility.urlencode(SP.getString(ctx, Constants.DEVICEID,"")));
        postParams.put("sid",CometUtility.urlencode(sid));
        //判断是否需要上报gdpr字段
        if(XDHelper.getThirdParty(ctx,"txwy_show_europe_terms").equals("true") && !Utils.isSpecialLanguage(ctx)){
            // Sent only when the txwy_show_europe_terms config is "true" and the language is not
            // special; the condition calls equals on the config value, so a null value there would
            // throw NullPointerException.
            LogUtil.d(TAG,"传递gdpr参数：1");
            postParams.put("gdpr","1");
        }

        // requesting_init is set to true right after this call, and showSignIn's delayed path
        // resets it.
        HttpUrlConnectioHelper.doPost(ctx, String.format(Locale.CHINESE, "https://%s/%s/init", CometOptions.getHost(ctx), CometOptions.getApi(ctx)),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {

                if(response != null && response instanceof JSONObject) {
                    JSONObject responseObj = (JSONObject) response;
                    try {
                        //response String -->{"ret":"","msg":""}
                        if(responseObj.getString("ret").equals("") && TextUtils.isEmpty(responseObj.optString("sid"))) {
                            // An empty ret with no sid drops the local session. UID is copied into
                            // TOKEN_UID before clearSP removes UID, and TOKEN_UID is not in
                            // clearSP's list, so it survives.
                            SP.remove(ctx, Constants.SID);
                            SP.putInt(ctx, Constants.TOKEN_UID, SP.getInt(ctx, Constants.UID, 0));
                            CometPassport.this.clearSP(ctx);
                        }
                        // Each field is written only when present, so values such as UPDATE_CODE
                        // from an earlier reply stay in SP when a later reply omits them;
                        // alertUpdateAfterLogin reads this same stored code.
                        if (responseObj.has("update_code"))
                            SP.putInt(ctx, Constants.UPDATE_CODE, Integer.parseInt(responseObj.get("update_code").toString()));
                        if (responseObj.has("update_url"))
                            SP.putString(ctx, Constants.UPDATE_URL, responseObj.get("update_url").toString());
                        if (responseObj.has("update_msg"))
                            SP.putString(ctx, Constants.UPDATE_MSG, responseObj.get("update_msg").toString());
                        // Both init and saveSP store pubkey under PUBKEY, so whichever reply is
                        // handled later wins.
                        if (responseObj.has("pubkey")) {
                            String pubKey = responseObj.get("pubkey").toString();
                            SP.putString(ctx, Constants.PUBKEY, pubKey);
                            LogUtil.d(TAG, "init--pubKey: " + pubKey);
                        }
                        if(responseObj.has("thirdpay")){
                            SP.putInt(ctx,Constants.THIRD_PAY,responseObj.getInt("thirdpay"));
                        }
                        if(responseObj.has("thirdpaylevel")){
                            SP.putInt(ctx,Constants.THIRD_PAY_LEVEL,responseObj.getInt("thirdpaylevel"));
                        }
                        if(responseObj.has("xd_uid")){
                            SP.putInt(ctx,Constants.XD_UID,responseObj.getInt("xd_uid"));
                        }
                        if(responseObj.has("web_payment_level")){
                            SP.putInt(ctx,Constants.WEB_PAYMENT_LEVEL,responseObj.getInt("web_payment_level"));
                        }
                        if(responseObj.has("login_state")){
                            String login_state = responseObj.getString("login_state");
                            LogUtil.d(TAG, "init-->loginstate: "+login_state);
                            SP.putString(ctx,Constants.LOGIN_STATE,login_state);
                        }
                        if(responseObj.has("login_state_expiration")){
                            int login_state_expiration = responseObj.getInt("login_state_expiration");
                            LogUtil.d(TAG, "init-->loginStateExpiration : "+login_state_expiration);

                            SP.putInt(ctx,Constants.LOGIN_STATE_EXPIRATION,login_state_expiration);
                        }
                        if(responseObj.has("gdpr")){
                            String gdpr = responseObj.getString("gdpr");
                            LogUtil.d(TAG, "--return gdpr --"+gdpr);
                            
                            // Any gdpr value other than "1" stores "false".
                            if(TextUtils.equals(gdpr,"1")){
                                LogUtil.d(TAG, "--gdpr show terms --");
                                SP.putString(ctx,Constants.SHOW_TERMS_BY_SERVER,"true");
                            } else {
                                LogUtil.d(TAG, "--gdpr not show terms --");
                                SP.putString(ctx,Constants.SHOW_TERMS_BY_SERVER,"false");
                            }
                        }
                        if(responseObj.has("md5terms")){
                            String terms = responseObj.getString("md5terms");
                            LogUtil.d_permission(TAG, "md5terms : "+terms);
                            if(terms == null){
                              terms = "";
                            }
                            //与本地保存的条款md5对比
                            String old = SP.getString(ctx, Constants.MD5_TERMS,"");
                            LogUtil.d_permission(TAG, "oldMd5terms : "+old);
                            // A changed terms digest clears TERMS_AGREE and stores the new digest,
                            // so the terms show again; an unchanged digest leaves the agreement in
                            // place.
                            if(!TextUtils.equals(terms,old)){
                                LogUtil.d(TAG, "md5terms 不一致，需弹出条款 ");
                                SP.putBoolean(ctx,Constants.TERMS_AGREE,false);
                                SP.putString(ctx, Constants.MD5_TERMS, responseObj.getString("md5terms"));
                            }
                        }
                        // Code 0 ends here, 1 shows an optional update with confirm and cancel, 2
                        // shows confirm only, and other values show nothing. setCancelable(true)
                        // still lets the back key close either dialog although outside touches do
                        // not.
                        if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) == 0) {
                            return;
                        } else if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle(ctx.getString(CometPassport.getIdentifier(ctx,"MESSAGE_UPDATE_VERSION","string")))
                                    .setMessage(SP.getString(ctx, Constants.UPDATE_MSG, ""))
                                    .setCancelable(true)
                                    .setPositiveButton(ctx.getString(CometPassport.getIdentifier(ctx,"MESSAGE_UPDATE_CONFIRM","string")), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CometUtility.startBrowser(ctx, Uri.parse(SP.getString(ctx, Constants.UPDATE_URL, "")));
                                        }
                                    }).setNegativeButton(ctx.getString(CometPassport.getIdentifier(ctx,"MESSAGE_UPDATE_CANCEL","string")), new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) == 2) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle(ctx.getString(CometPassport.getIdentifier(ctx,"MESSAGE_UPDATE_VERSION","string")))
                                    .setMessage(SP.getString(ctx, Constants.UPDATE_MSG, ""))
                                    .setCancelable(true)
                                    .setPositiveButton(ctx.getString(CometPassport.getIdentifier(ctx,"MESSAGE_UPDATE_CONFIRM","string")), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CometUtility.startBrowser(ctx, Uri.parse(SP.getString(ctx, Constants.UPDATE_URL, "")));
                                        }
                                    });

                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "init Exception e: " + e.toString());
            }
        }, postParams, "");
        //保存正在请求init接口状态
        SP.putBoolean(ctx,"requesting_init",true);
    }

    /**
     * Copies the known fields of a successful reply into SP. All steps run in order inside one
     * try, so the first exception skips every later write, including TOKEN at the end.
     */
    private void saveSP(Activity ctx, JSONObject result, String inType, Long time,String extra) {
        String uid = "";
        try {
            // GUID is overwritten only by a non-empty value, so an empty guid in a reply keeps the
            // stored one.
            if (result.has("guid")) {
                final String guid = result.get("guid").toString();
                if (!TextUtils.isEmpty(guid)) {
                    SP.putString(ctx, Constants.GUID, guid);
                }
            }
            if (result.has("uid")) {
                // The cast expects uid as a JSON string; a number throws ClassCastException, which
                // the final catch absorbs. An empty string stores 0 into both UID and TOKEN_UID.
                uid = (String)result.get("uid");
                int tmpUid = 0;
                if(!TextUtils.isEmpty(uid)) {
                    tmpUid = Integer.parseInt(uid);
                }

                SP.putInt(ctx, Constants.UID, tmpUid);
                SP.putInt(ctx, Constants.TOKEN_UID, tmpUid);
            }
            if(result.has("thirdpay")){
                SP.putInt(ctx,Constants.THIRD_PAY, result.getInt("thirdpay") );
            }
            if(result.has("thirdpaylevel")){
                SP.putInt(ctx,Constants.THIRD_PAY_LEVEL, result.getInt("thirdpaylevel") );
            }
            if(result.has("xd_uname")){
                SP.putString(ctx, Constants.XD_UNAME, result.getString("xd_uname"));
            }
            if(result.has("xd_uid")){
                SP.putInt(ctx,Constants.XD_UID,result.getInt("xd_uid"));
            }
            if(result.has("web_payment_level")){
                SP.putInt(ctx,Constants.WEB_PAYMENT_LEVEL,result.getInt("web_payment_level"));
            }
            if (result.has("username")) {
                SP.putString(ctx, Constants.USERNAME, result.getString("username"));
            }
            if (result.has("sid")) {
                SP.putString(ctx, Constants.SID, result.getString("sid"));
            }
            // USERNAME keeps the username field when the reply has one and falls back to nickname
            // only when it does not.
            if (result.has("nickname")) {
                SP.putString(ctx, Constants.USERNAME, result.optString("username", result.getString("nickname")));
            }
            if (result.has("isBindPhoneNum")) {
                SP.putBoolean(ctx, Constants.IS_BINDPHONENUM, result.getBoolean("isBindPhoneNum"));
            }
            if (result.has("pubkey")) {
                String pubKey = result.getString("pubkey");
                SP.putString(ctx, Constants.PUBKEY, pubKey);
                LogUtil.d(TAG, "saveSP--pubKey: " + pubKey);
            }
            if (result.has("msg")) {
                SP.putString(ctx, Constants.LOGIN_MSG, result.getString("msg"));
            }
            // STORE_REVIEW is what loginSuccess checks to decide on the review prompt.
            if (result.has("storeReview")) {
                SP.putInt(ctx, Constants.STORE_REVIEW, result.getInt("storeReview"));
            }
            if (result.has("platform_uid")) {
                SP.putString(ctx, Constants.WEGAMES_PLATFORM_UID, result.getString("platform_uid"));
            }

            if(result.has("platform_uname")) {
                SP.putString(ctx, Constants.WEGAMES_PLATFORM_USERNAME, result.getString("platform_uname"));
            }

            // Neither pay host is among the keys clearSP removes, so both outlast signOut.
            if(result.has("pay_host")) {
                SP.putString(ctx, Constants.PAY_HOST, result.getString("pay_host"));
            }

            if(result.has("third_pay_host")) {
                SP.putString(ctx, Constants.THIRD_PAY_HOST, result.getString("third_pay_host"));
            }

            // Reached unless an earlier step threw. TIMESTAMP is the request time in seconds, the
            // value showSignIn measures its 84600-second window from.
            SP.putString(ctx, Constants.INTYPE, inType);
            SP.putLong(ctx, Constants.TIMESTAMP, time);

            if(inType.equals("google")) {
                SP.putString(ctx, Constants.EMAIL, extra);
            }

            if(inType.equals("facebook")) {
                SP.putString(ctx, Constants.FACEBOOK_ID,extra);
            }

            if(inType.equals("twitter"))
                SP.putString(ctx, Constants.TWITTER_ID, extra);

            if(inType.equals("xindong")) {
                SP.putString(ctx, Constants.XD_OPENID,extra);
                // getString throws when the reply lacks xd_uname, which skips the remaining
                // writes.
                SP.putString(ctx, Constants.LOGIN_UNAME, result.getString("xd_uname"));
                SP.putString(ctx,Constants.LAST_LOGIN_NAME,result.getString("xd_uname"));
            }

            if (inType.equals("txwy") && result.has("username")) {
                SP.putString(ctx, Constants.LOGIN_UNAME, result.getString("username"));
                SP.putString(ctx, Constants.LAST_LOGIN_NAME, result.getString("username"));
                // LOGIN_PASSWORD holds CometUtility.calcBind of the sid, not the typed password,
                // which stays in LOGIN_PASSWORD_TEXT.
                if (result.has("sid")) {
                    String sid = result.getString("sid");
                    SP.putString(ctx, Constants.LOGIN_PASSWORD, CometUtility.calcBind(sid));
                }
            }

            // endsWith matches inType "wegames"; a reply without platform_uname throws here and
            // skips the token write.
            if(inType.endsWith("wegames")) {
                SP.putString(ctx, Constants.LAST_LOGIN_NAME, result.getString("platform_uname"));
            }

            if(inType.equals("phonenumber")) {
                if (result.has("phone")) {
                    String phone = result.getString("phone");
                    SP.putString(ctx, Constants.PHONENUMBER, phone);
                }
            }

            // Last write of the method; clearSP does not remove TOKEN, so a token outlasts
            // signOut.
            if (result.has("token")) {
                String token = result.getString("token");
                SP.putString(ctx, Constants.TOKEN, token);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 登出
    public void signOut(Activity ctx) {
        // 清空登录信息
        clearSP(ctx);

        // clearSP keeps INTYPE, so it is removed here. With SID and UID gone, showSignIn takes the
        // login page path and getPassportInfo returns null, although IS_SIGN keeps its value.
        SP.remove(ctx,Constants.INTYPE);
        FacebookHelper.model().logout();
        String google = XDHelper.getThirdParty(ctx, "google_login_way");
        // Google logout is skipped only when google_login_way is exactly "old".
        if(!TextUtils.equals(google, "old")){
            GoogleHelper.logout(ctx);
        }
        LogUtil.d(TAG, "SIGN_OUT");

        //清空PayHelper
        PayHelper.getInstance(ctx,false).onDestroy();

        //是否需要提示退出
        boolean show_logout = (TextUtils.equals(XDHelper.getThirdParty(ctx, "txwy_is_show_logout_toast"), "true"));
        // Posted through runOnUiThread so the toast is shown on the UI thread whichever thread
        // calls signOut.
        if (show_logout) {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XDHelper.showToastByLocale(ctx, "MSG_BYE");
                }
        });
        }
    }

    /**
     * Removes the login and payment fields, shared by signOut and init's session drop. TOKEN,
     * TOKEN_UID, TIMESTAMP, INTYPE, GUID, IS_GUEST_LOGIN, LOGIN_UNAME and LOGIN_PASSWORD are not
     * in this list and stay stored.
     */
    private void clearSP(Activity ctx) {

        SP.remove(ctx, Constants.NOTFIRST);
        SP.remove(ctx,Constants.THIRD_PAY);
        SP.remove(ctx,Constants.THIRD_PAY_LEVEL);
        SP.remove(ctx,Constants.GOOGLE_THIRDPAY);
        SP.remove(ctx, Constants.WEB_PAYMENT_LEVEL);
        SP.remove(ctx, Constants.SID);
        SP.remove(ctx, Constants.USERNAME);
        SP.remove(ctx, Constants.UID);
        SP.remove(ctx, Constants.PASSPORT);
        SP.remove(ctx, Constants.IS_BINDPHONENUM);
        SP.remove(ctx, Constants.XD_UID);
        SP.remove(ctx, Constants.XD_UNAME);
        SP.remove(ctx, Constants.INVITER_UID);
        SP.remove(ctx,Constants.STORE_REVIEW);
        SP.remove(ctx,Constants.WEGAMES_PLATFORM_UID);
        SP.remove(ctx,Constants.WEGAMES_PLATFORM_USERNAME);
        SP.remove(ctx, Constants.LOGIN_PASSWORD_TEXT);
    }

    //游戏内实时获取用户信息
    public SDKTxwyPassportInfo getPassportInfo(Activity activity) {
        if(activity == null)
        {
            LogUtil.d(TAG,"ctx == null");
        }

        // Returns null when no UID is stored or IS_SIGN is false, so data appears only after
        // loginCallback in the current session.
        int uid  = SP.getInt(activity, Constants.UID, 0);

        if(uid == 0){
            return null;
        }

        LogUtil.d(TAG,"sdk IS_SIGN_GET:"+SP.getBoolean(activity, Constants.IS_SIGN, false));
        //判断SDK是否拿到ID
        if (!SP.getBoolean(activity, Constants.IS_SIGN, false)) {
           return null;
        }

        SDKTxwyPassportInfo info = new SDKTxwyPassportInfo();
        info.sid             = SP.getString(activity, Constants.SID, "");
        info.uid             = SP.getInt(activity, Constants.UID, 0);
        info.uname           = SP.getString(activity, Constants.USERNAME, "");

        // isGuest is the flag processSignin sets from an empty pid.
        info.isGuest         = SP.getBoolean(activity, Constants.IS_GUEST_LOGIN, false);
        info.isBindPhoneNum  = SP.getBoolean(activity, Constants.IS_BINDPHONENUM, false);
        info.platform_uid    = SP.getString(activity,Constants.WEGAMES_PLATFORM_UID,"");
        LogUtil.d(TAG,"getPassportInfo--platform_uid: "+info.platform_uid);
        return info;
    }
    /**
     * Same two gates as getPassportInfo. ONLINE_SECONDS, LIMIT_SECONDS and the three flags are not
     * written in this class; when absent, isMinor and isRestricted default to true and
     * isVerificated to false.
     */
    public SDKInfo getPassportInfoCN(Activity activity) {
        if (activity == null) {
            LogUtil.d(TAG, "ctx == null");
        }

        int uid = SP.getInt(activity, Constants.UID, 0);

        if (uid == 0) {
            return null;
        }

        LogUtil.d(TAG, "sdk IS_SIGN_GET:" + SP.getBoolean(activity, Constants.IS_SIGN, false));
        //判断SDK是否拿到ID
        if (!SP.getBoolean(activity, Constants.IS_SIGN, false)) {
            return null;
        }

        SDKInfo sdkInfo = new SDKInfo();
        sdkInfo.sid = SP.getString(activity, Constants.SID, "");
        sdkInfo.uid = SP.getInt(activity, Constants.UID, 0);
        sdkInfo.onlineSeconds = SP.getInt(activity, Constants.ONLINE_SECONDS, 0);
        sdkInfo.limitSeconds = SP.getInt(activity,  Constants.LIMIT_SECONDS, 0);
        sdkInfo.isMinor = SP.getBoolean(activity, Constants.IS_MINOR, true);
        sdkInfo.isVerificated = SP.getBoolean(activity, Constants.IS_VERIFICATED, false);
        sdkInfo.isRestricted = SP.getBoolean(activity, Constants.IS_RESTRICTED, true);

        return sdkInfo;
    }

    // 保存基本配置信息
    private void saveInit(Activity ctx, String appid, String appkey, String fuid) {
        // Needs a facebook_app_id string resource: getIdentifier returns 0 when it is missing, and
        // getString(0) throws Resources.NotFoundException, which ends setAppInfo.
        String fb_app_id = ctx.getString(getIdentifier(ctx, "facebook_app_id", "string"));
        String device_id = DeviceHelper.getDeviceID(ctx);

        SP.putString(ctx, Constants.APPID, appid);
        SP.putString(ctx, Constants.APPKEY, appkey);
        SP.putString(ctx, Constants.FUID, fuid);
        SP.putString(ctx, Constants.DEVICEID, device_id);
        SP.putString(ctx, Constants.FACEBOOK_APP_ID, fb_app_id);

    }

    /**
     * Resolves a resource by name in the app's own package at run time; the result is 0 when no
     * such resource exists, which makes a following getString throw.
     */
    public static int getIdentifier(Activity ctx, String name, String defType) {
        return ctx.getApplicationContext().getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    /**
     * Set by setAppInfo and showSignIn. loginSuccess checks it for null; loginCallback and
     * userControllerGlink use it directly.
     */
    private Activity mBaseAct;
    public CometPassport() {
    }

    /**
     * processSignin clears mIVerifyListener after each 8899 reply, so it must be set again before
     * the next attempt that may need a captcha.
     */
    public void setIVerifyListener(IVerifyListener listener) {
        mIVerifyListener = listener;
    }

    /**
     * Called only for ret 32203, with the server msg.
     */
    public void setILoginEventListener(ILoginEventListener loginEventListener) {
        mILoginEventListener = loginEventListener;
    }

    IVerifyListener mIVerifyListener;
    ILoginEventListener mILoginEventListener;

    /**
     * Handles every sign-in reply. An empty ret counts as 0; ret 0, 92001 and 32203 must carry
     * uid, username, pid and passport. Codes 32204 to 32300 open a web fragment and return before
     * the signature check. Every other reply must match md5(md5(origin) + a fixed salt) unless
     * httpaction is "help"; then 92001 offers exit, 32203 goes to the login listener, 8898
     * retries, other codes toast msg, and 0 saves and completes login.
     */
    private void processSignin(final Activity ctx, JSONObject response, long timestamp, String inType, String extra) {
        String uid = "", uname = "", pid = "", passport = "", sig = "", time = "" ,httpaction = "false";
        int ret_int = 0;
        String ret   = "" ;
        String msg   = "";


        try {
            // A missing ret or msg throws JSONException and ends in the network failure toast
            // below.
            ret = response.get("ret") + "";

            if (ret.length() == 0) {
                // Only guest replies with an empty ret set IS_ALERT_GUEST_LOGIN; a ret of "0" does
                // not.
                if (TextUtils.equals(inType, "guest")) {
                    //标识游客登录都会处理弹窗逻辑
                    SP.putBoolean(ctx, Constants.IS_ALERT_GUEST_LOGIN, true);
                }

                ret_int = 0;
            } else {
                // A non-numeric ret throws NumberFormatException, caught below with the same
                // toast.
                ret_int = Integer.parseInt(ret);
            }
            msg = response.get("msg").toString();
            if(response.has("sign")){
                sig = response.get("sign").toString();
            }
            if(response.has("time")){
                time = response.get("time").toString();
            }
            if (response.has("httpaction")){
                httpaction = response.get("httpaction").toString();
            }

            // These three codes need all four identity fields; for any other code the fields stay
            // empty and the signature is computed over empty strings.
            if (ret_int == 0 || ret_int == 92001||ret_int == 32203) {
                uid = response.get("uid").toString();
                uname = response.get("username").toString();
                pid = response.get("pid").toString();
                passport = response.get("passport").toString();
                //判断pid是否为空，空为游客登录，不空则是已绑定帐号，则将IS_GUEST_LOGIN置为false
                if(TextUtils.isEmpty(pid)){
                    // pid sets guest status for every code in this branch, including 92001 and
                    // 32203, which never reach saveSP.
                    LogUtil.d(TAG,"游客身份，没绑定帐号");
                    SP.putBoolean(ctx, Constants.IS_GUEST_LOGIN,true);
                } else {
                    LogUtil.d(TAG,"取消游客身份");
                    SP.putBoolean(ctx, Constants.IS_GUEST_LOGIN,false);
                }

            } else if (ret_int >= 32204 && ret_int <=32300 && ctx instanceof FragmentActivity) {
                // Reached for 32204 to 32300 only with a FragmentActivity; with another Activity
                // such a code falls through to the signature check with empty identity fields and
                // ends in the msg toast.
                Object replyUid = response.has("uid") ? response.get("uid") : "";
                Object replyUsername = response.has("username") ? response.get("username") : "";

                FragmentTransaction transaction = ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
                WebViewsShow webViewsShow = new WebViewsShow(true);
                // setPost prepares the query from the request time, the stored ids and the reply's
                // uid and username; the page path ends with the ret code.
                String post_s = CometUtility.setPost(ctx, String.format(Locale.CHINESE, "appid=%s&ver=%s&time=%d&fuid=%s&device_id=%s&uid=%s&inType=%s&uname=%s",
                        CometUtility.urlencode(SP.getString(ctx, Constants.APPID, "")),
                        CometOptions.version,
                        timestamp,
                        CometUtility.urlencode(SP.getString(ctx, Constants.FUID, "")),
                        CometUtility.urlencode(SP.getString(ctx, Constants.DEVICEID, "")),
                        CometUtility.urlencode(replyUid+""),
                        inType,
                        CometUtility.urlencode(replyUsername+"")));
                Bundle bundle = new Bundle();
                String url = "https://pq.passport.example/r/sdk/" + ret_int + "?" + post_s;
                bundle.putString("url", url);

                bundle.putInt("ret", ret_int);
                webViewsShow.setArguments(bundle);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The fragment is added into the fl_content container of the current activity and
                // kept on the back stack, so back removes it.
                transaction.add(XDHelper.getIdentifier(ctx,"fl_content",
                        "id"), webViewsShow);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws
                // after onSaveInstanceState; a finishing activity gets no fragment at all.
                if (!ctx.isFinishing()) {
                    transaction.commitAllowingStateLoss();
                }
                // 32204 opens the page without saving; the other codes in the range save the reply
                // with its inType before returning.
                if (ret_int != 32204) {//绑定页不保存信息
                    saveSP(ctx, response, inType, timestamp,extra);
                }

                return;
            }
        } catch (NumberFormatException nf) {
            XDHelper.showToastByLocale(ctx, "ERROR_NETWORD_FAILED");
            nf.printStackTrace();
            return;
        } catch (JSONException e) {
            XDHelper.showToastByLocale(ctx, "ERROR_NETWORD_FAILED");
            e.printStackTrace();
            return;
        }

        // 校验签名
        final String sign_origin = String.format(Locale.CHINESE, "%d%s%s%s%s%s%s", timestamp, time, ret, uid, uname, pid, passport);
        // The origin joins request seconds, reply time, ret text and the four identity fields
        // without separators: timestamp 1000, time "1001", ret "", uid "7", username "bob", pid ""
        // and passport "p" give 100010017bobp. ret is used as text, so "" and "0" give different
        // origins though both mean success.
        final String sign_result = CometUtility.md5(String.format(Locale.CHINESE, "%s%s", CometUtility.md5(sign_origin), "YOUR_SIGNIN_SALT"));

        // httpaction "help" skips the check; any other mismatch shows the signature error and
        // stops before anything is saved.
        if (!sign_result.equals(sig) && !httpaction.equals("help")) {
                XDHelper.showToastByLocale(ctx,"ERROR_SIGNAUTH_FAILED");
                return;
        }

        //根据ret的值进入不同的处理

        if (ret_int != 0) {
            if(ret_int == 92001) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dlg.setMessage(ctx.getString(getIdentifier(ctx, "ERROR_QUIT_INFO", "string")))
                   .setPositiveButton(ctx.getString(getIdentifier(ctx, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) { // 关闭游戏
                       // Confirming ends the whole process; the dialog offers no other button.
                       System.exit(0);
                      }
                        }).create().show();
            } else if(ret_int == 32203){
                if(model().mILoginEventListener != null) {
                    model().mILoginEventListener.stopService(msg);

                }
            } else {
                if(ret_int == 8899){
                    LogUtil.d(TAG,"ret 8899:需要输入验证码");
                    if(model().mIVerifyListener != null) {
                        model().mIVerifyListener.requestVerifyCode(true);
                    }
                    // Cleared even when it was null, so one listener serves one captcha request.
                    model().mIVerifyListener = null;
                }

                //用来标记是否是自动登录失败
                SP.putBoolean(ctx, Constants.CANCEL_AUTO_LOGIN, false);

                // CANCEL_AUTO_LOGIN is reset to false for every error code in this branch, 8899
                // included, and becomes true only after an 8898 retry has started; 8899 also
                // reaches the msg toast below.
                if(ret_int == 8898){//自动登录失败
                    LogUtil.d(TAG,"ret 8898:自动登录失败");
                    autoSigninAgain(ctx,inType);
                    SP.putBoolean(ctx, Constants.CANCEL_AUTO_LOGIN, true);
                } else {
                    try {
                        String toastMsg = response.get("msg").toString();
                        if(!TextUtils.isEmpty(toastMsg)){
                            XDHelper.showToast(ctx,   toastMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // 保存参数
            saveSP(ctx, response, inType, timestamp,extra);

            //服务器更新提示，抽出公共方法
            alertUpdateAfterLogin(ctx,msg);
        }
    }


    /**
     * status 1 signs straight in with the returned username and the same password digest, passing
     * no dialog; status 0 shows the localized signature error for errcode 1003 and the server msg
     * otherwise.
     */
    private void parseWegamesRegistered(Activity ctx, JSONObject response, String psw){

        try {
            int status = (int) response.get("status");
            response.get("msg").toString();
            if (status == 1) {
                JSONObject data = response.getJSONObject("data");
                data.get("platform_uid").toString();

                String platform_username = data.get("username").toString();
                CometPassport.this.signWithWegames(ctx, platform_username, psw,null);
            }
            if (status == 0) {
                if( response.getInt("errcode") == 1003){
                    XDHelper.showToastByLocale(ctx, "ERROR_SIGNAUTH_FAILED");
                } else {
                    XDHelper.showToast(ctx, response.get("msg").toString());
                }

            }
        } catch (JSONException e) {
            XDHelper.showToastByLocale(ctx, "ERROR_NETWORD_FAILED");
            e.printStackTrace();
        }

    }




    /**
     * 登录成功后按服务器更新状态提示更新
     * */

    private void alertUpdateAfterLogin(final Activity ctx,final String msg){
        // Reads the UPDATE_CODE stored by init. 0 completes login at once; 1 completes it from
        // either button, after opening the update URL on confirm; 2 only opens the URL, so neither
        // loginCallback nor loginSuccess runs and the game gets no sign-in notice. Any other code
        // shows nothing and completes nothing.
        int updateCode = SP.getInt(ctx, Constants.UPDATE_CODE, 0);
        final String m_update_url = SP.getString(ctx, Constants.UPDATE_URL, "");
        final String m_update_msg = SP.getString(ctx, Constants.UPDATE_MSG, "");

        if (updateCode == 0) {
            model().loginCallback(ctx);
            model().loginSuccess(ctx,msg);
            return ;

        } else if (updateCode == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(getIdentifier(ctx,"MESSAGE_UPDATE_VERSION","string")))
                   .setMessage(m_update_msg)
                   .setCancelable(true)
                   .setPositiveButton(ctx.getString(getIdentifier(ctx,"MESSAGE_UPDATE_CONFIRM","string")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CometUtility.startBrowser(ctx, Uri.parse(m_update_url));
                    model().loginCallback(ctx);
                    model().loginSuccess(ctx,msg);

                }
            }).setNegativeButton(ctx.getString(getIdentifier(ctx,"MESSAGE_UPDATE_CANCEL","string")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    model().loginCallback(ctx);
                    model().loginSuccess(ctx,msg);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else if (updateCode == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(getIdentifier(ctx,"MESSAGE_UPDATE_VERSION","string")))
                   .setMessage(m_update_msg)
                   .setCancelable(true)
                   .setPositiveButton(ctx.getString(getIdentifier(ctx,"MESSAGE_UPDATE_CONFIRM","string")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CometUtility.startBrowser(ctx, Uri.parse(m_update_url));
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    }




    /**
     * Marks the session signed in and notifies the game; reached from alertUpdateAfterLogin and
     * from showSignIn's cached-session path. IS_SIGN is set before the delegate runs, so a
     * getPassportInfo call made from txwyDidPassport already sees it.
     */
    public void loginCallback(Activity ctx) {
        ThirdParty.didSignIn(ctx);

        SP.putBoolean(ctx, Constants.IS_SIGN,true);
        LogUtil.d(TAG,"sdk txwyDidPassport start");
        if(CometOptions.m_signin_delegete!=null) {
            CometOptions.m_signin_delegete.txwyDidPassport();
        }else {
            // Without a stored delegate only an error toast is shown; showSignIn is where the
            // delegate is stored.
            XDHelper.showToastByLocale(ctx,"ERROR_QUIT_INFO");
        }
        //登录成功后设置PayHelper，成功则执行一次补单
        PayHelper.getInstance(mBaseAct, false).setupPayHelper(false, new PayHelper.OnSetupPayHelperListener() {
            @Override
            public void onSetupFinished(boolean isInit) {
                // PayHelper is set up with mBaseAct rather than ctx, so setAppInfo or showSignIn
                // must have stored it; remedyOnce runs only when the setup reports success.
                if(isInit) {
                    LogUtil.d(TAG,"登录回调 ，Payhelper设置成功，开始执行一次补单");
                    PayHelper.getInstance(mBaseAct, false).remedyOnce(false);
                }else {
                    LogUtil.d(TAG,"登录回调 ，Payhelper设置失败");

                }
            }
        });
        LogUtil.d(TAG,"sdk txwyDidPassport end");
    }

    /**
     * Shows the review prompt when the last saved reply had storeReview 1, finishes the passed
     * activity, then toasts msg with that same activity. The finish is skipped for a null ctx.
     */
    public void loginSuccess(Activity ctx, String msg) {
        if (mBaseAct != null) {
            int storeReview = SP.getInt(mBaseAct, Constants.STORE_REVIEW, 0);
            if(storeReview == 1) {
                XDHelper.showReviewAlert(mBaseAct, false);
            }
        }
        if (ctx != null) ctx.finish();
        XDHelper.showToast(ctx,msg);
    }

    /**
     * Fetches push content by GET and stores the raw JSON text as PUSH_CONTENT. The query is built
     * by setPost, signed by CometUtility.getSig with the stored APPKEY and extended with that sig;
     * errors are ignored.
     */
    private void getPushContent(final Activity ctx){
        if(ctx == null)
        {
            return;
        }

        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        long nowSeconds = System.currentTimeMillis() / 1000;
        int uid = SP.getInt(ctx, Constants.UID, 0);

        String urlobj = CometUtility.setPost(ctx, String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&uid=%d",
                CometUtility.urlencode(appid),
                CometOptions.version,
                nowSeconds,
                CometUtility.urlencode(fuid),
                CometUtility.urlencode(device_id),
                uid));

        final String url = "http://push.passport.example/opts/data.php";

        String sig = CometUtility.getSig(urlobj, SP.getString(ctx,Constants.APPKEY,""));

        urlobj = urlobj + "&sig=" + sig;
        HttpUrlConnectioHelper.doGet(ctx, String.format("%s?%s", url, urlobj),new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if(response != null && response instanceof JSONObject) {
                    String content = response.toString();
                    LogUtil.d("sdk push", content);
                    SP.putString(ctx, Constants.PUSH_CONTENT, content);
                }
            }
            @Override
            public void onError(Exception e) {
            }
        });

    }

    /**
     * Returns the Firebase registration token only when the txwysdk_firebase config value is
     * "true"; otherwise, or when the token is null or empty, it returns "", never null, so callers
     * can urlencode the result directly.
     */
    private String getFirebaseToken(Activity ctx){
        /**
         * 未开启fcm配置时不获取token
         */
        boolean isFCMFlagOpen = XDHelper.getThirdParty(ctx,"txwysdk_firebase").equals("true");

        boolean isTokenEmpty ;
        String token = "";
        if(isFCMFlagOpen) {


            isTokenEmpty = TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken());

            if (isTokenEmpty) {
                token = "";
            } else {
                token = FirebaseInstanceId.getInstance().getToken();
            }

        }

        return token;
    }




    /**
     *退出杀死游戏进程
     * */
    public static void exit(){
        // Ends the process without any SDK cleanup; signOut is not called first.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //提示网络请求失败
    private void showNetworkFailTip(Activity ctx){
            // Shared by the request error callbacks; the text comes from the localized
            // ERROR_NETWORD_FAILED resource.
            XDHelper.showToastByLocale(ctx, "ERROR_NETWORD_FAILED");
    }

    //通用webview加载方法
    public void navigate(FragmentActivity ctx, String m_url) {
        // Appends the stored login token as xdgtoken, joining with '&' when the URL already has a
        // query and '?' otherwise: "page" becomes "page?xdgtoken=T" and "page?x=1" becomes
        // "page?x=1&xdgtoken=T". An empty or null URL is ignored.
        LogUtil.d(TAG,"navigate paramas url："+m_url);

        if (TextUtils.isEmpty(m_url)) {
            return;
        }

        String token = SP.getString(ctx,Constants.TOKEN,"");
        String url ;
        if (m_url.contains("?")) {
            url = String.format(Locale.CHINESE, "%s&xdgtoken=%s", m_url,CometUtility.urlencode(token));
        }else{
            url = String.format(Locale.CHINESE, "%s?xdgtoken=%s", m_url,CometUtility.urlencode(token));
        }

        Bundle b = new Bundle();
        b.putString("url", url);
        LogUtil.d(TAG,"navigate url:" + url);
        CometUtility.webView(ctx, b);
    }

    /**
     * taptap论坛专用接口
     * */
    public static void openTapTapForum(Activity ctx){
        // Opens the TapTap forum only when taptap_appid is configured. Orientation is landscape
        // only for the exact value "landscape"; the stored language "tw" maps to Locale.TAIWAN,
        // "cn" to Locale.CHINA and anything else to Locale.US.
        LogUtil.d(TAG,"openTapTapForum");
        TapTapSdk.Config config = new TapTapSdk.Config();
        config.appid = XDHelper.getThirdParty(ctx, "taptap_appid");
        if(TextUtils.isEmpty(config.appid)){
            return;//若不填appid，直接返回
        }
        //配置方向，默认竖屏
        String orientation = XDHelper.getThirdParty(ctx, "taptap_orientation");
        if(orientation.equals("landscape")){
            config.orientation = TapTapSdk.ORIENTATION_LANDSCAPE;
        } else {
            config.orientation = TapTapSdk.ORIENTATION_PORTRAIT;
        }
        config.uri = null;
        String language = CometUtility.urlencode(SP.getString(ctx,Constants.LANGUAGE,""));
        if(language.equals("tw")){
            config.locale = Locale.TAIWAN;
        } else if(language.equals("cn")){
            config.locale = Locale.CHINA;
        } else {
            config.locale = Locale.US;
        }
        config.site = XDHelper.getThirdParty(ctx, "taptap_site");
        TapTapSdk.openTapTapForum(ctx, config);
        LogUtil.d(TAG,"openTapTapForum end");
    }


    /**
     * Set while showSignIn's 3000 ms delayed launch is pending; it is instance state, so it only
     * guards calls made on the same object, normally the model() singleton.
     */
    private boolean isDelayedOpenLoginView =false;

    /**
     * Returns null when ctx is null or finishing; a failure in show, such as a window token that
     * is no longer valid, is logged and the dialog is still returned.
     */
    private Dialog showDialog(Activity ctx){
        Dialog dialog = null;
        if(ctx != null &&!ctx.isFinishing()) {
            dialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx,"MSG_LOADING","string")));
            try {
                if(!dialog.isShowing()){
                    dialog.show();
                }
            }catch (Exception e){
                LogUtil.e(TAG,"sdk showDialog has error : "+e.toString());
            }
        }
        return dialog;
    }

    /**
     * ctx must not be null. Nothing is dismissed once the activity is finishing, and a null or
     * hidden dialog is ignored.
     */
    private void dismissDialog(Activity ctx, Dialog dialog){
        if(!ctx.isFinishing() && dialog !=null && dialog.isShowing()){
            try {
                dialog.dismiss();
            }catch (Exception e){
                LogUtil.e(TAG,"sdk dismissDialog has error : "+e.toString());
            }
        }
    }
}
