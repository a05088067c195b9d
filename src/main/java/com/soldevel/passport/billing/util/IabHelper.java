/*
 * Each public operation first checks that the helper is not disposed and then that setup
 * succeeded. A failed setup check goes to the CheckSetupDoneListener and to the caller's listener
 * as an unknown-error result. startSetup fills mService when the bind connects, and every later
 * service call goes through that binder. The async flag, a delayed dispose request and disposal
 * itself share mAsyncLock, so flagEndAsync can finish a dispose asked for mid-operation. Between
 * launchPurchaseFlow and handleActivityResult the flow keeps its request code and listener in
 * fields.
 */
package com.soldevel.passport.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.soldevel.passport.sdk.billing.SkuDetails;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3) as an app does: binds it, checks
 * billing support, reads SKU details and owned purchases, starts the buy intent for a result,
 * reads that result in handleActivityResult and consumes purchases. Every purchase must carry the
 * store's signature, checked against the base64 RSA public key given to the constructor.
 *
 * Only one asynchronous operation (inventory query, purchase flow, consume) runs at a time;
 * starting another throws IabAsyncInProgressException until flagEndAsync. Listeners of the
 * asynchronous calls are called on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * These are billing service response codes: 0 means success, and 3 is also used here when the
     * service can't be bound or the binder is null.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The negative codes belong to this helper and stay apart from the service's non-negative
     * codes, so an IabResult can carry either kind.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Only in-app items are queried, bought and consumed; subscriptions are never requested.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * This billing API version is passed to every service call.
     */
    private static final int API_VERSION = 3;

    /**
     * flagStartAsync, flagEndAsync, dispose and disposeWhenFinished all lock this object before
     * they touch the async flags or disposal state.
     */
    private final Object mAsyncLock = new Object();
    private boolean mDebugLog = false;
    /**
     * Becomes true only after the service connects and reports in-app billing supported; dispose
     * clears it.
     */
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Set by disposeWhenFinished while an operation runs; flagEndAsync then disposes.
     */
    private boolean mDisposeAfterAsync = false;
    private boolean mAsyncInProgress = false;
    /**
     * Name of the running operation; it is used only in the in-progress exception message.
     */
    private String mAsyncOperation = "";

    private Context mContext;
    /**
     * Null until the service connects, and null again after it disconnects or after dispose.
     */
    private IInAppBillingService mService;
    /**
     * Set only when bindService returned true, so dispose unbinds only a binding that was made.
     */
    private ServiceConnection mServiceConn;
    /**
     * Base64 X.509 RSA public key that verifyPurchase checks every purchase against.
     */
    private final String mSignatureBase64;
    /**
     * Request code of the running purchase flow; handleActivityResult ignores results that carry
     * any other code.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private CheckSetupDoneListener mCheckSetupDoneListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context keeps the helper from holding an activity, since the service
        // binding can outlive one.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Told false when an operation is asked for before setup has succeeded. */
    public interface CheckSetupDoneListener {
        void onSetupDone(boolean isSetup);
    }

    /**
     * flagStartAsync throws this checked exception when a second operation starts before the first
     * ends.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public void setCheckSetupDoneListener(CheckSetupDoneListener listener) {
        mCheckSetupDoneListener = listener;
    }

    /** Binds the billing service; the listener hears whether billing of in-app items is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Only a successful setup blocks another call; after a failure startSetup can be called
        // again.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the binder is dropped here; mSetupDone keeps its value.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and no listener is called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks whether in-app billing v3 is supported for this package; any non-zero
                    // code ends setup with that code.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        finishSetup(listener, new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    finishSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                // Setup is marked done before the listener hears of success, so the listener can
                // start queries at once.
                mSetupDone = true;
                finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        // The explicit package makes the intent target the Play Store's billing service; Android
        // 5.0 and later refuse implicit service intents.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = conn;
        } else {
            // A failed bind reports the service as unavailable at once, on the thread that called
            // startSetup.
            finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    private void finishSetup(OnIabSetupFinishedListener listener, IabResult result) {
        logDebug("Setup finished: " + result);
        // The listener runs on whichever thread produced the result: the main thread for
        // connection callbacks, or the caller's thread when binding fails.
        if (listener != null) listener.onIabSetupFinished(result);
    }

    /** Unbinds the service; the helper can't be used afterwards. */
    public void dispose() {
        synchronized (mAsyncLock) {
            mSetupDone = false;
            if (mServiceConn != null && mContext != null) {
                mContext.unbindService(mServiceConn);
            }
            // From now on checkNotDisposed throws for the operations that call it, and
            // handleActivityResult returns false.
            mDisposed = true;
            mServiceConn = null;
            mService = null;
            // The pending purchase listener is dropped, so a purchase result that arrives later
            // reaches no one.
            mPurchaseListener = null;
        }
    }

    /** Disposes now, or once the running asynchronous operation has ended. */
    public void disposeWhenFinished() {
        synchronized (mAsyncLock) {
            // While an operation runs, disposal waits for its flagEndAsync, so the worker still
            // finds mService set.
            if (mAsyncInProgress) {
                mDisposeAfterAsync = true;
            } else {
                dispose();
            }
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    /**
     * Returns false instead of throwing, so each caller can report the failure to its own
     * listener.
     */
    private boolean checkSetupDone(String operation) {
        if (mSetupDone) return true;
        logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
        if (mCheckSetupDoneListener != null) mCheckSetupDoneListener.onSetupDone(false);
        return false;
    }

    /**
     * Gets the buy intent for the SKU and starts it with startIntentSenderForResult; the result
     * comes back through the activity's onActivityResult, which must pass it to
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        if (!checkSetupDone("launchPurchaseFlow")) {
            // The listener hears a not-set-up result, and no async flag is taken.
            if (listener != null) listener.onIabPurchaseFinished(notSetUp(), null);
            return;
        }
        // The flag stays set after the intent starts; only handleActivityResult, or one of the
        // failures below, clears it.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A bundle without RESPONSE_CODE counts as success.
            int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("Unable to buy item, Error response: " + response);
                // Each early failure clears the async flag before the listener is told, so the
                // listener may start a new flow.
                flagEndAsync();
                result = new IabResult(response, "Unable to buy item");
                if (listener != null) listener.onIabPurchaseFinished(result, null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The request code and listener are stored just before the intent starts, so
            // handleActivityResult can match the result to this flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty fill-in Intent and zero flags add nothing to the store's intent; the
            // result returns under requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            flagEndAsync();
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            if (listener != null) listener.onIabPurchaseFinished(result, null);
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            flagEndAsync();
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
            if (listener != null) listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Reads the purchase screen's result. Returns false for a request code that is not the
     * purchase flow's; otherwise ends the flow and tells its listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A disposed helper ignores results as well and returns false, so the caller can handle
        // them itself.
        if (requestCode != mRequestCode || mDisposed) return false;
        if (!checkSetupDone("handleActivityResult")) return false;
        // The flow ends here whatever the outcome, so another operation can start.
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken out before it is called, so a second result for the same code
        // finds none.
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        // Checked in order: a cancel, then any other result code that is not OK, then missing
        // data; the extras are read only after that.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE extra counts as success.
            int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(responseCode, "Problem purchasing item.");
            } else if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    // The purchase is parsed before verification, so a failed signature check
                    // still hands it to the listener along with the failure result.
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    if (verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } else {
                        result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                    }
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        // Returns true for any result that carries this flow's code, whether it succeeded or
        // failed.
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Blocking: the owned purchases (each signature checked) and, if asked, the details of the
     * owned SKUs and of moreItemSkus. Subscriptions are not sold, so moreSubsSkus is not read.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus) throws IabException {
        checkNotDisposed();
        // Unlike the async form, a missing setup throws here, carrying the not-set-up result.
        if (!checkSetupDone("queryInventory")) throw new IabException(notSetUp());
        try {
            Inventory inv = new Inventory();
            // Owned purchases are read first; their SKUs then feed the details query.
            int r = queryPurchases(inv);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                // A verification failure from queryPurchases also lands here, so one bad signature
                // makes the whole call throw even though the verified purchases were added.
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                r = querySkuDetails(inv, moreItemSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying prices of items).");
                }
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        queryInventoryAsync(querySkuDetails, null, null, listener);
    }

    /** queryInventory on a thread of its own; the listener gets the result on the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The main-looper handler is made first, so listeners run on the main thread whatever
        // thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        checkNotDisposed();
        if (!checkSetupDone("queryInventory")) {
            // When setup is not done, the listener hears it through the handler and no async flag
            // is taken.
            postInventory(handler, listener, notSetUp(), null);
            return;
        }
        // Throws IabAsyncInProgressException to the caller before any thread starts.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                // The result starts as success and is replaced by the exception's result on
                // failure, in which case inv stays null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (IabException ex) {
                    result = ex.getResult();
                }
                // The flag ends before the listener is posted, so the listener can start another
                // operation; a dispose asked for meanwhile runs here, and postInventory then drops
                // the result.
                flagEndAsync();
                postInventory(handler, listener, result, inv);
            }
        }).start();
    }

    private void postInventory(Handler handler, final QueryInventoryFinishedListener listener,
                               final IabResult result, final Inventory inv) {
        // After dispose, or when there is no listener, nothing is posted.
        if (mDisposed || listener == null) return;
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /** Consumes the purchase on a thread of its own; the listener is called on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        final Handler handler = new Handler(Looper.getMainLooper());
        checkNotDisposed();
        if (!checkSetupDone("consume")) {
            postConsume(handler, listener, purchase, notSetUp());
            return;
        }
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The consume runs on the worker; a missing token or a non-zero service
                    // response becomes the result.
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException ex) {
                    result = ex.getResult();
                }
                // The order matches the inventory worker: the flag ends first, then the result is
                // posted.
                flagEndAsync();
                postConsume(handler, listener, purchase, result);
            }
        }).start();
    }

    private void postConsume(Handler handler, final OnConsumeFinishedListener listener,
                             final Purchase purchase, final IabResult result) {
        if (mDisposed || listener == null) return;
        handler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    private void consume(Purchase purchase) throws IabException {
        String token = purchase.getToken();
        // An empty or null token fails before any service call.
        if (TextUtils.isEmpty(token)) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * Every operation that finds setup not done uses this result.
     */
    private IabResult notSetUp() {
        return new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (mAsyncLock) {
            // Check and set happen under the lock, so when two threads start at once only one
            // succeeds.
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
        }
    }

    /** Ends the running asynchronous operation, so that another can start. */
    public void flagEndAsync() {
        synchronized (mAsyncLock) {
            mAsyncOperation = "";
            mAsyncInProgress = false;
            // A dispose asked for during the operation runs now, still holding the lock.
            if (mDisposeAfterAsync) {
                dispose();
            }
        }
    }

    private int queryPurchases(Inventory inv) throws JSONException, RemoteException {
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        // A missing RESPONSE_CODE counts as success.
        int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // If either list is missing, the whole reply counts as a bad response.
        if (purchaseDataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;

        boolean verificationFailed = false;
        // The two lists are walked by index in step: the signature for item i sits at index i of
        // the second list.
        for (int i = 0; i < purchaseDataList.size(); ++i) {
            String purchaseData = purchaseDataList.get(i);
            String signature = signatureList.get(i);
            // Unverified purchases are left out of the inventory, but the loop goes on, so the
            // rest are still added.
            if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
            } else {
                logError("Purchase signature verification FAILED: " + purchaseData);
                verificationFailed = true;
            }
        }
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // Details are asked for owned SKUs first, then for extra SKUs not already listed; for
        // example, owned [a] with extra [a, b] queries [a, b].
        ArrayList<String> skuList = new ArrayList<>(inv.getAllOwnedSkusXD());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        // With nothing to ask, the service is not called and the inventory keeps no details.
        if (skuList.isEmpty()) return BILLING_RESPONSE_RESULT_OK;

        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
        // With no details list, the result is the service's error code if it gave one, and
        // otherwise a bad response, since success without a list is not accepted.
        if (detailsList == null) {
            int response = details.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** True when signature is the store's SHA1withRSA signature of signedData under the key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty input fails before the key is parsed.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // A malformed key throws here and is caught below as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The data is verified as its UTF-8 bytes.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any exception, such as bad base64, a bad key or an unsupported algorithm, counts as
            // an unverified purchase.
            logError("Signature check failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        // Debug lines appear only after enableDebugLogging(true); errors are always logged.
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * Static so that the static verifyPurchase can log through it.
     */
    private static void logError(String msg) {
        Log.e(TAG, "In-app billing error: " + msg);
    }
}
