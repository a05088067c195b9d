/*
 * Drives Google Play in-app billing for the SDK through one shared instance. Setup builds an
 * IabHelper from the app's public key, then a purchase runs inventory query, server order id, Play
 * purchase screen, server receipt check and consume, in that order. Owned items found by a query
 * are verified and consumed before any new purchase. Consumes and retries run on a private
 * HandlerThread; retries repeat up to mTimes times, interval seconds apart, as armed by the order
 * server's reply. The Activity, setup flag and setup listener are static and shared, and mProduct
 * holds the purchase in progress until its listener hears the outcome.
 */
package com.soldevel.passport.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.soldevel.passport.billing.util.IabException;
import com.soldevel.passport.billing.util.IabHelper;
import com.soldevel.passport.billing.util.IabResult;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.billing.util.Purchase;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackStringListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are made only through getInstance; the private constructor starts billing setup at
 * once, so the Activity must already be stored.
 */
public class PayHelper {
    private static final String TAG = "SDK PayHelper";
    /**
     * Holds the isClick value of the latest getInstance call; the methods below take their own
     * isClick argument, which decides whether a failure shows a toast or cancels the current
     * product.
     */
    public static boolean isClick = false;
    /**
     * Request code handed to launchPurchaseFlow; the purchase screen's result comes back through
     * onActivityResult, which passes it to the helper.
     */
    public static final int PURCHASE_REQUEST_CODE = 999;
    /**
     * Retry budget armed when an order reply carries a positive interval; remedy spends one per
     * inventory query, so at most this many retry queries follow one failed verification.
     */
    public static final int REMEDY_TIMES = 10;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    static volatile PayHelper instance;
    /**
     * Shared by every instance method and by the static getOrderIDOnlyForCBT; it is replaced
     * whenever getInstance gets a different non-null Activity, and a null argument keeps the old
     * one.
     */
    private static Activity activity;
    /**
     * Setup listener waiting for an answer; bindGooglePlay tells it the setup result and onDestroy
     * tells it false.
     */
    private static OnSetupPayHelperListener onSetupPayHelperListener;
    /**
     * Set once Play setup succeeds so setupPayHelper can answer true immediately; onDestroy clears
     * it, after which setup must run again.
     */
    private static boolean isSetupSuccess = false;

    /**
     * Null whenever there is no billing (empty key, or after onDestroy); most public methods check
     * it and return early.
     */
    private IabHelper mIabHelper;
    /**
     * Runs on myHandlerThread's Looper, so consumes and retries are handled one at a time off the
     * UI thread.
     */
    private Handler mHandler;
    private HandlerThread myHandlerThread;

    /**
     * Kept so showDialog can dismiss an earlier dialog before showing a new one.
     */
    private AlertDialog mDialog;

    /**
     * Purchase in progress. invoke reports to its listener and invokeCancel clears it, so once
     * cleared any later outcome for that purchase is dropped by invoke.
     */
    private Product mProduct;
    /**
     * Message codes understood by the handler in initHandler and built by sendMessage.
     */
    private final int WHAT_CONSUME = 1;
    private final int WHAT_REMEDY_ONCE = 2;
    private final int WHAT_REMEDY = 3;
    /**
     * Seconds between retries, taken from the order server reply; a retry is scheduled only while
     * both this and mTimes are above zero.
     */
    private int interval;
    /**
     * Retries left; set to REMEDY_TIMES by an order reply, reduced by remedy, and zeroed by
     * startPayment, a successful consume or a logged-out user.
     */
    private int mTimes = 0;
    /**
     * True only while a purchase started by startPayment is in its inventory step; it gates the
     * retry toast and cancel in queryInventoryFinishedListener.
     */
    private boolean isBuy = false;

    /**
     * Receipt-check endpoint used instead of the pay host when the stored app id equals the fixed
     * literal checked in verifyDeveloperPayload.
     */
    private final String TEST_URL3 = "https://testpay.gamepay.example/pay/googleplay/callback.ashx?format=json&";//测试URL
    /**
     * Order-id endpoint used instead of the pay host when the stored app id equals the same
     * literal.
     */
    private static final String TEST_URL2 = "https://testpay.gamepay.example/srv/getorder.ashx?";//获取OrderID

    private PayHelper(boolean isClick) {
        initIabHelper(isClick);
    }

    /**
     * Returns the one shared instance, creating it on the first call. The Activity is stored
     * before creation because setup reads the public key from it; with no Activity the key is
     * empty and setup ends in onDestroy. isClick1 only affects setup toasts when this call creates
     * the instance.
     */
    public static PayHelper getInstance(Activity activity_, boolean isClick1) {
        LogUtil.d(TAG, "PayHelper getInstance");
        if (activity_ != null && activity != activity_)
            activity = activity_;
        isClick = isClick1;
        if (instance == null) {
            synchronized (PayHelper.class) {
                if (instance == null) {
                    instance = new PayHelper(isClick1);
                }
            }
        }
        return instance;
    }

    /**
     * When setup already succeeded the listener hears true at once and is not stored. Otherwise it
     * replaces any earlier listener and setup runs again, which creates a new IabHelper and a new
     * handler thread.
     */
    public void setupPayHelper(boolean isClick, OnSetupPayHelperListener onSetupPayHelperListener_) {
        LogUtil.d(TAG, "----setupPayHelper----");
        if (isSetupSuccess) {
            onSetupPayHelperListener_.onSetupFinished(true);
            return;
        }
        onSetupPayHelperListener = onSetupPayHelperListener_;
        initIabHelper(isClick);
    }

    /**
     * Reads the public key from the Activity, creates the helper, starts the asynchronous Play
     * setup and then the handler thread; the setup outcome arrives later in bindGooglePlay's
     * callback.
     */
    private void initIabHelper(boolean isClick) {
        LogUtil.d(TAG, "----initIabHelper----");
        String pubkey = activity == null ? "" : CometUtility.getIABPubkey(activity);
        LogUtil.d(TAG, "initIabHelper-->PubKey: " + pubkey);
        // No activity yet, or an empty key, means there is no billing: onDestroy clears state, stops
        // the handler thread if one exists and tells a waiting setup listener false.
        if (TextUtils.isEmpty(pubkey)) {
            LogUtil.d(TAG, "initIabHelper-->pubkey is empty!");
            // A toast with code 04 appears only for a user click; background setup fails silently
            // apart from the log.
            if (isClick) {
                LogUtil.d(TAG, "initIabHelper-->pubkey is empty,showFail(04)!");
                showFail("04");
            }
            onDestroy();
            return;
        }
        mIabHelper = new IabHelper(activity, pubkey);
        mIabHelper.enableDebugLogging(false);
        bindGooglePlay(isClick);
        initHandler();
    }

