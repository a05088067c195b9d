/*
 * Static entry point that a host Activity calls for sign-in, payments, product queries, store
 * review, social sharing, analytics, runtime permissions and expansion-file checks; each method
 * logs and then hands off to helper singletons or launches XDWayLoginActivity with a "type" extra.
 * Payment routing and login checks read values saved through SP (UID, THIRD_PAY, THIRD_PAY_LEVEL,
 * WEB_PAYMENT_LEVEL), and web payments report back through the single static slot
 * CometOptions.m_payment_delegete, which is filled just before the activity starts. The host must
 * forward its onActivityResult, onRequestPermissionsResult, onResume and onStop to the matching
 * methods here so that purchase, Facebook, Kakao, device-id and TapDB work receives those events.
 * The sharing methods share one static click timestamp that drops repeat taps.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tapdb.sdk.TapDB;
import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.billing.util.IabHelper;
import com.soldevel.passport.billing.util.IabResult;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.billing.util.Purchase;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.CustomDeviceIdHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.permission.PermissionsChecker;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.share.kakao.KakaoHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("all")
public class SDKTxwyPassport {
    public final static String TAG = "SDK SDKTxwyPassport";
    private static long mClickTime = 0;
    /**
     * Epoch time in whole seconds of the last accepted feed or Instagram share. It is shared by
     * all four feed methods and shareWithInstagram, so a tap on any one of them blocks the others
     * for the same window. Example: accepted at 1000, a call at 1002 gives 2 < 3 and is dropped
     * silently, while a call at 1003 goes through.
     */
    public static long lastClick = 0;

    /**
     * Callback handed to CometPassport.showSignIn by both sign-in entry points.
     */
    public interface SignInDelegete {
        void txwyDidPassport();
    }

    /**
     * Payment callbacks of the v2 API. In this file only txwyDidPay and txwyPayCancelled are ever
     * invoked by the adapters, and each of them receives the caller's mark as PaymentID.
     */
    public interface PassportPayDelegete {
        void txwyWillPay(String txwyPaySKU, Number priceAmount, String currency, Number quantity);

        void txwyDidPay(String txwyPaySKU,
                        Number priceAmount,
                        String currency,
                        Number quantity,
                        String PaymentID);

        void txwyPayCancelled(String PaymentID);

        void txwyDidBindAdExchange(String txwyPaySKU,
                                   Number priceAmount,
                                   String currency,
                                   Number quantity);
    }

    /**
     * googleInventory calls the no-argument overload when the product list is empty and the list
     * overload otherwise, never both for one query.
     */
    public interface InventoryDelegete {
        void txwyDidInventory();

        void txwyDidInventory(List<SkuDetails> skuDetails_list);
    }

    /**
     * On the Play query path of queryWithProducts a null result is replaced by an empty list
     * before onQuery, so implementations get a list there.
     */
    public interface ProductQueringListener {
        void onQuery(List<SkuDetails> skuDetailsList);
    }

    /**
     * onPayment is invoked after a successful purchase and onCancel when the user aborts. Payment
     * adapters in this file translate to and from PassportPayDelegete through this interface.
     */
    public interface PaymentListener {
        void onPayment(SkuDetails skuDetails);
        /* APP 应该在这里去增加用户付费奖励
         * Grant the goods/account.
         * success payment,app should add point or other reword for player here
         */


        void onCancel();
    }

    /**
     * Stored through XDHelper.setStoreReviewListener immediately before a review alert is shown,
     * so the most recent caller's listener receives the clicks.
     */
    public interface storeReviewListener {
        void onClickReview();

        void onClickRefuse();

        void onClickWait();
    }

    /**
     * Passed to the FacebookHelper feed calls. twitterFeed compares the received value with
     * "success".
     */
    public interface feedDelegete {
        void txwyDidFeed(String PaymentID);
    }

    /**
     * Older overload: forwards the three values unchanged and, unlike the newer overload, does not
     * set a language.
     */
    @Deprecated
    public static final void setAppInfo(Activity act, String appId,
                                        String appKey, String ProjName) {
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s)", appId,
                appKey, ProjName));
        CometPassport.model().setAppInfo(act, appId, appKey, ProjName);
    }

    /**
     * The language is applied before the app info is registered with CometPassport, so everything
     * set up from that point on already has the chosen language.
     */
    public static final void setAppInfo(Activity act, @NonNull String appId, @NonNull String global_appId, @NonNull String global_secretKey, @NonNull String language) {
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s , %s)", appId,
                global_appId, global_secretKey, language));
        setLanguage(act, language);
        CometPassport.model().setAppInfo(act, appId, global_appId, global_secretKey);
    }

    /**
     * The custom device id is saved on every permission callback, whatever the request code or
     * grant result, so a freshly granted permission is used at once.
     */
    public static final void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d(TAG, "权限回调！onRequestPermissionsResult ");
        CustomDeviceIdHelper.saveCustomDeviceId(act);
        if (!ThirdParty.hasTyrantdbID(act)) {
            return;
        }
    }

    /**
     * Forwards to TapDB only when ThirdParty reports a TapDB id for this app; without one, this
     * call and onStop do nothing.
     */
    public static final void onResume(Activity act) {
        if (!ThirdParty.hasTyrantdbID(act)) {
            return;
        }
        TapDB.onResume(act);

    }

    public static final void onStop(Activity act) {
        if (!ThirdParty.hasTyrantdbID(act)) {
            return;
        }
        TapDB.onStop(act);

    }


    /**
     * Identical to signInWithReviewMode except that the review-mode flag passed to showSignIn is
     * false.
     */
    public static final void signIn(Activity act, SignInDelegete delegate) {
        LogUtil.d(TAG, "signIn");
        CometPassport.model().showSignIn(act, delegate, false);
    }

    public static final void signInWithReviewMode(Activity act, SignInDelegete delegate) {
        LogUtil.d(TAG, "signIn");
        CometPassport.model().showSignIn(act, delegate, true);
    }

    public static final void signOut(Activity act) {
        LogUtil.d(TAG, "signOut");

        CometPassport.model().signOut(act);
    }

    public static final
    SDKTxwyPassportInfo getPassportInfo(Activity act) {
        LogUtil.d(TAG, "getPassportInfo");

        return CometPassport.model().getPassportInfo(act);
    }

    /**
     * The host must call this from its own onActivityResult. Facebook gets the first look, and if
     * it consumes the result the method returns true at once and nothing else sees it. Otherwise
     * the purchase request code goes to PayHelper and, if a Kakao key is configured, Kakao gets
     * the result too. Any Throwable from Kakao is printed and swallowed, so it cannot break the
     * host. The return value is false in every non-Facebook case, even when PayHelper handled the
     * result.
     */
    public static final boolean handleActivityResult(Activity act,
                                                     int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "SDKTxwyPassport : handleActivityResult");

        if (FacebookHelper.model().onActivityResult(act, requestCode,
                resultCode, data)) {
            LogUtil.d("handleActivityResult : facebook return true");
            return true;
        }

        if (requestCode == PayHelper.PURCHASE_REQUEST_CODE) {
            PayHelper.getInstance(act, false).onActivityResult(requestCode,
                    resultCode, data);
        }
        if (!TextUtils.isEmpty(XDHelper.getThirdParty(act, "kakao_app_key"))) {
            try {
                KakaoHelper.onActivityResult(act, requestCode, resultCode, data);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }


        return false;
    }

    /**
     * Shows the review alert on the UI thread with none of the saved-state checks that storeReview
     * applies, so it opens on every call.
     */
    public static void openStoreReview(final Activity act, final storeReviewListener listener) {
        act.runOnUiThread(new Runnable() {
            public void run() {
                XDHelper.setStoreReviewListener(listener);
                XDHelper.openReviewAlert(act);
            }
        });
    }

    /**
     * Decides on the UI thread. A configured "false" skips the alert and opens the store directly.
     * A saved STORE_REVIEW of 2 shows nothing. When STORE_REVIEW_SDK is true, nothing is shown
     * unless STORE_REVIEW is 3. Example: SDK flag true and STORE_REVIEW 3 shows the alert, while
     * SDK flag true and STORE_REVIEW 0 shows nothing.
     */
    public static void storeReview(final Activity act, final storeReviewListener listener) {
        LogUtil.d(TAG, "storeReview");
        act.runOnUiThread(new Runnable() {
            public void run() {
                //非购评模式
                if (TextUtils.equals("false", XDHelper.getThirdParty(act, "txwy_store_review_need_alert"))) {
                    LogUtil.d(TAG, "do not need alert,open google paly store!");
                    goStoreReview(act);
                    return;
                }
                LogUtil.d(TAG, "ui_storeReview");
                if (SP.getInt(act, Constants.STORE_REVIEW, 0) == 2) {
                    LogUtil.d(TAG, "Don't open!!!");
                    return;
                }
                if (SP.getBoolean(act, Constants.STORE_REVIEW_SDK, false)
                        && SP.getInt(act, Constants.STORE_REVIEW, 0) != 3) {
                    LogUtil.d(TAG, "SDK Don't open!!!");
                    return;
                }
                //显示弹框
                XDHelper.setStoreReviewListener(listener);
                XDHelper.showReviewAlert(act, true);
            }
        });
    }

    /**
     * Records a rating event first, then opens the Play Store app on this package. If no activity
     * can handle the market URI, it falls back to the web listing in any browser. That second
     * startActivity is outside the try, so its failure propagates.
     */
    public static void goStoreReview(Activity act) {
        try {
            FacebookHelper.model().appEventNameRated(act);
            Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri
                    .parse("https://play.google.com/store/apps/details?id=" + act.getPackageName());
            act.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Runs on the UI thread and routes by the saved THIRD_PAY value (default 0). A value of 2
     * opens the web payment activity. A value of 1 or 3 takes the pay-options dialog or the web
     * flow only when level is strictly above THIRD_PAY_LEVEL. Every other case uses Play billing.
     * Example: THIRD_PAY 1 with a threshold of 10 sends level 10 to Play billing and level 11 to
     * the options dialog.
     */
    public static final void payWithProductID(final Activity ctx, final String productid,
                                              final String svrId, final String mark, final int level, final PaymentListener delegate) {
        ctx.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LogUtil.d(TAG, String.format(Locale.CHINESE,
                        "payWithProductID(%s, %s, %s, %d) With Google",
                        productid, svrId, mark, level));

                if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 2) {
                    // The listener is parked in a single static slot for XDWayLoginActivity to
                    // report through, so a second payment started before the first returns
                    // replaces it.
                    CometOptions.m_payment_delegete = delegate;
                    Intent intent = new Intent(ctx, XDWayLoginActivity.class);
                    intent.putExtra("type", "thirdPay");
                    intent.putExtra("productid", productid);
                    intent.putExtra("svrId", svrId);
                    intent.putExtra("mark", mark);
                    intent.putExtra("level", level);
                    ctx.startActivityForResult(intent, 1);
                } else if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 1
                        && level > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL, 0)) {
                    CometUtility.passportShowPayOptions(ctx, productid, svrId,
                            mark, level, delegate);
                } else if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 3
                        && level > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL, 0)) {
                    // In this branch level is passed as the productType argument and productid is
                    // dropped. Success is reported with a newly constructed SkuDetails rather than
                    // the purchased product's details.
                    payWithWeb(ctx, svrId, mark, level, new PassportPayDelegete() {

                        @Override
                        public void txwyWillPay(String txwyPaySKU, Number priceAmount, String currency, Number quantity) {
                        }

                        @Override
                        public void txwyPayCancelled(String PaymentID) {
                            delegate.onCancel();
                        }

                        @Override
                        public void txwyDidPay(String txwyPaySKU, Number priceAmount, String currency, Number quantity, String PaymentID) {
                            delegate.onPayment(new SkuDetails());
                        }

                        @Override
                        public void txwyDidBindAdExchange(String txwyPaySKU, Number priceAmount, String currency, Number quantity) {
                        }
                    });
                } else {
                    // Also reached when THIRD_PAY is 1 or 3 but level does not exceed the saved
                    // threshold.
                    PayHelper.Product product = new PayHelper.Product(svrId,
                            mark, productid, level, delegate);
                    // When the configured "txwy_cbt_payment" value is "true", only an order id is
                    // requested and no Play purchase flow starts.
                    if (TextUtils.equals(XDHelper.getThirdParty(ctx, "txwy_cbt_payment"), "true")) {
                        LogUtil.d(TAG, "CBT_PAYMENT: 只请求getOrder");
                        PayHelper.getOrderIDOnlyForCBT(product);
                    } else {
                        PayHelper.getInstance(ctx, true).startPayment(product, true);
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread. When THIRD_PAY is 2, productIdsList is ignored: the third-party
     * inventory is fetched using the saved APPID and the caller's listener is passed straight
     * through, so the null guard below does not apply on that path.
     */
    public static final void queryWithProducts(final Activity ctx,
                                               List<String> productIdsList, final ProductQueringListener delegate) {
        LogUtil.d("SDK", String.format("queryWithProducts(%s)",
                productIdsList));

        if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 2) {
            LogUtil.d("SDK", "getThirdInventory");
            ProductQuery.getThirdInventory(ctx, SP.getString(ctx,
                    Constants.APPID, ""), delegate);
        } else {
            ProductQuery.queryProducts(ctx, productIdsList,
                    new ProductQuery.ProductQueryListener() {

                        @Override
                        public void onQuery(List<SkuDetails> skus) {
                            if (skus == null) {
                                skus = new ArrayList<SkuDetails>();
                            }

                            delegate.onQuery(skus);
                        }
                    });
        }
    }

    /**
     * Opens the web payment activity with an empty mark, level 1 and no product id. The result
     * reaches whatever listener currently sits in CometOptions.m_payment_delegete. Request code 1
     * is shared with every other activity launch here.
     */
    public static final void payWithWeb(Activity ctx, String svrId) {
        LogUtil.d("SDK", String.format("payWithWeb(%s)", svrId));

        Intent intent = new Intent(ctx, XDWayLoginActivity.class);
        intent.putExtra("type", "thirdPay");
        intent.putExtra("svrId", svrId);
        intent.putExtra("mark", "");
        intent.putExtra("level", 1);
        ctx.startActivityForResult(intent, 1);
    }

    /**
     * Returns level >= saved WEB_PAYMENT_LEVEL, where an unset threshold counts as 0. Example:
     * with a threshold of 5, level 5 returns true and level 4 false. level must not be null,
     * because the comparison unboxes it.
     */
    public static final boolean isSupportWebPayment(Activity ctx, Integer level) {
        LogUtil.d(TAG, String.format("isSupportWebPayment(%d)", level));

        return level >= SP.getInt(ctx, Constants.WEB_PAYMENT_LEVEL, 0);
    }

    /**
     * The value 1 is written to ROLE_LEVEL whatever level is passed. The level argument only
     * travels on to ThirdParty.trackAccount.
     */
    public static void trackAccount(Activity act, String userID, Integer level) {
        LogUtil.d(TAG,
                String.format("trackAccount(%s, %s)", userID, level));
        SP.putInt(act, Constants.ROLE_LEVEL, 1);

        ThirdParty.trackAccount(act, userID, level);
    }

    public static void evtCreateRole(Activity act) {
    }

    public static void evtCompletedTutorial(Activity act) {
        LogUtil.d(TAG, "evtCompletedTutorial");
        // Forwards the tutorial-completion event to ThirdParty.
        ThirdParty.eventCompletedTutorial(act);
    }

    public static void evtUnlockedAchievement(Activity act) {
        LogUtil.d(TAG, "evtUnlockedAchievement");
        //同步第三方的接口
        ThirdParty.eventUnlockedAchievement(act);
    }

    public static void evtTrack(Activity act, String event) {
        LogUtil.d(TAG, "evtTrack -- evtName : " + event);
        //同步第三方的接口
        ThirdParty.evtTrack(act, event, true);
    }

    /**
     * Delegates to CometUtility. The newer setAppInfo overload also calls this before registering
     * app info.
     */
    public static void setLanguage(Activity act, String language) {
        LogUtil.d(TAG, String.format("setLanguage(%s)", language));
        CometUtility.setLanguage(act, language);
    }

    // i Like the specified fan page.
    public static void iLikeWithSvrID(Activity act, String FacebookID,
                                      String FacebookURL) {
        LogUtil.d(TAG, String.format("iLikeWithSvrID(%s, %s)", FacebookID,
                FacebookURL));

        CometPassport.model().iLikeWithSvrID(act, FacebookID, FacebookURL);
    }

    // Send bug report
    public static final void bugReport(Activity act, String svrId,
                                       String userName, String issues) {
        LogUtil.d(TAG, String.format("bugReport(%s, %s, %s)", svrId,
                userName, issues));

        Intent intent = new Intent(act, XDWayLoginActivity.class);
        intent.putExtra("type", "bugReport");
        intent.putExtra("svrId", svrId);
        intent.putExtra("nickname", userName);
        intent.putExtra("version", issues);
        act.startActivityForResult(intent, 1);
    }

    public static void chatroom(Activity act) {
    }


    // User center
    public static final void userCenter(Activity act, String svrId,
                                        String nickName, String vid) {
        LogUtil.d(TAG, String.format("userCenter(%s, %s, %s)", svrId,
                nickName, vid));

        int uid = SP.getInt(act, Constants.UID, 0);
        if (uid == 0) {
            XDHelper.showToastByLocale(act, "USER_NOT_LOGIN");
            return;
        }

        Intent intent = new Intent(act, XDWayLoginActivity.class);
        intent.putExtra("type", "userCenter");
        intent.putExtra("svrId", svrId);
        intent.putExtra("nickname", nickName);
        intent.putExtra("version", vid);
        act.startActivityForResult(intent, 1);

    }

    public static void kakaoFeed(
            Activity ctx,
            String kakaoLinkJSONStr,
            Bitmap bitmap) {
    }


    /**
     * Writes the bitmap through ShareHelper to get a content Uri. On an IOException or a null Uri
     * it logs and returns without sharing. The send intent is pinned to the named component, so
     * the chooser targets that app's chat picker instead of listing every sharing app.
     */
    public static void shareImageToLine(Activity activity, Bitmap bmp) {
        LogUtil.d(TAG, "shareImageToLine");
        ComponentName componentName = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri imageUri = null;
        try {
            imageUri = ShareHelper.getImgUri(activity, bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imageUri == null) {
            LogUtil.e(TAG, "shareImageToLine failed : imageUri == null");
            return;
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpeg");
        shareIntent.setComponent(componentName);
        activity.startActivity(Intent.createChooser(shareIntent, ""));
        LogUtil.d(TAG, "shareImageToLine - end");

    }

    /**
     * Same throttle as the other share methods, then a Facebook link feed with an empty message.
     */
    public static final void feedWithLink(Activity act, String link,
                                          final feedDelegete delegate) {
        LogUtil.d(TAG, "feedWithLink-onclick");
        // Integer-second truncation makes the real-time window vary. Example: a tap at 1000.999 s
        // is stored as 1000, and one at 1003.0 s gives 3 and passes after only about 2 s.
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - lastClick < 3) {
            return;
        }
        lastClick = currentTime;
        FacebookHelper.model().feedWithLink(act, "", link, delegate);
    }

    public static final void feedWithLink(Activity act, String msg,
                                          String link, final feedDelegete delegate) {
        LogUtil.d(TAG, "feedWithLink-msg--onclick");
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - lastClick < 3) {
            return;
        }
        lastClick = currentTime;
        FacebookHelper.model().feedWithLink(act, msg, link, delegate);
    }

    /**
     * Only the bitmap reaches FacebookHelper; picURL and msg are logged nowhere and are not
     * forwarded.
     */
    @Deprecated
    public static final void feedWithImage(Activity act, URL picURL,
                                           String msg, Bitmap bmp, final feedDelegete delegate) {
        LogUtil.d(TAG, "feedWithImage-onclick");
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - lastClick < 3) {
            return;
        }
        lastClick = currentTime;
        FacebookHelper.model().feedWithImage(act, bmp, delegate);
    }

    public static final void feedWithImage(Activity act, Bitmap bitmap,
                                           final feedDelegete delegate) {
        LogUtil.d(TAG, "feedWithImage-onclick");
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - lastClick < 3) {
            return;
        }
        lastClick = currentTime;
        FacebookHelper.model().feedWithImage(act, bitmap, delegate);
    }

    /**
     * Uses the same lastClick stamp as the feed methods, so a recent Facebook feed also blocks
     * this call.
     */
    public static final void shareWithInstagram(Activity act, Bitmap bitmap) {
        LogUtil.d(TAG, "shareWithInstagram-onclick");
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - lastClick < 3) {
            return;
        }
        lastClick = currentTime;
        FacebookHelper.instagramFeed(act, bitmap);
    }

    /**
     * Wraps the v1 payment flow and translates its callbacks. Success reports the SKU, amount and
     * currency from SkuDetails with quantity 1 and mark as PaymentID. txwyWillPay and
     * txwyDidBindAdExchange are never called through this path.
     */
    public static final void payWithProductIDv2(final Activity ctx,
                                                final String productid, final String svrId, final String mark,
                                                final int level, final PassportPayDelegete delegate) {

        LogUtil.d(TAG, String.format(Locale.CHINESE,
                "payWithProductIDv2(%s, %s, %s, %d) With Google", productid,
                svrId, mark, level));

        payWithProductID(ctx, productid, svrId, mark, level,
                new PaymentListener() {

                    @Override
                    public void onPayment(SkuDetails skuDetails) {
                        delegate.txwyDidPay(skuDetails.getSku(), skuDetails.getAmount(),
                                skuDetails.getCur(), 1, mark);
                    }

                    // 取消回调
                    @Override
                    public void onCancel() {
                        delegate.txwyPayCancelled(mark);
                    }
                }
        );
    }

    /**
     * serverId and paymentString are only logged; the query itself depends only on productidList
     * and the saved THIRD_PAY mode.
     */
    public static final void googleInventory(Activity ctx, String serverId, List<String> productidList,
                                             String paymentString, final InventoryDelegete inventoryDelegete) {
        LogUtil.d(TAG, String.format(Locale.CHINESE,
                "googleInventory(%s, %s, %s) With Google", serverId,
                productidList, paymentString));

        queryWithProducts(ctx, productidList, new ProductQueringListener() {
            @Override
            public void onQuery(List<SkuDetails> skus) {
                // On the Play query path skus cannot be null because of the replacement in
                // queryWithProducts. On the third-party path it depends on
                // ProductQuery.getThirdInventory.
                if (skus.isEmpty()) {
                    inventoryDelegete.txwyDidInventory();
                } else {
                    inventoryDelegete.txwyDidInventory(skus);
                }
            }
        });
    }

    /**
     * Installs an adapter as the static payment listener and then opens the web payment activity.
     * mark is not sent to the activity and is only echoed back as PaymentID, and productType is
     * not passed on. Success always reports an empty SKU, amount 0, an empty currency and quantity
     * 1.
     */
    public static final void payWithWeb(Activity ctx, String svrId,
                                        final String mark, Integer productType,
                                        final PassportPayDelegete delegate) {
        LogUtil.v(TAG, "payWithWeb");
        // The listener must be in place before the activity starts so the activity can find it
        // when it reports a result.
        CometOptions.m_payment_delegete = new PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetails) {
                delegate.txwyDidPay("", 0, "", 1, mark);
            }

            @Override
            public void onCancel() {
                delegate.txwyPayCancelled(mark);
            }
        };

        payWithWeb(ctx, svrId);
    }

    public static void twitterFeed(Activity ctx, String text, URL url,
                                   Bitmap bmp) {
        LogUtil.v(TAG, "twitterFeed-onclick");
        // A URL containing "#FEED_WITH_FACEBOOK" is routed to the Facebook link feed with the text
        // as the message. Its completion callback takes no action on "success" or otherwise.
        if ((url != null) && (url.toString().indexOf("#FEED_WITH_FACEBOOK") > 0)) {
            FacebookHelper.model().feedWithLink(ctx, text, url.toString(), new feedDelegete() {
                @Override
                public void txwyDidFeed(String paymentId) {
                    if (paymentId.equals("success")) {
                    }
                }
            });
            return;
        }

        // Without the Twitter app installed, a localized share-error toast is shown and nothing is
        // sent.
        if (Utils.isInstalled(ctx, "com.twitter.android")) {
            LogUtil.d(TAG, "twitterFeed");
            ShareHelper.shareToTwitter(ctx, text, url, bmp);
        } else {
            LogUtil.d(TAG, "twitter no installed");
            XDHelper.showToastByLocale(ctx, "MSG_SHARED_ERROR");
        }
    }


    /**
     * Runs only on API 23 and above, and only while the saved HAS_SHOW_PERMISSIONS_ALERT flag is
     * false and at least one listed permission is missing. This method never sets the flag itself.
     */
    @Deprecated
    public static void startPermissionsAlert(Activity act, int requestCode, boolean isCompulsory) {
        LogUtil.d(TAG, "startPermissionsAlert");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsChecker permissionsChecker = new PermissionsChecker(act);
            boolean hasShownPermissionsAlert = SP.getBoolean(act, Constants.HAS_SHOW_PERMISSIONS_ALERT, false);
            String[] permissions = permissionsChecker.GetPermissionsList();
            if (hasShownPermissionsAlert == false) {
                if (permissionsChecker.lacksPermissions(permissions)) {
                    //跳到专门的请求权限的Activity
                    PermissionsActivity.startActivityForResult(act, true, isCompulsory, requestCode, permissions);
                }
            }
        }
    }

    /**
     * Checks a single permission. No saved flag is consulted, so the request activity opens on
     * every call while the permission is still missing, on API 23 and above.
     */
    public static void requstPermissionForResult(Activity act, String requestPermissionName, int requestCode, boolean isCompulsory) {
        LogUtil.d(TAG, "requstPermissionForResult");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsChecker permissionsChecker = new PermissionsChecker(act);
            String singleRequestPermission[] = {requestPermissionName};
            if (permissionsChecker.lacksPermissions(singleRequestPermission)) {
                //跳到专门的请求权限的Activity
                PermissionsActivity.startActivityForResult(act, false, isCompulsory, requestCode, singleRequestPermission);
            }

        }
    }

    //设置firebase消息开关
    public static void firebaseMessageSwitch(Activity act, boolean newState) {
        // The stored choice takes precedence over the configured default read in
        // isFirbaseMessageSwitchOpen.
        LogUtil.d(TAG, "firebaseMessageSwitch: " + newState);
        SP.putBoolean(act, Constants.FIREBASE_MESSAGE_SWITCH, newState);
    }

    //获得firebase开关状态
    public static boolean getFirbaseMessageSwitchState(Activity act) {
        return isFirbaseMessageSwitchOpen(act);
    }

    /**
     * The default is true unless the configuration says "false", and any value saved by
     * firebaseMessageSwitch overrides it. Example: config "false" with nothing saved gives false;
     * after firebaseMessageSwitch(act, true) it gives true.
     */
    public static boolean isFirbaseMessageSwitchOpen(Activity act) {
        //默认勾选
        boolean isDefaultCheckedFirebase = true;
        //配置为false ，去掉默认勾选
        if (TextUtils.equals("false", XDHelper.getThirdParty(act, "txwy_terms_default_checked_firebase"))) {
            isDefaultCheckedFirebase = false;
        }
        return SP.getBoolean(act, Constants.FIREBASE_MESSAGE_SWITCH, isDefaultCheckedFirebase);
    }

    /**
     * Opens the in-SDK web page activity on the given url, using request code 1 like the other
     * launches.
     */
    public static void navigate(Activity act, String url) {
        LogUtil.d(TAG, "navigate :" + url);
        Intent intent = new Intent(act, XDWayLoginActivity.class);
        intent.putExtra("type", "navigate");
        intent.putExtra("url", url);
        act.startActivityForResult(intent, 1);
    }

    /**
     * Receives the first owned product id without a developer payload, or "" when there is none,
     * along with the inventory, which may be null.
     */
    public interface QueryListener {
        void onPurcharing(String oldProductId, Inventory inventory);
    }

    /**
     * When no user is signed in (saved UID 0), it returns without ever calling queryListener.
     * Otherwise it queries owned purchases asynchronously and hands the listener a candidate
     * product id plus the raw inventory for OOAPPurchase.
     */
    public static void OOAPQuery(Activity act, final QueryListener queryListener) {
        LogUtil.d(TAG, "--OOAPQuery--");
        int uid = SP.getInt(act, Constants.UID, 0);
        if (uid == 0) {
            LogUtil.d(TAG, "--OOAPQuery-- user not login, return");
            return;
        }

        PayHelper.getInstance(act, false).queryInventoryAsync
                (new IabHelper.QueryInventoryFinishedListener() {

                    public void onQueryInventoryFinished(IabResult result,
                                                         Inventory inventory) {
                        LogUtil.d(TAG, "--OOAPQuery--> onQueryInventoryFinished");
                        List<String> ownedProductIds = new ArrayList<String>();

                        String productId = "";
                        if (inventory != null) {

                            // Replaces the initial empty list, so an inventory with no owned items
                            // leaves productId as "".
                            ownedProductIds = inventory.getAllOwnedSkusXD();

                            if (!ownedProductIds.isEmpty()) {
                                // 取第一个没有 developerPayload 的已购商品
                                for (String prodId : ownedProductIds) {
                                    Purchase ownedPurchase = inventory.getPurchase(prodId);
                                    LogUtil.d(TAG, "purchaseData: " + ownedPurchase.getOriginalJson());
                                    // productId is set only for a purchase with an empty payload,
                                    // and the loop breaks as soon as it is non-empty. Example:
                                    // owned [A with payload "x", B with empty payload] yields B.
                                    if (TextUtils.isEmpty(ownedPurchase.getDeveloperPayload())) {
                                        productId = ownedPurchase.getSku();
                                    }
                                    LogUtil.d(TAG, "productID: " + productId);
                                    if (!TextUtils.isEmpty(productId)) {
                                        LogUtil.d(TAG, "获得product ID：" + productId);
                                        break;
                                    } else {
                                        continue;
                                    }
                                }
                            }
                        }
                        LogUtil.d(TAG, "--OOAPQuery--queryListener.onPurcharing start");
                        queryListener.onPurcharing(productId, inventory);
                        LogUtil.d(TAG, "--OOAPQuery--queryListener.onPurcharing end");
                    }
                });
    }

    /**
     * Like OOAPQuery, it does nothing without a signed-in user, and paymentListener is then never
     * called. Otherwise all arguments, including an Inventory such as the one OOAPQuery delivers,
     * go to PayHelper.
     */
    public static void OOAPPurchase(Activity act, String skuId, String svrId, String mark,
                                    Inventory inventory, PaymentListener paymentListener) {
        LogUtil.d(TAG, "--OOAPPurchase--");
        int uid = SP.getInt(act, Constants.UID, 0);
        if (uid == 0) {
            LogUtil.d(TAG, "--OOAPPurchase-- user not login, return");
            return;
        }

        LogUtil.d(TAG, "--OOAPPurchase--OOAPPurchase start");
        PayHelper.getInstance(act, false).OOAPPurchase(skuId, svrId, mark,
                inventory, paymentListener);
        LogUtil.d(TAG, "--OOAPPurchase--OOAPPurchase end");
    }


    /**
     * Failures raised directly in this file use the form "Error Code:" followed by a number.
     */
    public interface VerifyObbFileListener {
        void onVerifyFinish(boolean success, String errorCode);
    }

    //obbMd5可以不传
    public static void verifyObbFileMd5(Activity act, String obbMd5, VerifyObbFileListener verifyObbFileListener) {
        LogUtil.d(TAG, "*** verifyObbFileMd5() ***");
        if (obbMd5.isEmpty()) {
            obbMd5 = XDHelper.getThirdParty(act, "txwy_obbfile_md5");
            if (TextUtils.isEmpty(obbMd5)) {
                LogUtil.d(TAG, "verifyObbFileMd5()--> obbMd5 is empty, config md5 is null yet!");
                verifyObbFileListener.onVerifyFinish(false, "Error Code:" + 80001);
                return;
            } else {
                LogUtil.d(TAG, "verifyObbFileMd5()--> obbMd5 is empty,use config md5");
            }
        }
        CometUtility.verifyObbFileMd5(act, obbMd5, verifyObbFileListener);
    }

    //obbSize可以不传,但是传了必须正确
    public static void verifyObbFileSize(Activity act, long obbSize, VerifyObbFileListener verifyObbFileListener) {
        LogUtil.d(TAG, "*** verifyObbFileSize() ***");
        if (obbSize <= 0) {
            String obbSizeStr = XDHelper.getThirdParty(act, "txwy_obbfile_size");
            if (obbSizeStr.isEmpty()) {
                LogUtil.d(TAG, "verifyObbFileSize()--> 没有配置大小，默认不需要验证");
                return;
            }
            long configuredObbSize = Long.parseLong(obbSizeStr);
            LogUtil.d(TAG, "verifyObbFileSize()--> Incoming size:" + obbSize);
            if (configuredObbSize <= 0) {
                LogUtil.d(TAG, "verifyObbFileSize()--> obbSize is error, config size is error yet!");
                verifyObbFileListener.onVerifyFinish(false, "Error Code:" + 90001);
                return;
            } else {
                LogUtil.d(TAG, "verifyObbFileSize()--> obbSize is error,use config size:" + obbSizeStr);
                obbSize = configuredObbSize;
            }
        }
        CometUtility.verifyObbFileSize(act, obbSize, verifyObbFileListener);
    }

    public static void openTapTapForum(Activity act) {
        LogUtil.d(TAG, "openTapTapForum :");
        CometPassport.openTapTapForum(act);
    }
}
