/*
 * Callers build the helper with the app's public key and call startSetup; queryInventoryAsync and
 * launchSubscriptionPurchaseFlow then read mService, which setup sets once the store connects.
 * Both operations share one busy flag. The inventory worker clears it through a post to the main
 * thread, and a purchase clears it in handleActivityResult, which must be fed the purchase
 * screen's result. disposeWhenFinished unbinds the service, after the flag clears if an operation
 * is running.
 */
package com.ixdalor.screencall.user_screens.subscribe.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3): binds it, queries owned
 * subscriptions and sku details, runs the subscription purchase flow. Every purchase is checked
 * against the public key given to the constructor; one that fails the check fails the operation.
 * One asynchronous operation runs at a time; callbacks come on the main thread.
 */
public class IabHelper {
    /**
     * Codes as the billing service sends them; any service answer other than 0 is put into the
     * IabResult unchanged.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Codes that the helper puts in an IabResult for failures it finds itself, such as a
     * RemoteException, unparseable JSON or a bad signature.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * The API version and the bundle keys used in every service call; they must match the names
     * the service reads and writes.
     */
    static final int API_VERSION = 3;
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;

    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only between a successful bindService and the unbind in dispose, so dispose unbinds a
     * connection only if one was made.
     */
    private boolean mBound = false;
    /**
     * Set by dispose and never cleared. After that, a late service connection and any pending
     * inventory result are dropped without calling their listeners.
     */
    private boolean mDisposed = false;
    private boolean mDisposeAfterAsync = false;
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    /**
     * Held from launchSubscriptionPurchaseFlow until handleActivityResult. The request code picks
     * out the store's result, the item type goes into the Purchase, and the listener is called
     * once, then cleared.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service and checks that it supports subscriptions. The listener
     * hears the outcome: at once when no billing service is installed, else once it is bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                // Setup succeeds only when subscriptions are supported, so a device whose store
                // offers billing but no subscriptions fails here with the service's code.
                listener.onIabSetupFinished(checkSubscriptionsSupported());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binding is kept. If the system reconnects, onServiceConnected runs again and
                // the setup listener hears a second result.
                mService = null;
            }
        };

        // Aimed at the store package only. queryIntentServices first confirms that such a service
        // is installed, and bindService is called only then.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
        // Reached when no service matched or bindService returned false. The listener is then
        // called at once, inside startSetup, with code 3.
        if (!mBound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Example: isBillingSupported answering 3 gives a result with code 3 and the message that
     * subscriptions are not available. A RemoteException gives -1001, and only 0 counts as
     * success.
     */
    private IabResult checkSubscriptionsSupported() {
        if (mService == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not bound.");
        }
        try {
            int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Subscriptions not available.");
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
        logDebug("Setup successful.");
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
    }

    /**
     * Unbinds the service, at once or when the running asynchronous operation ends; an inventory
     * listener is not called after that.
     */
    public void disposeWhenFinished() {
        // Putting dispose off lets the running operation end normally. A purchase listener still
        // hears its result, because handleActivityResult takes it before flagEndAsync disposes. An
        // inventory listener does not, because flagEndAsync disposes before the mDisposed check.
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    /**
     * With mPurchaseListener cleared, a later handleActivityResult returns false.
     */
    private void dispose() {
        logDebug("Disposing.");
        mDisposed = true;
        if (mBound) {
            mContext.unbindService(mServiceConn);
            mBound = false;
        }
        mService = null;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(true, null, null, listener);
    }

    /**
     * Queries owned items and subscriptions (and, if asked, the details of the owned skus and of
     * the extra skus given) on a background thread; the listener is called on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws IabAsyncInProgressException on the caller's thread, before any thread starts,
        // when a query or purchase is already running.
        flagStartAsync("refresh inventory");
        // The service calls inside queryInventory are blocking binder calls, so they run on a new
        // thread instead of the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays OK unless queryInventory throws IabException, in which case inventory
                // stays null. The listener therefore gets either an OK result with an inventory or
                // an error with null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the listener runs, so the listener may start
                        // another operation at once. If dispose was put off, it runs here and the
                        // mDisposed check then skips the listener.
                        flagEndAsync();
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Owned items are read before sku details because querySkuDetails builds its list from the
     * purchases already in inv. A RemoteException becomes -1001 and a JSONException becomes -1002,
     * each wrapped in IabException.
     */
    private Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        Inventory inv = new Inventory();
        try {
            queryPurchases(inv, ITEM_TYPE_INAPP);
            queryPurchases(inv, ITEM_TYPE_SUBS);
            if (querySkuDetails) {
                querySkuDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
                querySkuDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    /**
     * Reads owned items page by page: each response may carry a continuation token, and the loop
     * asks again with that token until it is null or empty.
     */
    private void queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException, IabException {
        logDebug("Querying owned items, item type: " + itemType);
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The purchase and signature lists are read in step by index. One failed signature
            // throws -1003 and ends the whole query, so the listener gets no inventory, not even
            // the purchases already checked.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                if (!Security.verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
                    throw new IabException(IABHELPER_VERIFICATION_FAILED,
                            "Signature verification failed for an owned item: " + purchaseDataList.get(i));
                }
                inv.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
    }

    /**
     * Example: owned [a] and extra [a, b] give [a, b], with duplicates skipped and order kept.
     * With no skus at all, the service is not called.
     */
    private void querySkuDetails(Inventory inv, String itemType, List<String> moreSkus)
            throws RemoteException, JSONException, IabException {
        ArrayList<String> skuList = new ArrayList<>(inv.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        if (skuList.isEmpty()) return;

        logDebug("Querying sku details, item type: " + itemType);
        // The list goes under ITEM_ID_LIST, and each returned entry is a JSON string that
        // SkuDetails parses. A parse failure becomes -1002.
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        int response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (querying sku details).");
        }
        for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(itemType, json));
        }
    }

    /**
     * Asks the store for the purchase screen of a subscription and starts it for result; the
     * caller hands that result to {@link #handleActivityResult}. When the store refuses, the
     * listener hears its response at once.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // The helper is busy from here until handleActivityResult or one of the failure branches
        // below. Each failure branch clears the flag before calling the listener.
        flagStartAsync("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = ITEM_TYPE_SUBS;
            // The result reaches the activity under requestCode. Until it is passed to
            // handleActivityResult, the busy flag stays set and any other operation throws
            // IabAsyncInProgressException.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the purchase screen: returns false when no purchase flow with this
     * request code is waiting; otherwise checks the signed purchase and tells the purchase listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one that arrives when no purchase is waiting,
        // returns false and changes nothing, so the activity can handle it as its own.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;

        // Taking and clearing the listener first makes each purchase flow report once; a repeated
        // result with the same code then returns false.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE reads as OK, so a RESULT_OK answer without one goes on to the
        // purchase checks.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Example: RESULT_OK with code 0 is parsed and verified, and RESULT_OK with code 7 gives a
        // result with code 7. RESULT_CANCELED gives -1005, and any other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Purchase data: " + purchaseData);
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsing comes before verification so that a failed check can still hand the
                // parsed purchase to the listener.
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The service sends RESPONSE_CODE as an Integer or a Long; none means OK.
     */
    private static int getResponseCode(Bundle b) {
        // Example: Integer 7 and Long 7 both give 7, and a null bundle or a missing key gives 0. A
        // value of any other type fails the Number cast.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    /**
     * Example: starting a purchase while a query runs throws with the message that
     * launchPurchaseFlow can't start because refresh inventory is in progress.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
