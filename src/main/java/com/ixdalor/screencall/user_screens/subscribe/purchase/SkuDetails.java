/*
 * Parses one product listing from its JSON once, in the constructor. Only "productId" is required;
 * the price fields take defaults when they are absent, and the getters just return the parsed
 * values.
 */
package com.ixdalor.screencall.user_screens.subscribe.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product (sku) as the billing service reports it in JSON.
 */
public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mItemType = itemType;
        // getString throws JSONException when "productId" is missing, so no SkuDetails is built
        // without a sku.
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        // optLong gives 0 when the key is absent or not a number, and optString gives an empty
        // string. Micros are millionths of the currency unit, e.g. 990000 with "USD" is 0.99 USD.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails(type:" + mItemType + "):" + mSku + " " + mPrice;
    }
}
