package com.soldevel.passport.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store (or the pay server's product list) describes it. The amount is the
 * price as a number in the currency getCur names; the display price is the text shown to players.
 */
public class SkuDetails {
    private String mSku = "";
    private double mAmount;
    private String mCur = "";
    private String mDisplayPrice = "";
    private String mTitle = "";
    private String mDescription = "";

    public SkuDetails() {
    }

    /** From the store's SKU details JSON. */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mAmount = o.optLong("price_amount_micros") / 1000000.0;
        mCur = o.optString("price_currency_code");
        mDisplayPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public SkuDetails(String sku, double amount, String cur, String displayPrice, String title, String description) {
        mSku = sku;
        mAmount = amount;
        mCur = cur;
        mDisplayPrice = displayPrice;
        mTitle = title;
        mDescription = description;
    }

    public String getSku() {
        return mSku;
    }

    public double getAmount() {
        return mAmount;
    }

    public String getCur() {
        return mCur;
    }

    public String getDisplayPrice() {
        return mDisplayPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mSku + " " + mDisplayPrice + " " + mTitle;
    }
}
