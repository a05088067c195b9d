/*
 * Bridges the Unity game to Android services through one process-wide instance whose static fields
 * hold the activity, callback ids, account state and the last battery level. The activity must
 * first hand itself over through initPlugin or init, because most methods call through s_instance.
 * Login and dialog request methods store a callback id, and most of the matching return methods
 * clear it back to -1 on the UI thread. Account fields set by doLogin and initRoleInfo feed the
 * payment verification POST and the tracking and user-center calls. Store info set by setStroeInfo
 * drives a SKU query whose results fill mapSkusValue, which getProductsBySku reads after Unity is
 * messaged.
 */
package com.fendanix.unity_exchange;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.fendanix.help.FileHelp;
import com.fendanix.help.HelpTool;
import com.fendanix.slg.SlgMain;
import com.obdavex.youli.android.api.FYData;
import com.obdavex.youli.android.api.FYUtils;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometPassport;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKPlugin {

	/**
	 * Created eagerly when the class loads, so instance() never returns null, though its methods
	 * still need s_instance to be set.
	 */
	private static SDKPlugin instance = new SDKPlugin();
	private static UnityPlayer mUnityPlayer = null;
	private static SlgMain s_instance;
	/**
	 * Callback ids use -1 to mean none registered; the return methods check this value and exit
	 * early on -1.
	 */
	private static int mBatteryChangeFun = -1;
	private static int mGoogleLoginReturnCallFun = -1;
	private static int mGoogleLoginReturnErrorCallFun = -1;
	private static int mFaceBookLoginReturnCallFun = -1;
	private static int mFaceBookLoginReturnErrorCallFun = -1;
	private static int mFaceBookPresentAppInviteDialogReturn = -1;
	private static int mFaceBookPresentShareDialogReturn = -1;
	/**
	 * Reported as 100 until the battery receiver registered in init stores a real level.
	 */
	private static int mCurBatteryLevel = 100;
	private static String mverifyURL = "";
	private static final String PREFS_NAME = "MyPrefsFile";
	public static int Region = 0;
	public static String Lang = "";
	/**
	 * mSid, mPid and mUid are posted by verifyPayment, so a verification before doLogin sends
	 * server "1" with an empty player id and account.
	 */
	public static String mSid = "1";
	private static String mPid = "";
	private static String mUid = "";
	public static String mLevel = "";
	/**
	 * Passed as the role name to userCenter and bugReport until initRoleInfo replaces it.
	 */
	public static String mName = "未登录";
	public static String avatarSavePath = "";
	private static boolean mPushMessage = true;
	private static String mStrInvationCode = "";
	private static String mStrStoreInfo = "";
	private static int mCopyBaseFileCallBackFun = -1;
	private static int mCopyBaseFileCallBackEndFun = -1;
	private static String mMsgTemp = null;
	private static PowerManager.WakeLock mWakeLock = null;
	public static int mNotifyId = 1;
	public static String mGcmURL = "";
	/**
	 * Sets the same s_instance that init sets, so either call makes the activity-dependent methods
	 * usable.
	 */
	public void initPlugin(SlgMain activity, UnityPlayer unityPlayer){
		SDKPlugin.s_instance = activity;
		SDKPlugin.mUnityPlayer = unityPlayer;
	}

	public static SDKPlugin instance() {
		return instance;
	}

	public String getObbDirPath(){
		return s_instance.getObbDir().getPath();
	}

	/**
	 * The token is ignored; the callback id is only cleared, so a second call without a new
	 * googleLogin returns at the -1 check.
	 */
	public static void bindGoogleCallBack(String strToken){
		if(mGoogleLoginReturnCallFun == -1){
			return;
		}
		s_instance.runOnUiThread(new Runnable(){
			public void run(){
				mGoogleLoginReturnCallFun = -1;
			}
		});
	}

	public static void faceBookCallBack(String strToken){
		if(mFaceBookLoginReturnCallFun == -1){
			return;
		}
		s_instance.runOnUiThread(new Runnable(){
			public void run(){
				mFaceBookLoginReturnCallFun = -1;
			}
		});
	}


	/**
	 * Unlike setFaceBookTokenErrMsg, this leaves mGoogleLoginReturnErrorCallFun registered after
	 * it runs.
	 */
	public static void setGoogleTokenErrMsg(String aMsg){
		if(mGoogleLoginReturnErrorCallFun == -1){
			return;
		}
		s_instance.runOnUiThread(new Runnable(){
			public void run(){
		    }
		});
	}

	public static void setFaceBookTokenErrMsg(String aMsg){
		if(mFaceBookLoginReturnErrorCallFun == -1){
			return;
		}
		s_instance.runOnUiThread(new Runnable(){
			public void run(){
				mFaceBookLoginReturnErrorCallFun = -1;
		    }
		});
	}

	public void doChangeBatteryNumber(){
		s_instance.runOnUiThread(new Runnable(){
			public void run(){
				try{
					if(mBatteryChangeFun != -1){

					}
				}
				catch(Exception e){}
			}
		});
	}

	/**
	 * oldValue is ignored and both branches return the same value; after a broadcast with level 57
	 * this returns "57".
	 */
	public static String getBatteryNumber(int oldValue){
		if(mBatteryChangeFun == -1){
			return String.valueOf(mCurBatteryLevel);
		}
		return String.valueOf(mCurBatteryLevel);
	}

	public static void callbackLua(String aBtnID,int aPointX){

	}

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW; an exception such as having no handler is
	 * swallowed, so the caller gets no signal.
	 */
	public void openOutWebView(String aURL){
		try{
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setData(Uri.parse(aURL));
			s_instance.startActivity(viewIntent);
		}
		catch(Exception e){}
	}

	/**
	 * Returns the manifest versionName, or "" when the package lookup fails.
	 */
	public String getAppVersion(){
		try {
            PackageInfo packageInfo = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
	}

	/**
	 * The version code is also part of the expansion file name that LoadAB looks for; 0 is
	 * returned if the lookup fails.
	 */
	public int getVersionCode(){
		try {
			return s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int addTwoNumbers(int i , int j){
		return i + j;
	}

	public static String getAvailableInternalMemorySize() {
	    return String.valueOf(FileHelp.getAvailableInternalMemorySize());
	}

	/**
	 * Catching Throwable rather than Exception also covers errors such as a missing
	 * getAvailableBytes on older platforms; in every failure case the method returns 1024.
	 */
	public long getFreeSpace(){
		try{
			File root = Environment.getDataDirectory();
			StatFs sf = new StatFs(root.getPath());
			return sf.getAvailableBytes();
		}
		catch(Throwable th){
			return 1024;
		}
	}

	/**
	 * Acquires one wake lock, held until the activity is destroyed (see destroy); any failure is
	 * swallowed.
	 */
	public static void wakeLock(){
		try{
			// The window flag is added on every call, but the null check below means the wake lock
			// is created and acquired only once, so repeated calls do not stack acquisitions.
			s_instance.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			PowerManager aManager = (PowerManager) s_instance.getSystemService( Context.POWER_SERVICE);
		    if(mWakeLock == null){
		    	mWakeLock = aManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK), "MyWakeLock");
		    	mWakeLock.acquire();
		    }
		}
		catch(Exception e){}
	}

	/**
	 * The first successful call reads the raw id from FYData, stores its MD5 under "DeviceId" in
	 * MyPrefsFile and returns that hash. Later calls return the stored hash without asking FYData
	 * again. If FYData returns null, nothing is stored, "Error DeviceId" is returned, and the next
	 * call tries again.
	 */
	public String getDeviceId(){
		SharedPreferences settings = ((SlgMain) s_instance).getSharedPreferences(PREFS_NAME, 0);
		if(settings != null){
			String strDeviceId = settings.getString("DeviceId", null);
			if(strDeviceId != null){
				return strDeviceId;
			}
		}
		FYData aFYData = FYData.getInstance();
		String deviceId = aFYData.getDeviceId(s_instance);
		if(deviceId != null){
			SharedPreferences.Editor editor = settings.edit();
			String strMd5 = FYUtils.md5Encrypt(deviceId.toString());
			if(editor != null){
				editor.putString("DeviceId", strMd5);
				editor.commit();
			}
			return strMd5;
		}
		return "Error DeviceId";
	}

    /**
     * Battery broadcasts update mCurBatteryLevel; a missing "level" extra stores 0, not the previous
     * value.
     */
    private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Registered only for ACTION_BATTERY_CHANGED in init, so this check guards against any
            // other action that reaches the receiver.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
            {
                //获取当前电量
                mCurBatteryLevel = intent.getIntExtra("level", 0);
                // The charging state is only logged; it is not stored or passed to the game.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                String strLog = "isCharging:false";
                if(isCharging){
                	strLog = "isCharging:true";
                }
				Log.v("SDKPlugin",strLog);
            }
        }
    };

	/**
	 * Registering for the sticky battery broadcast makes the receiver get the current level soon
	 * after this call; a registration failure is swallowed and the level stays at its last value.
	 */
	public void init(SlgMain activity){
		s_instance = activity;
		try{
			s_instance.registerReceiver(this.batteryChangedReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		catch(Exception e){}
	}

	/**
	 * Called from the activity's onDestroy: unregisters init's battery receiver and releases the
	 * wake lock.
	 */
	public void destroy(SlgMain activity){
		try{
			// Unregistering a receiver that init never registered throws; the catch absorbs it so
			// the wake lock below is still released.
			activity.unregisterReceiver(this.batteryChangedReceiver);
		}
		catch(Exception e){}
		if(mWakeLock != null){
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * strClientId is not used; the two ids are the ones bindGoogleCallBack and
	 * setGoogleTokenErrMsg check.
	 */
	public void googleLogin(String strClientId,int aCallBackFun,int aCallBackError){
		mGoogleLoginReturnCallFun = aCallBackFun;
		mGoogleLoginReturnErrorCallFun = aCallBackError;
	}

	public static void facebookLogin(int aCallBackFun,int aCallBackError){
		mFaceBookLoginReturnCallFun = aCallBackFun;
		mFaceBookLoginReturnErrorCallFun = aCallBackError;
	}

	public static void facebookLoginOut(){
	}

	/**
	 * Writes to the same MyPrefsFile that holds the cached device id; commit writes synchronously
	 * on the calling thread.
	 */
	public void setSystempush(boolean push){
		mPushMessage = push;
		SharedPreferences settings = s_instance.getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(settings != null){
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null){
				editor.putBoolean("PushMessage", push);
				editor.commit();
			}
		}
	}

	public static String getNetworkType(){
		return "";
	}

	public String GetDeviceInfo(){
		return HelpTool.GetDeviceInfo();
	}

	public String getCountry(){
		return HelpTool.getCountry();
	}

	public String getLanguage(){
		return HelpTool.getLanguage();
	}

	/**
	 * The activity's language is switched before HelpTool.registerNotify runs.
	 */
	public void setLanguage(String lang){
		SDKPlugin.Lang = lang;
		s_instance.setLanguage(lang);
		HelpTool.registerNotify();
	}
	/**
	 * Stores the server, player and account ids that verifyPayment posts, then calls
	 * HelpTool.registerNotify.
	 */
	public void doLogin(String gameServer,String playerId,String account){

		Log.d("SDKPlugin","sid:"+gameServer);
		Log.d("SDKPlugin","pid:"+playerId);
		Log.d("SDKPlugin","uid:"+account);
		mSid = gameServer;
		mPid = playerId;
		mUid = account;
		HelpTool.registerNotify();
	}

	public void doCreatUser(String aUserID,String aLoginTime){

	}

	/**
	 * Only strPlayerID is sent, under the key "create_role" of the event "af_add_payment_info";
	 * the server id and role name are not used.
	 */
	public void doCreateRole(String strServerID,String strPlayerID,String strRoleName){
		Map eventValue = new HashMap();
		eventValue.put("create_role",strPlayerID);
		AppsFlyerLib.getInstance().trackEvent(s_instance, "af_add_payment_info", eventValue);
	}


	/**
	 * An empty level returns before mLevel changes. Levels "4", "8" and "10" each send their own
	 * event, and every non-empty level ends in trackAccount. A non-numeric level such as "4a" is
	 * still stored in mLevel, and then Integer.parseInt throws NumberFormatException to the
	 * caller.
	 */
	public void doUpdateRole(String strLevel){
		if(strLevel.equals("")){
			return;
		}
		mLevel = strLevel;
		Map eventValue = new HashMap();
		if(strLevel.equals("4")){
			eventValue.put(AFInAppEventParameterName.LEVEL,Integer.parseInt(strLevel));
			AppsFlyerLib.getInstance().trackEvent(s_instance, "ex_level_4", eventValue);
		}
		else if(strLevel.equals("8")){
			eventValue.put(AFInAppEventParameterName.LEVEL,Integer.parseInt(strLevel));
			AppsFlyerLib.getInstance().trackEvent(s_instance, "ex_level_8", eventValue);
		}
		else if(strLevel.equals("10")){
			eventValue.put(AFInAppEventParameterName.LEVEL,Integer.parseInt(strLevel));
			AppsFlyerLib.getInstance().trackEvent(s_instance, "ex_level_10", eventValue);
		}
		SDKTxwyPassport.trackAccount(s_instance,mSid,Integer.parseInt(mLevel));
	}

	public static void setVerifyURL(String aURL){
		mverifyURL = aURL;
	}
	/**
	 * Returns 0 only when the server answers HTTP 200 with a JSON body whose "code" parses to 1,
	 * for example {"code":"1"}. A body of {"code":"0"}, a non-200 status, a missing "code" or any
	 * other exception gives -1. The POST runs on the calling thread, so the call blocks until the
	 * server replies.
	 */
	public static int verifyPayment(String receipt,String signature){
		try{
			SlgMain activity = s_instance;
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(mverifyURL);
			Log.d("SDKPlugin", "mverifyURL: "+mverifyURL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("purchase", receipt));
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
			// getDeviceId may create and store the hashed id here if it has not been cached yet.
			nameValuePairs.add(new BasicNameValuePair("deviceid", instance().getDeviceId()));
			nameValuePairs.add(new BasicNameValuePair("serverid", mSid));
			nameValuePairs.add(new BasicNameValuePair("playerid", mPid));
			nameValuePairs.add(new BasicNameValuePair("account", mUid));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			httppost.setEntity(entity);
			//Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			if(response.getStatusLine().getStatusCode() == 200){
				HttpEntity resEntity = response.getEntity();
				if(resEntity != null){
					String strCon = EntityUtils.toString(resEntity);
					JSONObject result = new JSONObject(strCon);
					int code = Integer.parseInt(result.getString("code"));
					Log.d("SDKPlugin", "code: "+code);
					if(code == 1){
						return 0;
					}
				}
			}
		}catch (Exception e) {
				Log.d("SDKPlugin", "an error occured while sending file...", e);
		}
		return -1;
	}

	public void setGcmURL(String aURL){
		mGcmURL = aURL;
	}

	/**
	 * Does nothing in the domestic build. Every key of the store-info JSON is queried as a SKU; an
	 * empty mStrStoreInfo makes new JSONObject throw and is only logged.
	 */
	public void queryWithProducts() {
		// 国内版不用初始化
		if (SlgMain.mGuoNei) {
			return;
		}

		try {
			ArrayList<String> list = new ArrayList<String>();
			// The map is cleared only when there is store info; an empty string makes the
			// JSONObject constructor below throw before any query is made.
			if (!mStrStoreInfo.equals("")) {
				this.mapSkusValue.clear();
				list.clear();
			}

			JSONObject jsonO = new JSONObject(mStrStoreInfo);
			Iterator iterator = jsonO.keys();

			while (iterator.hasNext()) {
				String strKey = (String) iterator.next();
				list.add(strKey);
			}
			// Each key of the store-info JSON is passed on as a SKU id; the listener below gets
			// the product details back.
			SDKTxwyPassport.queryWithProducts(s_instance, list, new SDKTxwyPassport.ProductQueringListener() {
				@Override
				public void onQuery(List<SkuDetails> skuDetailsList) {
					if (skuDetailsList == null) {
						Log.e("SDKPlugin", "queryWithProducts 查询失败");
						return;
					}
					// Counts from 1 and reads index i - 1, so it visits every element once in list
					// order.
					for (int i = 1; i <= skuDetailsList.toArray().length; i++) {
						SkuDetails skuDetails = ((SkuDetails) skuDetailsList.toArray()[i - 1]);
						if (skuDetails != null) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("mSku", skuDetails.getSku());
								jsonObject.put("mAmount", skuDetails.getAmount());
								jsonObject.put("mCur", skuDetails.getCur());
								jsonObject.put("mDisplayPrice", skuDetails.getDisplayPrice());
								jsonObject.put("mTitle", skuDetails.getTitle());
								jsonObject.put("mDescription", skuDetails.getDescription());
								// Each SKU maps to a JSON string with six fields, and a repeated
								// SKU overwrites the earlier entry.
								mapSkusValue.put(skuDetails.getSku(), jsonObject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// Sent once the loop ends, even when no details were stored; the empty message
					// means Unity must read the results through getProductsBySku.
					UnityPlayer.UnitySendMessage("AppStart", "onQueryWithProductsReturnCall", "");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call replaces the store info and runs the product query again.
	 */
	public void setStroeInfo(String aStoreInfo){
		mStrStoreInfo = aStoreInfo;
		queryWithProducts();
	}

	/**
	 * Returns the JSON string stored by the query for this SKU, or "" when that SKU has not been
	 * returned yet.
	 */
	public String getProductsBySku(String aSku){
		if(mapSkusValue.get(aSku) != null){
			return mapSkusValue.get(aSku).toString();
		}
		return "";
	}

    /**
     * An instance field, but the class is used through its single instance, so the query listener
     * and getProductsBySku share this one map.
     */
    HashMap mapSkusValue = new HashMap();

	// 邀请好友
	public static void presentAppInviteDialog(final String strTitle,final String strCode,final String strContent,final int aCallBack){
		// Only the callback id is kept for facebookAppInviteReturn; the title and content are not
		// used.
		mFaceBookPresentAppInviteDialogReturn = aCallBack;
		s_instance.runOnUiThread(new Runnable(){
			public void run(){
				strCode.length();
			}
		});
	}

	public static void facebookAppInviteReturn(){
		if(mFaceBookPresentAppInviteDialogReturn == -1){
			return;
		}
		s_instance.runOnUiThread(new Runnable(){
				public void run(){
					mFaceBookPresentAppInviteDialogReturn  = -1;
			    }
			});
	}

	public static void presentShareDialog(final String aEmpty,final String strContent,final String strCode,final int aCallBack){
		// Stores the id that facebookShareDialogReturn clears; the dialog arguments are not used.
		mFaceBookPresentShareDialogReturn = aCallBack;
		s_instance.runOnUiThread(new Runnable(){
			public void run(){
			}
		});
	}

	public static void facebookShareDialogReturn(){
		if(mFaceBookPresentShareDialogReturn == -1){
			return;
		}
		s_instance.runOnUiThread(new Runnable(){
			public void run(){
				mFaceBookPresentShareDialogReturn  = -1;
			}
		});
	}

	public void setInvationCode(String strCode){
		Log.d("SDKPlugin", "setInvationCode mStrInvationCode: "+strCode);
		mStrInvationCode = strCode;
	}

	/**
	 * Package-private, so only code in this package can read the code stored by setInvationCode.
	 */
	static String getInvationCode(){
		Log.d("SDKPlugin", "mStrInvationCode: "+mStrInvationCode);
		return mStrInvationCode;
	}

	public void copyText(final String strcontent){
		// The clipboard is set on the UI thread, so the copy happens after this method returns.
		s_instance.runOnUiThread(new Runnable(){
			public void run(){
				ClipboardManager cmb = (ClipboardManager) s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Label", strcontent);
				cmb.setPrimaryClip(clip);
		    }
		});
	}

	/**
	 * Returns "" if the clipboard is empty or holds no text.
	 */
	public String pasteText(){
		ClipboardManager cmb = (ClipboardManager) s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cmb.getText();
		// Surrounding whitespace is trimmed, so "  AB12 \n" returns "AB12".
		return text == null ? "" : text.toString().trim();
	}

	//登陆回调
	public void xdCallBack(String accessToken) {
		Log.d("SDKPlugin", "xdCallBack: " + accessToken);
		// Forwards the access token unchanged to the Unity object "AppStart"; the token is also
		// written to the debug log.
		UnityPlayer.UnitySendMessage("AppStart", "onXdLoginReturnCall", accessToken);
	}

	//初始化信动数据
	public String getInitAccountInfo() {
		// Delegates to the account object held by the activity, as xdChangeLogin and xdLogin also
		// do.
		return s_instance.getXinDongAccount().getInitAccountInfo();
	}

	//信动切换登陆
	public void xdChangeLogin() {
		s_instance.getXinDongAccount().xdChangeLogin();
	}

	//信动登陆
	public void xdLogin() {
		s_instance.getXinDongAccount().xdLogin();
	}

	public String getAccountNames() {
		return "";
	}

	public static void setPauseCallFun(int aRevert) {
	}

	//用户中心
	public void userCenter(){
		Log.d("SDKPlugin", "userCenter");
		// Uses the current mSid and mName, so before initRoleInfo the default server "1" and the
		// default name are sent.
		SDKTxwyPassport.userCenter(s_instance, mSid, mName, getAppVersion());
	}

	//bug反馈
	public void bugReport(){
		Log.d("SDKPlugin", "bugReport");
		SDKTxwyPassport.bugReport(s_instance, mSid, mName, getAppVersion());
	}

	//评论
	public void storeReview() {
		SDKTxwyPassport.storeReview(s_instance, new SDKTxwyPassport.storeReviewListener() {
			@Override
			public void onClickReview() {

			}
			@Override
			public void onClickWait() {

			}
			@Override
			public void onClickRefuse() {

			}
		});
	}

	//刷新角色信息
	public void initRoleInfo(String aLevel, String aRoleName, String aSid){
		// All three values are stored before the empty check, so an empty level still updates the
		// server and name but skips trackAccount.
		mLevel = aLevel;
		mSid = aSid;
		mName = aRoleName;
		if(mLevel.equals("")){
			return;
		}
		SDKTxwyPassport.trackAccount(s_instance, mSid, Integer.parseInt(mLevel));
	}

	//打开摄像机
	public void openCamera(){
		Log.d("SDKPlugin", "openCamera");
		s_instance.openCamera();
	}

	//打开相册
	public void openGallery(){
		Log.d("SDKPlugin", "openGallery");
		s_instance.openGallery();
	}

	//设置地区，小于2时为国内版
	public void setRegion(int region) {
		// For example, region 1 sets mGuoNei to true and region 2 sets it to false;
		// queryWithProducts reads the flag, so this must run before setStroeInfo to take effect.
		SDKPlugin.Region = region;
		SlgMain.mGuoNei = (Region < 2);
	}

	public static void doUpdateAppFromMarket(){

	}

	//set图像存储路径
	public void setAvatarSavePath(String strPath){
		avatarSavePath = strPath;
	}


	public void doPauseCallFun() { }
	public void doResumeCallFun() { }
	public static void setResumeCallFun(int aRevert) { }
	/**
	 * Returns the same path as getObbDirPath.
	 */
	public String getObbDir() { return s_instance.getObbDir().getPath(); }

	public void trackEvt(String type) { SDKTxwyPassport.evtTrack(s_instance, type); }

	/**
	 * Copies the stream in 1024-byte chunks. On an IOException it returns the bytes read so far,
	 * and the streams are closed only when reading finishes normally.
	 */
	private static byte[] readAllBytes(InputStream aInputStream) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = aInputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			aInputStream.close();
		} catch (IOException e) {
		}
		return baos.toByteArray();
	}

	// 有主扩展包(obb)时从中读取，否则从assets读取
	public byte[] LoadAB(String aName) {
		InputStream is = null;
		try {
            // With version code 12 and package name p, this is "<obb dir>/main.12.p.obb"; entries
            // inside it are looked up under "assets/" plus aName.
            String mainExpPath = s_instance.getObbDir().getPath() + "/" + "main." +  getVersionCode() + "." +s_instance.getPackageName() + ".obb";
			File f = new File(mainExpPath);
			// When the expansion file exists, the APK assets are never consulted, even if the
			// entry is missing from the file.
			if (f.exists()) {
				ZipResourceFile expansionFile = new ZipResourceFile(mainExpPath);
				is = expansionFile.getInputStream("assets/"+aName);
			} else {
				AssetManager am = s_instance.getAssets();
				is = am.open(aName);
			}
		} catch (IOException e) {
			Log.v("unity", e.getMessage());
		}
		// A stream that could not be opened gives an empty array rather than null.
		if (is == null) {
			return new byte[0];
		}
		return readAllBytes(is);
	}


	//打开TapTap论坛
	public void openTapTapForum(){
		// Delegates the forum screen to CometPassport using the current activity.
		CometPassport.openTapTapForum(s_instance);
	}

}
