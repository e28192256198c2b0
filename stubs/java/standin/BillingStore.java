/*
 * Stand-in for the Play Store's in-app billing service (the service the store binds for
 * "com.android.vending.billing.InAppBillingService.BIND"). It sells two subscriptions, sub_year
 * and sub_week, supports subscriptions (API 3), owns nothing and answers every purchase attempt
 * unpaid (USER_CANCELED, no purchase screen). Only a test's own call to addOwnedPurchase makes it
 * report an owned subscription.
 */
package standin;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingStore extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final String TYPE_SUBS = "subs";

    /** sku -> {price, price in micros, currency code} */
    private final Map<String, String[]> mSubscriptions = new LinkedHashMap<>();
    /** owned subscriptions: {sku, purchase JSON, signature} */
    private final List<String[]> mOwned = new CopyOnWriteArrayList<>();

    public BillingStore() {
        mSubscriptions.put("sub_year", new String[]{"$19.99", "19990000", "USD"});
        mSubscriptions.put("sub_week", new String[]{"$4.99", "4990000", "USD"});
    }

    /** For tests only: getPurchases reports this subscription as owned from now on. */
    public void addOwnedPurchase(String sku, String purchaseJson, String signature) {
        mOwned.add(new String[]{sku, purchaseJson, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && (TYPE_SUBS.equals(type) || "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] s = mSubscriptions.get(sku);
            if (s != null && TYPE_SUBS.equals(type)) {
                details.add(String.format(Locale.US, "{\"productId\":\"%s\",\"type\":\"subs\",\"price\":\"%s\","
                        + "\"price_amount_micros\":%s,\"price_currency_code\":\"%s\"}", sku, s[0], s[1], s[2]));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", mSubscriptions.containsKey(sku) ? RESULT_USER_CANCELED : RESULT_ITEM_UNAVAILABLE);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if (TYPE_SUBS.equals(type)) {
            for (String[] owned : mOwned) {
                skus.add(owned[0]);
                data.add(owned[1]);
                signatures.add(owned[2]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }
}
