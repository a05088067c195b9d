/*
 * Builds lists of SkuDetails for a shop screen in two ways, each reporting through a listener
 * instead of a return value. queryProducts sets up a billing helper and queries the store for the
 * given SKUs; every failure answers null and releases the helper. getThirdInventory fetches the
 * pay server's product list over HTTP and converts each entry, answering an empty list on any
 * failure.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;

import com.soldevel.passport.billing.util.IabHelper;
import com.soldevel.passport.billing.util.IabResult;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Product details for the game's shop: from the store (Google Play), or from the pay server's
 * product list when payments go through the third-party page.
 */
public class ProductQuery {
    private static final String TAG = "SDK ProductQuery";

    /**
     * A null list means the store could not be asked; an empty list means it knew none of the
     * SKUs.
     */
    public interface ProductQueryListener {
        void onQuery(List<SkuDetails> skus);
    }

    /**
     * The store's details of the given SKUs, in their order, leaving out those the store does not
     * know. Uses a billing helper of its own, released afterwards. The listener is called on the
     * main thread, with null when billing can't be set up or the query fails.
     */
    public static void queryProducts(final Activity activity, final List<String> skuIds,
                                     final ProductQueryListener listener) {
        LogUtil.d(TAG, "queryProducts: " + skuIds);
        // Each call makes and owns its helper, and every exit path below releases it.
        final IabHelper helper = new IabHelper(activity, CometUtility.getIABPubkey(activity));
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    LogUtil.d(TAG, "queryProducts setup failed: " + result);
                    helper.dispose();
                    answer(activity, listener, null);
                    return;
                }
                try {
                    // If another async operation is already running on this helper, this throws
                    // IabAsyncInProgressException, handled below.
                    helper.queryInventoryAsync(true, skuIds, null, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            helper.disposeWhenFinished();
                            if (result.isFailure()) {
                                LogUtil.d(TAG, "queryProducts failed: " + result);
                                // Unlike the setup-failure paths, this calls the listener directly
                                // rather than through answer.
                                listener.onQuery(null);
                                return;
                            }
                            List<SkuDetails> skus = new ArrayList<SkuDetails>();
                            // Walks skuIds rather than the inventory, so the result keeps the
                            // caller's order; for example, asking for [a, b, c] when the store
                            // knows only a and c answers [a, c].
                            for (String sku : skuIds) {
                                SkuDetails details = inventory.getSkuDetails(sku);
                                if (details != null)
                                    skus.add(details);
                            }
                            listener.onQuery(skus);
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    helper.dispose();
                    answer(activity, listener, null);
                }
            }
        });
    }

    /**
     * Posts the listener call to the activity's UI thread; only the paths that fail before any
     * store query runs use it.
     */
    private static void answer(Activity activity, final ProductQueryListener listener, final List<SkuDetails> skus) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onQuery(skus);
            }
        });
    }

    /**
     * The products of the app as the pay server lists them (for the third-party pay page).
     * Like queryWithProducts' store path, a failed request answers an empty list.
     */
    public static void getThirdInventory(Activity activity, String appId,
                                         final SDKTxwyPassport.ProductQueringListener listener) {
        // appId is URL-encoded; getPayHost prefers the saved pay host over the config's.
        String url = String.format("https://%s/srv/products.ashx?appid=%s",
                CometOptions.getPayHost(activity), CometUtility.urlencode(appId));
        LogUtil.d(TAG, "getThirdInventory: " + url);
        HttpUrlConnectioHelper.doGet(activity, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object o) {
                List<SkuDetails> skus = new ArrayList<SkuDetails>();
                // Only a JSON object with ret 0 counts as success; a missing ret reads as -1 and
                // fails, as does any reply that is not an object.
                if (o instanceof JSONObject && ((JSONObject) o).optInt("ret", -1) == 0) {
                    JSONArray products = ((JSONObject) o).optJSONArray("products");
                    // A missing products array leaves the list empty; entries that are not objects
                    // are skipped.
                    for (int i = 0; products != null && i < products.length(); i++) {
                        JSONObject p = products.optJSONObject(i);
                        if (p == null)
                            continue;
                        // The amount is the price as a number (0 when absent or not numeric),
                        // while the display text joins the currency and the raw price, for example
                        // currency USD and price 4.99 give "USD 4.99".
                        skus.add(new SkuDetails(p.optString("sku"), p.optDouble("price", 0),
                                p.optString("currency"), p.optString("currency") + " " + p.optString("price"),
                                p.optString("title"), p.optString("description")));
                    }
                } else {
                    LogUtil.d(TAG, "getThirdInventory failed: " + o);
                }
                // Reached on every reply, so a failed one answers an empty list, never null.
                listener.onQuery(skus);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.d(TAG, "getThirdInventory error: " + e);
                listener.onQuery(new ArrayList<SkuDetails>());
            }
        });
    }
}
