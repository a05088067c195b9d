// Stand-in for Google Play's in-app billing service, which cannot be had here. It answers
// unpaid: billing is supported, SKU details come from the catalogue it was given (addProduct),
// nobody owns anything, and a buy intent opens StandInBuyActivity, whose result is the user
// cancelling. Only code among the tests may set it to paid (setPaid), with a key of its own.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends Service {
    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    // sku -> {purchase data, signature, purchase token}
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static PrivateKey payKey;
    private static int purchases;

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingBinder(this);
    }

    public static synchronized void addProduct(String sku, long priceMicros, String currency, String title, String description) {
        JSONObject details = new JSONObject();
        try {
            details.put("productId", sku);
            details.put("type", "inapp");
            details.put("price", String.format("%s %s", currency, java.math.BigDecimal.valueOf(priceMicros, 6).stripTrailingZeros().toPlainString()));
            details.put("price_amount_micros", priceMicros);
            details.put("price_currency_code", currency);
            details.put("title", title);
            details.put("description", description);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        catalogue.put(sku, details);
    }

    /** For tests only: from now on a buy is paid, its purchase signed with this key. */
    public static synchronized void setPaid(PrivateKey key) {
        payKey = key;
    }

    /** For tests only: a purchase the user made outside the app (the store needs setPaid first). */
    public static synchronized void addOwnedPurchase(String packageName, String sku, String developerPayload) {
        own(packageName, sku, developerPayload);
    }

    public static synchronized ArrayList<String> ownedSkus() {
        return new ArrayList<>(owned.keySet());
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        payKey = null;
    }

    /** What the buy screen hands back for a SKU: RESULT_CANCELED unless a test set it to paid. */
    static synchronized Intent buy(String packageName, String sku, String developerPayload) {
        Intent data = new Intent();
        if (payKey == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return data;
        }
        String[] purchase = own(packageName, sku, developerPayload);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
        data.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        return data;
    }

    private static String[] own(String packageName, String sku, String developerPayload) {
        purchases++;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + purchases);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload == null ? "" : developerPayload);
            json.put("purchaseToken", "standin-token-" + purchases);
            String data = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(payKey);
            signer.update(data.getBytes("UTF-8"));
            String[] purchase = {data, Base64.getEncoder().encodeToString(signer.sign()), "standin-token-" + purchases};
            owned.put(sku, purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign the purchase", e);
        }
    }

    private static class BillingBinder extends IInAppBillingService.Stub {
        private final Context context;

        BillingBinder(Context context) {
            this.context = context;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (catalogue.containsKey(sku))
                        details.add(catalogue.get(sku).toString());
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            synchronized (StandInBillingService.class) {
                if (!catalogue.containsKey(sku) || owned.containsKey(sku)) {
                    bundle.putInt("RESPONSE_CODE", owned.containsKey(sku) ? 7 : 4);
                    return bundle;
                }
            }
            Intent intent = new Intent(context, StandInBuyActivity.class);
            intent.putExtra("packageName", packageName);
            intent.putExtra("sku", sku);
            intent.putExtra("developerPayload", developerPayload);
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                if ("inapp".equals(type)) {
                    for (Map.Entry<String, String[]> e : owned.entrySet()) {
                        skus.add(e.getKey());
                        data.add(e.getValue()[0]);
                        signatures.add(e.getValue()[1]);
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StandInBillingService.class) {
                for (Map.Entry<String, String[]> e : owned.entrySet()) {
                    if (e.getValue()[2].equals(purchaseToken)) {
                        owned.remove(e.getKey());
                        return 0;
                    }
                }
            }
            return 8;
        }
    }
}
