/*
 * Holds one owned item: the purchase JSON and signature are kept exactly as received, and only the
 * sku is read out of the JSON; Inventory stores purchases keyed by that sku.
 */
package com.ixdalor.screencall.user_screens.subscribe.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item as the billing service reports it: its signed JSON data and the signature.
 */
public class Purchase {
    private final String mItemType;
    private final String mSku;
    /**
     * Kept as the raw text, since the signature is checked against the purchase JSON and not
     * against any re-encoded form.
     */
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // A JSON without "productId" throws here, so every Purchase has a sku.
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