    /**
     * Starts the asynchronous Play connection. Success sets isSetupSuccess and tells the setup
     * listener true; failure tells it false, sends an error001 entry to the remote log and shows
     * code 001 only for a user click.
     */
    private void bindGooglePlay(boolean isClick) {
        LogUtil.d(TAG, "----bindGooglePlay----");
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    if (null != onSetupPayHelperListener)
                        onSetupPayHelperListener.onSetupFinished(false);
                    LogUtil.d(TAG, "bindGooglePlay-->IabHelper statSetp is fail." + result);
                    if (isClick) {
                        LogUtil.d(TAG, "bindGooglePlay-->IabHelper statSetp is fail,showFail(001)!");
                        showFail("001");
                    }
                    LogUtil.d(TAG, "bindGooglePlay-->" + "mProductID:" + "pubkey:" + CometUtility.getIABPubkey(activity) + result.getMessage() + "---" + result.getResponse());
                    iabLog("error001:", "mProductID:" + "pubkey:" + CometUtility.getIABPubkey(activity) + result.getMessage() + "---" + result.getResponse(), "");
                } else {
                    // Set before the listener runs, so a setupPayHelper call made from inside the
                    // listener already sees success.
                    isSetupSuccess = true;
                    if (null != onSetupPayHelperListener)
                        onSetupPayHelperListener.onSetupFinished(true);
                    LogUtil.d(TAG, "bindGooglePlay-->" + "成功：Google play Setup success,Querying inventory");
                }
            }
        });
    }

    /**
     * Entry point for a user purchase; all work runs on the UI thread. Without a helper it first
     * runs setup and calls itself again on success, or cancels on failure. Otherwise it zeroes the
     * retries, marks isBuy and queries inventory for this one sku; the flow continues in
     * queryInventoryFinishedListener.
     */
    public void startPayment(@NonNull final Product product, final boolean isClick) {
        LogUtil.d(TAG, "---startPayment---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (product == null) {
                    LogUtil.d(TAG, "startPayment-->" + "product is null, Check your product!");
                    return;
                }
                // Stored before the helper check so a failed setup can still cancel this product
                // through invokeCancel.
                mProduct = product;
                if (null == mIabHelper) {
                    LogUtil.d(TAG, "startPayment-->" + "mIabHelper is null");
                    // On success the nested call starts the whole method over, now with a helper
                    // present.
                    setupPayHelper(isClick, new OnSetupPayHelperListener() {
                        @Override
                        public void onSetupFinished(boolean isSuccess) {
                            if (isSuccess) {
                                startPayment(product, isClick);
                            } else {
                                invokeCancel();
                            }
                        }
                    });
                    return;
                }
                LogUtil.d(TAG, "startPayment-->" + "点击支付");
                if (mIabHelper == null)
                    return;
                mIabHelper.flagEndAsync();
                // A new purchase starts with no retries; getOrderID arms them again from the
                // server's interval.
                resetTimes(0);
                // If the helper reports setup as not done, checkSetupDoneListener cancels this
                // product.
                mIabHelper.setCheckSetupDoneListener(checkSetupDoneListener);
                LogUtil.d(TAG, "startPayment-->" + "Product Info:");
                LogUtil.d(TAG, "startPayment-->mOrderId: " + mProduct.mOrderId);
                LogUtil.d(TAG, "startPayment-->mProductID: " + mProduct.mProductID);
                LogUtil.d(TAG, "startPayment-->mMark: " + mProduct.mMark);
                LogUtil.d(TAG, "startPayment-->mSvrID: " + mProduct.mSvrID);
                LogUtil.d(TAG, "startPayment-->mLevel: " + mProduct.mLevel);
                try {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(product.mProductID);
                    // Set before the query so a failed verification of an already owned item shows
                    // the retry toast and cancels this purchase.
                    isBuy = true;
                    mIabHelper.queryInventoryAsync(true, skuList, null, queryInventoryFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "startPayment-->" + "startPayment end");
            }
        });
    }

    /**
     * Cancels the current product when Play setup turns out not to be done; a true result needs no
     * action.
     */
    IabHelper.CheckSetupDoneListener checkSetupDoneListener = new IabHelper.CheckSetupDoneListener() {
        @Override
        public void onSetupDone(boolean isSetup) {
            if (!isSetup) {
                LogUtil.d(TAG, "Google play SetupDone fail  ,please check account");
                LogUtil.d(TAG, "Google play 初始化失败，请检查账号");
                invokeCancel();
            }
        }
    };



    /**
     * Formats the localized ERROR_INFO template with a short code such as "04" or "02-<response>"
     * and shows it as a toast; the same codes appear in the iabLog entries sent next to it.
     */
    private void showFail(String info) {
        String errorTip = XDHelper.getStringByLocale(activity, "ERROR_INFO");
        XDHelper.showToast(activity,String.format(errorTip, info));
    }

    /**
     * Sets the retry budget directly; 0 stops further retries because remedy and sendMessage both
     * need mTimes above zero.
     */
    public void resetTimes(int times) {
        mTimes = times;
        LogUtil.d(TAG, "resetTimes-->" + "补单次数:" + mTimes + " 补单间隔:" + interval);
    }

    /**
     * One retry step. Disabled retries stop it, cancelling only for a click; with no logged-in
     * user it also zeroes interval and mTimes so the chain ends. While both mTimes and interval
     * are positive it re-queries every owned purchase and spends one retry, and
     * queryInventoryFinishedListener then verifies and consumes, or schedules the next step.
     */
    public void remedy(boolean isClick) {
        LogUtil.d(TAG, "----remedyOnce----");
        if (null == mIabHelper)
            return;

        // CAN_REPAYMENT is written by mConsumeFinishedListener; a missing value reads as "true",
        // so retries are allowed until a consume failure turns them off.
        if (SP.getString(activity, Constants.CAN_REPAYMENT, "true").equals("false")) {
            if (isClick)
                invokeCancel();
            return;
        }

        // A UID of 0 is treated as no logged-in user.
        if (SP.getInt(activity, Constants.UID, 0)==0){
            interval = 0;
            mTimes = 0;
            LogUtil.d("SDK", "remedy user not login");
            return;
        }
        LogUtil.d(TAG, "remedy-->" + "开始补单。" + "--补单次数:" + mTimes);
        // Example: an order reply gives interval 20, so mTimes is 10; each failed verification
        // waits 20 s and runs this step, after ten queries mTimes is 0 and the listener schedules
        // no more.
        if (mTimes >0 && interval>0) {//补单次数大于0 并且间隔大于0 的时候 补单
            LogUtil.d(TAG, "remedy-->" + "补单次数:" + mTimes);
            try {
                // No sku list is passed, so the query covers all owned purchases, not only the
                // current product.
                mIabHelper.queryInventoryAsync(true, queryInventoryFinishedListener);
                mTimes--;
                iabLog("rePayment", "", "");
            } catch (IabHelper.IabAsyncInProgressException e) {
                if (isClick)
                    invokeCancel();
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets callers run an owned-purchase query with their own listener; without a helper it does
     * nothing and the listener is never called.
     */
    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener_) {
        LogUtil.d(TAG, "--queryInventoryAsync--");
        if (null == mIabHelper) return;
        try {
            mIabHelper.queryInventoryAsync(true, queryInventoryFinishedListener_);
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogUtil.d(TAG, "--queryInventoryAsync catch error--");
            e.printStackTrace();
        }
    }

    /**
     * Single re-query queued after a failed consume; unlike remedy it ignores login, mTimes and
     * interval and spends no retry.
     */
    public void remedyOnce(boolean isClick) {
        LogUtil.d(TAG, "----remedyOnce----");
        if (null == mIabHelper)
            return;

        if (SP.getString(activity, Constants.CAN_REPAYMENT, "true").equals("false")) {
            if (isClick)
                invokeCancel();
            return;
        }

        try {
            mIabHelper.queryInventoryAsync(true, queryInventoryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            if (isClick)
                invokeCancel();
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new HandlerThread and binds mHandler to it; handleMessage dispatches on
     * msg.what to a consume, a one-off re-query or a counted retry.
     */
    private void initHandler() {
        LogUtil.d(TAG, "----initHandler----");
        myHandlerThread = new HandlerThread("handler-thread");
        myHandlerThread.start();
        mHandler = new Handler(myHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHAT_CONSUME) {
                    Purchase purchase = (Purchase) msg.obj;
                    try {
                        // The consume result is handled in mConsumeFinishedListener, which may
                        // queue a re-query.
                        mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        LogUtil.d(TAG, "消费商品异常");
                        e.printStackTrace();
                    }
                } else if (msg.what == WHAT_REMEDY_ONCE) {
                    // true is passed so a failure in the step cancels the current product.
                    remedyOnce(true);
                } else if (msg.what == WHAT_REMEDY) {
                    remedy(true);
                }
            }
        };
    }

    /**
     * Queues work for the handler thread. With no logged-in user nothing is queued, not even a
     * consume, and the retry budget is zeroed. A retry is queued only while interval and mTimes
     * are both positive, after a delay on a separate thread.
     */
    private void sendMessage(int type, Purchase purchase) {
        if (SP.getInt(activity, Constants.UID, 0)==0){
            LogUtil.d("SDK", "rePayment user not login");
            resetTimes(0);
            return;
        }

        LogUtil.d(TAG, "sendMessage-->" + "what:" + type);
        // One Message is built here and, for a retry, sent later from the sleeping thread.
        final Message message = new Message();
        switch (type) {
            case WHAT_CONSUME:
                message.what = WHAT_CONSUME;
                message.obj = purchase;
                mHandler.sendMessage(message);
                break;
            case WHAT_REMEDY_ONCE:
                message.what = WHAT_REMEDY_ONCE;
                mHandler.sendMessage(message);
                break;
            case WHAT_REMEDY:

                // 补单前在子线程中等待补单间隔
                if (interval > 0 && mTimes > 0) {
                    new Thread() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "interval : " + interval);
                            LogUtil.d(TAG, "mTimes : " + mTimes);
                            try {
                                // interval is in seconds; 20 becomes a 20000 ms sleep before the
                                // retry is queued.
                                Thread.sleep(interval * 1000);
                                message.what = WHAT_REMEDY;
                                mHandler.sendMessage(message);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }.start();
                }

                break;
        }
    }

    /**
     * Looks up the sku's details with a blocking inventory query and passes them to getOrderID. A
     * null inventory shows code 10, logs and cancels; an IabException leaves the details null, and
     * getOrderID then cancels.
     */
    public void Prepayment(Product product) {
        LogUtil.d(TAG, "----Prepayment----");
        LogUtil.d(TAG, "Prepayment-->" + "预支付开始");
        if (product == null) return;
        LogUtil.d(TAG, "Prepayment-->商品ID: " + product.mProductID);
        SkuDetails skuDetails = null;
        try {
            List<String> skuList = new ArrayList<>();
            skuList.add(product.mProductID);
            Inventory inventory = mIabHelper.queryInventory(true, skuList, null);
            if (inventory == null) {
                LogUtil.d(TAG, "Prepayment-->" + "库存中查询欲购买商品失败");
                showFail("10");
                iabLog("error10:", "", product.mOrderId);
                invokeCancel();
                return;
            }
            skuDetails = inventory.getSkuDetails(product.mProductID);
        } catch (IabException e) {
            e.printStackTrace();
        }

        getOrderID(skuDetails, product);
    }

    /**
     * Asks the pay server for an order id for this sku's amount and currency plus stored user and
     * device data, then launches the purchase. The query string goes through CometUtility.setPost
     * before the GET. A zero ret with a non-empty message takes the message as the order id and
     * calls executePayment; anything else cancels.
     */
    private void getOrderID(final SkuDetails details, final Product product) {
        LogUtil.d(TAG, "----getOrderID----");
        if (details == null) {
            LogUtil.d(TAG, "getOrderID-->details is null ,return");
            invokeCancel();
            return;
        }
        LogUtil.d(TAG, "getOrderID-->开始从服务器获得订单号");
        // Formatted with the locale in CometOptions.lang; level and version fill the %d slots and
        // paytype is fixed at 47 for this request.
        String p = String.format(CometOptions.lang, "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&" +
                        "xd_uname=%s&paytype=47&mark=%s&level=%d&sdkver=%s&version=%d&" +
                        "device_id=%s&pid=%s",
                details.getAmount(), CometUtility.urlencode(details.getCur())
                , SP.getString(activity, Constants.APPID, ""), CometUtility.urlencode(product.mSvrID)
                , SP.getInt(activity, Constants.UID, 0) + "", CometUtility.urlencode(SP.getString(activity, Constants.USERNAME, ""))
                , SP.getString(activity, Constants.XD_UNAME, "")
                , CometUtility.urlencode(product.mMark), product.mLevel, CometUtility.urlencode(CometPassport.SDK_Ver)
                , CometOptions.version, CometUtility.urlencode(SP.getString(activity, Constants.DEVICEID, "")), CometUtility.urlencode(product.mProductID)
        );
        p = CometUtility.setPost(activity, p);
        String url = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(activity));
        // The test endpoint replaces the pay host only when the stored app id equals this exact
        // literal.
        if (SP.getString(activity, Constants.APPID, "").equals("10000000"))
            url = TEST_URL2;
        LogUtil.d(TAG, "getOrderID-->" + url + p);
        HttpUrlConnectioHelper.doGet(activity, url + p, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object o) {
                // A reply that is not a JSONObject is ignored here, so neither the product
                // listener nor executePayment is reached.
                if (o != null && o instanceof JSONObject) {
                    JSONObject json = (JSONObject) o;
                    LogUtil.d(TAG, "getOrderID-->" + json.toString());
                    iabLog("get order" + json.toString(), "", "");
                    // ret starts at 0, so a reply with neither "ret" nor "code" counts as success.
                    int ret = 0;
                    String msg = "";
                    if (json.has("ret")) {
                        try {
                            ret = json.getInt("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Read after "ret", so when both keys are present "code" decides the result.
                    if (json.has("code")) {
                        try {
                            ret = json.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A positive interval arms REMEDY_TIMES retries for this purchase; a zero or
                    // negative one leaves mTimes as startPayment set it.
                    if (json.has("interval")) {
                        try {
                            interval = json.getInt("interval") <= 0 || json.getInt("interval") > 20 ? json.getInt("interval") : 20;
                            if (interval > 0)
                                mTimes = REMEDY_TIMES;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("msg")) {
                        try {
                            msg = json.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Read after "msg", so "Msg" wins when both are present; the chosen text is
                    // either the order id or the error shown to the user.
                    if (json.has("Msg")) {
                        try {
                            msg = json.getString("Msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Example: {"ret":0,"msg":"A1"} gives order id "A1" and launches the purchase;
                    // {"code":3,"Msg":"x"} shows toast "x" and cancels.
                    if (ret != 0) {
                        XDHelper.showToast(activity, msg);
                        invokeCancel();
                    } else {
                        if (msg.isEmpty()) {
                            invokeCancel();
                        } else {
                            product.mOrderId = msg;
                            executePayment(product);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                invokeCancel();
                LogUtil.d(TAG, "getOrderID-->" + "HttpUrlConnectioHelper.doGet error: " + e.toString());
            }
        });
    }

    /**
     * Order-id request for a purchase that already exists in an inventory (the OOAPPurchase path).
     * The request and reply parsing match getOrderID, but outcomes go to the given product's
     * listener through invokeOOAP, and on success the server's order id is used to verify the
     * existing purchase instead of launching a new one.
     */
    public void getOrderIDOOAP(final Purchase purchase, final SkuDetails details, final Product product) {
        LogUtil.d(TAG, "----getOrderIDOOAP----");
        // Each missing input reports a cancel through invokeOOAP; a null product makes invokeOOAP
        // return without calling anyone.
        if (purchase == null) {
            LogUtil.d(TAG, "getOrderIDOOAP-->purchase is null ,return");
            invokeOOAP(false, null, product);
            return;
        }
        if (details == null) {
            LogUtil.d(TAG, "getOrderIDOOAP-->details is null ,return");
            invokeOOAP(false, null, product);
            return;
        }
        if (product == null) {
            LogUtil.d(TAG, "getOrderIDOOAP-->product is null ,return");
            invokeOOAP(false, null, product);
            return;
        }
        LogUtil.d(TAG, "--getOrderIDOOAP-->开始从服务器获得订单号");
        String p = String.format(CometOptions.lang, "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&" +
                        "xd_uname=%s&paytype=47&mark=%s&level=%d&sdkver=%s&version=%d&" +
                        "device_id=%s&pid=%s",
                details.getAmount(), CometUtility.urlencode(details.getCur())
                , SP.getString(activity, Constants.APPID, ""), CometUtility.urlencode(product.mSvrID)
                , SP.getInt(activity, Constants.UID, 0) + "", CometUtility.urlencode(SP.getString(activity, Constants.USERNAME, ""))
                , SP.getString(activity, Constants.XD_UNAME, "")
                , CometUtility.urlencode(product.mMark), product.mLevel, CometUtility.urlencode(CometPassport.SDK_Ver)
                , CometOptions.version, CometUtility.urlencode(SP.getString(activity, Constants.DEVICEID, "")), CometUtility.urlencode(product.mProductID)
        );
        p = CometUtility.setPost(activity, p);
        String url = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(activity));
        if (SP.getString(activity, Constants.APPID, "").equals("10000000"))
            url = TEST_URL2;
        LogUtil.d(TAG, "--getOrderIDOOAP-->" + url + p);
        HttpUrlConnectioHelper.doGet(activity, url + p, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object o) {
                LogUtil.d(TAG, "--doGet--getOrder");
                if (o != null && o instanceof JSONObject) {
                    JSONObject json = (JSONObject) o;
                    LogUtil.d(TAG, "--getOrderIDOOAP-->" + json.toString());
                    iabLog("ooap get order" + json.toString(), "", "");
                    int ret = 0;
                    String msg = "";
                    if (json.has("ret")) {
                        try {
                            ret = json.getInt("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("code")) {
                        try {
                            ret = json.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("interval")) {
                        try {
                            interval = json.getInt("interval") <= 0 || json.getInt("interval") > 20 ? json.getInt("interval") : 20;
                            if (interval > 0)
                                mTimes = REMEDY_TIMES;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (json.has("msg")) {
                        try {
                            msg = json.getString("msg");
                            LogUtil.d(TAG, "msg  product.mOrderId: " + msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (json.has("Msg")) {
                        try {
                            msg = json.getString("Msg");
                            LogUtil.d(TAG, "Msg: " + msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil.d(TAG, "msg--product.mOrderId--: " + msg);
                    // Stored before ret is checked, so a failed reply also leaves its message in
                    // product.mOrderId.
                    product.mOrderId = msg;
                    if (ret != 0) {
                        XDHelper.showToast(activity, msg);
                        invokeOOAP(false, null, product);
                    } else {
                        if (msg.isEmpty()) {
                            invokeOOAP(false, null, product);
                        } else {
                            /**
                             * 兑换商品
                             */
                            verifyDeveloperPayload(purchase, details,msg,new OnVerifyListener() {
                                @Override
                                public void onVerifyFinished(boolean isSuccess, String error) {
                                    LogUtil.d(TAG, "-getOrderIDOOAP- 兑换成功后，服务器验证是否成功：" + isSuccess);

                                    invokeOOAP(isSuccess, details, product);
                                    // The shared mProduct is cleared here as well, even though
                                    // this flow reports only through product.
                                    mProduct = null;

                                    if (isSuccess) {

                                        LogUtil.d(TAG, "-getOrderIDOOAP- 兑换成功，并通过验证，开始执行消费该商品");
                                        XDHelper.showToastByLocale(activity, "MSG_PAY_SUCCESS");
                                        //这次成功回去后，继续消费，保证没有漏单
                                        sendMessage(WHAT_CONSUME, purchase);

                                    } else {
                                        LogUtil.d(TAG, "--getOrderIDOOAP-->" + "-getOrderIDOOAP-  服务器校验失败，执行补单");

                                        // With no retry budget only the error toast is shown;
                                        // otherwise a retry is scheduled too, which sendMessage
                                        // queues only if both values are positive.
                                        if (mTimes == 0 && interval == 0) {//补单次数为0 提示用户重新兑换商品
                                            if (TextUtils.isEmpty(error))
                                                error = XDHelper.getStringByLocale(activity, "ERROR_PAY_RETRY");
                                            XDHelper.showToast(activity, error);
                                        } else {
                                            LogUtil.d(TAG, "-getOrderIDOOAP- 兑换后验证失败，执行补单");
                                            sendMessage(WHAT_REMEDY, null);
                                            if (TextUtils.isEmpty(error))
                                                error = XDHelper.getStringByLocale(activity, "ERROR_PAY_RETRY");
                                            XDHelper.showToast(activity, error);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                invokeOOAP(false, null, product);
                LogUtil.d(TAG, "getOrderIDOOAP-->" + "HttpUrlConnectioHelper.doGet error: " + e.toString());
            }
        });
    }

    /**
     * Validates input, then builds a level-0 Product for the sku and takes its details and owned
     * purchase from the given inventory. An empty productID, an empty or "0" server id, or a null
     * inventory returns without calling the listener. A missing detail or purchase is passed on as
     * null, and getOrderIDOOAP reports it as a cancel.
     */
    public void OOAPPurchase(final String productID, final String svrID, final String mark, final Inventory inventory, final SDKTxwyPassport.PaymentListener listener) {
        LogUtil.d(TAG, "--OOAPPurchase-- productID: " + productID);
        LogUtil.d(TAG, "--OOAPPurchase-- svrID: " + svrID);
        if (TextUtils.isEmpty(productID)) {
            LogUtil.d(TAG, "--productID is null , return");
            return;
        }
        if (TextUtils.isEmpty(svrID)||TextUtils.equals(svrID,"0")) {
            LogUtil.d(TAG, "--svrID is error , return");
            return;
        }
        if (inventory == null) {
            LogUtil.d(TAG, "--inventory is null , return");
            return;
        }

        SkuDetails details = inventory.getSkuDetails(productID);
        Product product = new Product(svrID, mark, productID, 0, listener);
        Purchase purchase=null;
        if(details!=null){
            purchase = inventory.getPurchase(details.getSku());
        }

        getOrderIDOOAP(purchase, details, product);
    }

    /**
     * Attaches the server order id as developer payload JSON {"orderid": ...} and opens the Play
     * purchase screen. getGoogelOrderId reads this field back when Play supplies no order id, and
     * an empty payload in queryInventoryFinishedListener marks a purchase without it.
     */
    private void executePayment(Product product) {
        LogUtil.d(TAG, "----executePayment----");
        LogUtil.d(TAG, "executePayment-->" + "begin");
        if (mIabHelper == null || product == null) {
            invokeCancel();
            LogUtil.d(TAG, "executePayment-->" + "购买失败，有空对象");
            return;
        }
        LogUtil.d(TAG, "executePayment-->订单ID：" + product.mOrderId);
        JSONObject object = new JSONObject();
        String extraData = "";
        try {
            object.put("orderid", product.mOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        extraData = object.toString();
        try {
            LogUtil.d(TAG, "executePayment-->" + "执行购买launchPurchaseFlow");
            // The outcome is delivered to mPurchaseFinishedListener once the host forwards the
            // Activity result through onActivityResult.
            mIabHelper.launchPurchaseFlow(activity, product.mProductID, PURCHASE_REQUEST_CODE, mPurchaseFinishedListener, extraData);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            invokeCancel();
        }
    }

    /**
     * 消费牌品的listener
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // A successful consume clears the retry budget. On failure the response code decides
        // whether retries stay allowed, and then one immediate re-query is queued so the
        // still-owned purchase is tried again.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.d(TAG, "mConsumeFinishedListener-->" + "Consumtion finished." + "Purchase: " + purchase + ", result: " + result);
            iabLog("Consumption finished:" + result, "", mProduct != null ? mProduct.mOrderId : "");

            if (result.isSuccess()) {
                LogUtil.d(TAG, "消费成功！");
                //消费成功，重新设置补单次数
                resetTimes(0);
            } else {
                // handle error
                if (result.getResponse() == -1010) {
                    SP.putString(activity, Constants.CAN_REPAYMENT, "false");
                } else {
                    SP.putString(activity, Constants.CAN_REPAYMENT, "true");
                }

                LogUtil.d(TAG, "mConsumeFinishedListener-->" + "消费失败，执行一次开始补单");

                // Queued only if a user is logged in, as sendMessage checks UID first.
                sendMessage(WHAT_REMEDY_ONCE, null);
            }
            LogUtil.d(TAG, "mConsumeFinishedListener-->" + "End consumption flow.");
        }
    };


    /**
     * Purchase点击购买监听器Listener
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A user cancel only cancels. Other failures cancel too, adding a toast and remote log
        // only when Play returned a purchase whose sku is not the test sku. On success it fetches
        // the sku's details with a blocking query, has the server check the purchase against the
        // current order id, reports to the product listener, then consumes on success or schedules
        // retries on failure.
        public void onIabPurchaseFinished(IabResult result, final Purchase info) {
            Log.d(TAG, "mPurchaseFinishedListener购买监听-->Purchase finished: " + result + ", purchase: " + info);
            if (mIabHelper == null) return;
            if (result.isFailure()) {
                if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED){//用户取消购买的响应
                    invokeCancel();
                    return;
                }
                if (info != null && info.getSku() != null && !info.getSku().equals("android.test.purchased")) {
                    //存在异常，交易没有完成
                    LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->" + "失败：" + "error02:" + result.getMessage() + "---" + result.getResponse());
                    iabLog("error02:", result.getMessage() + "---" + result.getResponse(), mProduct != null ? mProduct.mOrderId : "");
                    showFail("02-" + result.getResponse());
                    invokeCancel();
                } else {
                    invokeCancel();
                }
            } else {
                // info is only used on the success branch, where Play has returned the purchase.
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(info.getSku());
                Inventory inventory = null;
                try {
                    // This blocking query runs on the thread that calls the purchase callback.
                    inventory = mIabHelper.queryInventory(true, skuList, null);
                } catch (IabException e) {
                    e.printStackTrace();
                }
                if(inventory == null){
                    LogUtil.d(TAG, "++++inventory is null , return.Please agin" );
                    invokeCancel();
                    return;
                }
                final SkuDetails details = inventory.getSkuDetails(info.getSku());
                // Empty when no product is pending or it has no order id; the empty value is then
                // sent as the receipt's order id.
                final String orderId = mProduct != null ? (mProduct.mOrderId != null ? mProduct.mOrderId : "") : "";
                LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->" + "google付款成功！mProduct.mOrderId: "+ orderId);
                iabLog("pay success", "", orderId);
                // do verification
                LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->" + "服务端验证购买商品");
                verifyDeveloperPayload(info, details,orderId,new OnVerifyListener() {
                    @Override
                    public void onVerifyFinished(boolean isSuccess, String error) {
                        LogUtil.d(TAG, "购买成功后，服务器验证是否成功：" + isSuccess);
                        // Both tracking events fire whether or not the server check passed.
                        ThirdParty.evtTrack(activity, Utils.parsePoint(info.getSku()), false);
                        ThirdParty.evtTrack(activity, "stdrecharge", true);
                        // Reports before mProduct is cleared; if the product was already
                        // cancelled, mProduct is null and invoke returns without calling anyone.
                        invoke(isSuccess, details);
                        mProduct = null;

                        if (isSuccess) {
                            LogUtil.d(TAG, "购买成功，并通过验证，开始执行消费该商品");
                            XDHelper.showToastByLocale(activity, "MSG_PAY_SUCCESS");

                            // Consumed only after the server accepted the receipt, so a rejected
                            // purchase stays owned and a later query can verify it again.
                            sendMessage(WHAT_CONSUME, info);
                        } else {
                            LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->" + "服务器校验失败，执行补单");
                            if (mTimes == 0 && interval == 0) {//补单次数为0 提示用户重新购买商品
                                if (TextUtils.isEmpty(error))
                                    error = XDHelper.getStringByLocale(activity, "ERROR_PAY_RETRY");
                                XDHelper.showToast(activity, error);
                            } else {
                                LogUtil.d(TAG, "购买后验证失败，执行补单");
                                sendMessage(WHAT_REMEDY, null);
                                if (TextUtils.isEmpty(error))
                                    error = XDHelper.getStringByLocale(activity, "ERROR_PAY_RETRY");
                                XDHelper.showToast(activity, error);
                            }
                        }
                    }
                });

            }
        }
    };

    /**
     * Shared result handler for the startPayment, remedy and remedyOnce queries. A failed query or
     * null inventory cancels. When skus are owned, only the first one with a purchase object is
     * handled before returning; with nothing owned, a pending product moves on to Prepayment to be
     * bought.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtil.d(TAG, "queryInventoryFinishedListener-->查询结束 Qurey inventory fineshed, result->Message: " + result.getMessage());
            LogUtil.d(TAG, "queryInventoryFinishedListener-->查询结束 Qurey inventory fineshed, result->Response: " + result.getResponse());
            final String productID = mProduct != null ? mProduct.mProductID : "";
            final String orderId = mProduct != null ? mProduct.mOrderId : "";
            if (result.isFailure()) {
                // A toast is shown only for a verification failure; other query failures just log
                // and cancel.
                if (IabHelper.IABHELPER_VERIFICATION_FAILED == result.getResponse()) {
                    showFail("04 " + result.getMessage());
                }
                LogUtil.d(TAG, "queryInventoryFinishedListener-->" + "Failed to query inventory: " + result);
                iabLog("error04:", "mProductID:" + productID + "pubkey:" + CometUtility.getIABPubkey(activity) + result.getMessage() + "---" + result.getResponse(), productID);
                invokeCancel();
            } else if (inventory == null) {
                LogUtil.d(TAG, "queryInventoryFinishedListener-->invenroy is null !!!!!!!!");
                invokeCancel();
            } else {
                List<String> ownedSKU = inventory.getAllOwnedSkusXD();
                if (!ownedSKU.isEmpty()) {
                    for (final String sku : ownedSKU) {
                        final Purchase purchase = inventory.getPurchase(sku);
                        if (purchase != null) {
                            // A purchase with no payload has no order id attached by
                            // executePayment; a broadcast is sent instead of a server check, and
                            // isBuy is left unchanged.
                            if (purchase.getDeveloperPayload().isEmpty()) {
                                Intent intent = new Intent(BROADCAST_ACTION);
                                activity.sendBroadcast(intent);
                                LogUtil.d(TAG, "--getDeveloperPayload isEmpty  sendBroadcast 执行兑换流程--");
                                return;
                            } else {
                                // Verified against the pending product's order id, which is empty
                                // during background retries.
                                verifyDeveloperPayload(purchase, inventory.getSkuDetails(sku),orderId,new OnVerifyListener() {
                                    @Override
                                    public void onVerifyFinished(boolean isSuccess, String error) {
                                        if (isSuccess) {
                                            LogUtil.d(TAG, "queryInventoryFinishedListener-->" + "存在购买商品, 开始消费.");
                                            // The purchase is read again from the inventory by
                                            // sku, then consumed, and the ERROR_PAY_AGAIN dialog
                                            // is shown; its confirm button cancels the current
                                            // product.
                                            sendMessage(WHAT_CONSUME, inventory.getPurchase(sku));
                                            showDialog();
                                        } else {
                                            LogUtil.d(TAG, "服务端验证失败! 执行补单或提示重试");
                                            if (mTimes > 0 && interval > 0) {
                                                LogUtil.d(TAG, "执行补单");
                                                sendMessage(WHAT_REMEDY, null);
                                            } else if (isBuy) {//只有购买商品才提示
                                                XDHelper.showToastByLocale(activity, "ERROR_PAY_RETRY");
                                                invokeCancel();
                                                isBuy = false;
                                            }
                                        }
                                    }
                                });
                            }
                            return;
                        }
                    }

                } else {
                    LogUtil.d(TAG, "未查到拥有的商品");
                    if (mProduct != null)
                        Prepayment(mProduct);
                }
                // Reached only when nothing is owned or no owned sku has a purchase object; the
                // verify paths return earlier.
                isBuy = false;
            }
        }
    };

    /**
     * Action sent by queryInventoryFinishedListener when an owned purchase has an empty payload.
     */
    private final String BROADCAST_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    /**
     * Runs on the UI thread because it builds and shows a dialog; it is called from verification
     * callbacks.
     */
    private void showDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Any open dialog is closed first so only one is shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setMessage(XDHelper.getStringByLocale(activity, "ERROR_PAY_AGAIN"))
                        .setCancelable(true)
                        .setPositiveButton(XDHelper.getStringByLocale(activity, "ERROR_CONFIRM"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                invokeCancel();
                            }
                        });
                mDialog = builder.create();
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        });
    }

    public interface OnVerifyListener {
        public void onVerifyFinished(boolean isSuccess, String error);
    }

    /**
     * Sends a diagnostic line to the remote log service from a new thread; the second argument
     * goes out as ggid and the third as orderid, all URL-encoded. The reply is only written to the
     * local log, so callers never wait for it or see its failures.
     */
    void iabLog(final String s, final String ggid, final String orderId) {
        LogUtil.d(TAG, "iabLog--->" + s);
        new Thread() {
            @Override
            public void run() {
                String log = String.format(CometOptions.lang,
                        "info=%s&orderid=%s&ggid=%s"
                        , CometUtility.urlencode(s), CometUtility.urlencode(orderId), CometUtility.urlencode(ggid)
                );
                String url = "https://api-log.gamelog.example/lablog.php?";
                LogUtil.d("iabLog sdk", url + log);
                HttpUrlConnectioHelper.doGet(activity, url + log, new HttpCallbackStringListener() {
                    @Override
                    public void onFinish(String r) {
                        LogUtil.d("iabLog sdk re", r);
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.d("iabLog sdk re error ", e.toString());
                    }
                });
            }
        }.start();
    }

    /**
     * The host Activity must forward its results here for a purchase to finish; false means no
     * helper exists, otherwise the helper's own answer is returned.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "PayHelper : onActivityResult");
        if (mIabHelper != null) {
            Log.d(TAG, "onActivityResult-->requestCode: " + requestCode + "  resultCode: " + resultCode + " data: " + data);
            return mIabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Releases the helper, clears the setup flag and stops the handler thread, then tells any
     * stored setup listener false. Later purchases go back through setup in startPayment because
     * mIabHelper is null.
     */
    public void onDestroy() {
        LogUtil.d(TAG, "----onDestroy----");
        if (mIabHelper != null) {
            LogUtil.d(TAG, "onDestroy-->IabHelper 解除");
            // mIabHelper is nulled right away so other methods treat billing as gone.
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
        isSetupSuccess = false;
        if (myHandlerThread != null)
            myHandlerThread.quit();
        if (onSetupPayHelperListener != null)
            onSetupPayHelperListener.onSetupFinished(false);
    }

    /**
     * Purchase request passed through the flow. mOrderId starts empty and is filled from the order
     * server's reply; the listener gets onPayment or onCancel through invoke or invokeOOAP.
     */
    public static class Product {
        private String mOrderId = "";
        private String mSvrID = "";
        private String mMark = "";
        private String mProductID = "";
        private int mLevel;
        private SDKTxwyPassport.PaymentListener mListener;

        public Product(String svrID, String mark, String productID, int level, SDKTxwyPassport.PaymentListener listener) {
            mSvrID = svrID;
            mMark = mark;
            mProductID = productID;
            mLevel = level;
            mListener = listener;
        }

    }

    public interface OnSetupPayHelperListener {
        public void onSetupFinished(boolean isSetUpSuccess);
    }

    /**
     * Prefers Play's order id; when it is empty, falls back to the "orderid" field that
     * executePayment put in the developer payload. Example: Play id "" and payload
     * {"orderid":"A1"} returns "A1"; a payload that is not JSON returns the empty id.
     */
    private String getGoogelOrderId(Purchase purchase) {
        LogUtil.d(TAG, "----getGoogelOrderId----");
        String orderId = purchase.getOrderId();
        if (!orderId.isEmpty())
            return orderId;

        try {
            JSONObject jsonObject = new JSONObject(purchase.getDeveloperPayload());
            if (jsonObject.has("orderid")) {
                orderId = jsonObject.getString("orderid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderId;
    }

    /**
     * Reports a cancel and then clears mProduct, so a second cancel for the same purchase reaches
     * no listener.
     */
    private void invokeCancel() {
        invoke(false, null);
        mProduct = null;
    }

    /**
     * Calls onPayment with the details on success, else onCancel, on the current product's
     * listener; with no product or no listener it only logs.
     */
    private void invoke(boolean isSuccess, SkuDetails details) {
        LogUtil.d(TAG, "----invoke----");
        if (mProduct == null) {
            LogUtil.e(TAG, "invoke-->mProduct is null, return ！");
            return;
        }
        if (mProduct.mListener == null) {
            LogUtil.e(TAG, "invoke-->mProduct mListener  is null, return ！");
            return;
        }

        if (isSuccess) {
            LogUtil.d(TAG, "invoke-->onPayment start");
            mProduct.mListener.onPayment(details);
            LogUtil.d(TAG, "invoke-->onPayment end");
        } else {
            LogUtil.d(TAG, "invoke-->onCancel start");
            mProduct.mListener.onCancel();
            LogUtil.d(TAG, "invoke-->onCancel end");
        }
    }

    /**
     * Same reporting as invoke, but for an explicitly passed product, so it neither reads nor
     * clears mProduct.
     */
    private void invokeOOAP(boolean isSuccess, SkuDetails details, Product product) {
        LogUtil.d(TAG, "----invokeOOAP----");
        if (product == null) {
            LogUtil.e(TAG, "invokeOOAP-->product is null, return ！");
            return;
        }
        if (product.mListener == null) {
            LogUtil.e(TAG, "invokeOOAP-->product mListener  is null, return ！");
            return;
        }

        if (isSuccess) {
            LogUtil.d(TAG, "invokeOOAP-->onPayment start");
            product.mListener.onPayment(details);
            LogUtil.d(TAG, "invokeOOAP-->onPayment end");
        } else {
            LogUtil.d(TAG, "invokeOOAP-->onCancel start");
            product.mListener.onCancel();
            LogUtil.d(TAG, "invokeOOAP-->onCancel end");
        }
    }

    /**
     * Checks a purchase with the pay server on a background thread and reports through the
     * listener. A null purchase or details, a failure building the receipt, a network error or a
     * reply that is not a JSON object reports false with an empty error; a receipt for
     * "android.test.purchased" is flagged as sandbox.
     */
    void verifyDeveloperPayload(final Purchase purchase, final SkuDetails skuDetails, final String productOrderid,final OnVerifyListener listener) {
        LogUtil.d(TAG, "----verifyDeveloperPayload----");
        // Everything below runs on the new thread, including the early listener calls for null
        // inputs.
        new Thread() {
            @Override
            public void run() {
                if (purchase == null) {
                    LogUtil.d(TAG, "verifyDeveloperPayload-->Purchase is null . return false");
                    listener.onVerifyFinished(false, "");
                    return;
                }
                if (skuDetails == null) {
                    LogUtil.d(TAG, "verifyDeveloperPayload-->SkuDetails is null . return false");
                    listener.onVerifyFinished(false, "");
                    return;
                }
                String payload = purchase.getDeveloperPayload();
                LogUtil.d(TAG, "payload: " + payload);
                String receipt = "";
                try {
                    JSONObject object = new JSONObject();
                    // The receipt pairs the purchase's original JSON with its signature for the
                    // server to check.
                    object.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                    object.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                    receipt = object.toString();
                    LogUtil.d(TAG, "receipt: " + receipt);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sends a "fail:" entry with the purchase data to the remote log before
                    // reporting false and showing code 06.
                    iabLog("fail:" + purchase.getOriginalJson(), "", "");
                    listener.onVerifyFinished(false, "");
                    showFail("06");
                    return;
                }
                String orderId = getGoogelOrderId(purchase);
                String productId = purchase.getSku();

                LogUtil.d(TAG, "success: " + purchase.getOriginalJson());
                LogUtil.d(TAG, "orderId: " + orderId);
                LogUtil.d(TAG, "productId: " + productId);
                LogUtil.d(TAG, "productOrderid: " + productOrderid);
                // purchase.getOrderId() is logged as ggid and the pending product's order id as
                // orderid.
                iabLog("success:" + purchase.getOriginalJson(), purchase.getOrderId(), mProduct != null ? mProduct.mOrderId : "");

                // sandbox is 1 only for the "android.test.purchased" sku; productOrderid is passed
                // as the orderid field.
                String p = String.format(CometOptions.lang, "receipt=%s&sandbox=%d&orderid=%s"
                        , CometUtility.urlencode(receipt), productId.equals("android.test.purchased") ? 1 : 0, productOrderid);
                p = CometUtility.setPost(activity, p);
                String url = String.format("https://%s/pay/googleplay/callback.ashx?format=json&", CometOptions.getPayHost(activity));
                if (SP.getString(activity, Constants.APPID, "").equals("10000000"))
                    url = TEST_URL3;
                // The callback below decides the verification result; the lines after this call
                // only log the request.
                HttpUrlConnectioHelper.doPost(activity, url, p, new HttpCallbackModelListener() {
                    @Override
                    public void onFinish(Object o) {
                        if (o != null && o instanceof JSONObject) {
                            JSONObject json= (JSONObject) o;
                            LogUtil.d(TAG, "verifyDeveloperPayload SDK return json:" + json.toString());
                            iabLog("SDK return json:" + json.toString(), "", mProduct != null ? mProduct.mOrderId : "");
                            // ret starts at 1 here, so a reply without "ret" or "code" counts as a
                            // failure, unlike the order-id replies.
                            int ret = 1;
                            if (json.has("ret")) {
                                try {
                                    ret = json.getInt("ret");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (json.has("code")) {
                                try {
                                    ret = json.getInt("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Localized ERROR_PAY_RETRY is the fallback error; "msg" and then
                            // "Msg" override it when present.
                            String error = XDHelper.getStringByLocale(activity, "ERROR_PAY_RETRY");
                            if (json.has("msg")) {
                                try {
                                    error = json.getString("msg");
                                    LogUtil.d(TAG, "--msg--: " + error);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (json.has("Msg")) {
                                try {
                                    error = json.getString("Msg");
                                    LogUtil.d(TAG, "--Msg--: " + error);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            if (ret != 0) {
                                LogUtil.d(TAG, "verifyDeveloperPayload ret:" + ret);


                                listener.onVerifyFinished(false, error);
                            } else {
                                // storeReview equal to 1 shows the review alert, posted to the UI
                                // thread.
                                if (json.has("storeReview")) {
                                    try {
                                        if (json.getInt("storeReview") == 1) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    XDHelper.showReviewAlert(activity, false);
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // USD is assumed when the reply has no currency.
                                String currency = "USD";
                                if (json.has("currency")) {
                                    try {
                                        currency = json.getString("currency");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                // A price other than "ok" is reported to ThirdParty.paymentSuccess
                                // as an integer, e.g. "499" as 499; a non-numeric price throws
                                // inside the try and is only logged.
                                if (json.has("price")) {
                                    String price = "ok";
                                    try {
                                        price = json.getString("price");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (!price.equals("ok")) {
                                        try {
                                            ThirdParty.paymentSuccess(activity, purchase.getSku(), Integer.valueOf(price), purchase.getOrderId(), currency);
                                        } catch (Exception e) {
                                            LogUtil.e(TAG, e.getLocalizedMessage());
                                        }
                                    }
                                }

                                // Success is reported even when the price report above failed.
                                listener.onVerifyFinished(true, "");
                            }
                        } else {
                            listener.onVerifyFinished(false, "");
                        }
                    }

                    // A network error reports false, so the purchase stays owned for the retries.
                    @Override
                    public void onError(Exception e) {
                        LogUtil.d(TAG, "verifyDeveloperPayload - onError:" + e.toString());
                        listener.onVerifyFinished(false, "");
                    }
                });
                LogUtil.d(TAG, "SDK url:" + url + p);
                iabLog("SDK url:" + url + p, "", mProduct != null ? mProduct.mOrderId : "");
            }
        }.start();
    }


    /**
     * Static order-id request with a fixed amount "1" and currency "tw". A success only stores the
     * order id on product and launches nothing; a failure reply or network error calls the product
     * listener's onCancel directly. It uses the static Activity, so getInstance must have stored
     * one first.
     */
    public static void getOrderIDOnlyForCBT(final Product product) {
        LogUtil.d(TAG, "----getOrderIDOnlyForCBT----");
        String p;
        LogUtil.d(TAG, "getOrderIDOnlyForCBT-->开始从服务器获得订单号");
        p = String.format(CometOptions.lang, "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&" +
                        "xd_uname=%s&paytype=47&mark=%s&level=%d&sdkver=%s&version=%d&" +
                        "device_id=%s&pid=%s",
                "1", "tw"
                , SP.getString(activity, Constants.APPID, ""), CometUtility.urlencode(product.mSvrID)
                , SP.getInt(activity, Constants.UID, 0) + "", CometUtility.urlencode(SP.getString(activity, Constants.USERNAME, ""))
                , SP.getString(activity, Constants.XD_UNAME, "")
                , CometUtility.urlencode(product.mMark), product.mLevel, CometUtility.urlencode(CometPassport.SDK_Ver)
                , CometOptions.version, CometUtility.urlencode(SP.getString(activity, Constants.DEVICEID, "")), CometUtility.urlencode(product.mProductID)
        );
        p = CometUtility.setPost(activity, p);
        String url = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(activity));
        if (SP.getString(activity, Constants.APPID, "").equals("10000000"))
            url = TEST_URL2;
        LogUtil.d(TAG, "getOrderIDOnlyForCBT-->" + url + p);
        HttpUrlConnectioHelper.doGet(activity, url + p, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object o) {
                if (o != null && o instanceof JSONObject) {
                    JSONObject json = (JSONObject) o;
                    LogUtil.d(TAG, "getOrderIDOnlyForCBT-->" + json.toString());
                    int ret = 0;
                    String msg = "";
                    if (json.has("ret")) {
                        try {
                            ret = json.getInt("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (json.has("code")) {
                        try {
                            ret = json.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (json.has("msg")) {
                        try {
                            msg = json.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (json.has("Msg")) {
                        try {
                            msg = json.getString("Msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Example: {"ret":0,"msg":"B7"} sets product.mOrderId to "B7"; a zero ret with
                    // an empty message leaves the id unchanged and reports nothing.
                    if (ret != 0) {
                        XDHelper.showToast(activity, msg);
                        product.mListener.onCancel();
                    } else if (!msg.isEmpty()) {
                        product.mOrderId = msg;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                product.mListener.onCancel();
                LogUtil.d(TAG, "getOrderID-->" + "HttpUrlConnectioHelper.doGet error: " + e.toString());
            }
        });
    }


}
