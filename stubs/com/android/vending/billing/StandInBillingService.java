// Stand-in for Google Play's in-app billing service, which cannot be had here. It answers
// unpaid: billing is supported, SKU details come from the catalogue it was given (addProduct),
// nobody owns anything, and a buy intent opens StandInBuyActivity, whose result is the user
// cancelling. It has no way to be set to paid: the tests' paid store is PlayStandIn.PaidStore.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends Service {
    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingBinder(this);
    }

    public static synchronized void addProduct(String sku, long priceMicros, String currency, String title, String description) {
        JSONObject details = new JSONObject();
        try {
            details.put("productId", sku);
            details.put("type", "inapp");
            // The price string is the currency code, a space and the amount without trailing zeros
            // (990000 micros in USD gives "USD 0.99"), not the locale-formatted price Play gives.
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

    public static synchronized void reset() {
        catalogue.clear();
    }

    static class BillingBinder extends IInAppBillingService.Stub {
        private final Context context;

        BillingBinder(Context context) {
            this.context = context;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Any type other than "inapp", subscriptions included, gets the same non-zero answer
            // as an API version below 3, whereas Play supports subscriptions.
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
                if (!catalogue.containsKey(sku)) {
                    bundle.putInt("RESPONSE_CODE", 4);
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
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Whatever the token, nothing is consumed and the same fixed code comes back.
            return 8;
        }
    }
}
