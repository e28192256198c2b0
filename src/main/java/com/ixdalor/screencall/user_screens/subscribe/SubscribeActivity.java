/*
 * Runs the subscription screen. It checks Play in-app billing for the year and week subscriptions,
 * stores whether either is owned as the premium flag, and lets the user buy the yearly plan.
 * onCreate builds an IabHelper, and startHelperSetup queries inventory once setup finishes.
 * mGotInventoryListener then shows the yearly price, saves the flag and, depending on the "main"
 * extra, either closes at once or shows the offer. A tap starts the purchase flow, whose result
 * goes through onActivityResult to the helper and then to PurchaseFinishListener. onDestroy sets
 * mHelper to null, and the async callbacks check it first so they quit after teardown.
 */
package com.ixdalor.screencall.user_screens.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltalia.sdk.Caltalia;
import com.ixdalor.screencall.App;
import com.ixdalor.screencall.R;
import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.user_screens.main_privacy.MainPrivacyActivity;
import com.ixdalor.screencall.user_screens.subscribe.purchase.IabBroadcastReceiver;
import com.ixdalor.screencall.user_screens.subscribe.purchase.IabHelper;
import com.ixdalor.screencall.user_screens.subscribe.purchase.IabResult;
import com.ixdalor.screencall.user_screens.subscribe.purchase.Inventory;
import com.ixdalor.screencall.user_screens.subscribe.purchase.Purchase;
import com.ixdalor.screencall.user_screens.subscribe.purchase.SkuDetails;
import com.ixdalor.screencall.user_screens.view.TextureVideoView;
import com.ixdalor.screencall.utils.YaHelper;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Currency;

import javax.inject.Inject;

public class SubscribeActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener, View.OnClickListener {

    public static final String EXTRA_TYPE = "type";
    private static final String EXTRA_MAIN = "main";
    static final String TAG = "SubscriptionActivity";

    /**
     * RC_PURCHASE is passed to the purchase flow and matched in onActivityResult; RC_WATCH_VIDEO
     * is only matched there.
     */
    public static final int RC_PURCHASE = 10001;
    public static final int RC_WATCH_VIDEO = 100;

    static final String SKU_YEAR = "sub_year";
    static final String SKU_WEEK = "sub_week";

    /**
     * Taken from the "main" extra, which defaults to true when absent. True makes the screen close
     * right after the inventory check; false keeps it open as an offer and lets back close it.
     */
    private boolean mIsNeedClose = true;
    /**
     * Whether a year or week subscription is owned or was just bought; save() copies it into the
     * premium flag.
     */
    private boolean mIsSubscribe = false;

    @Inject
    AppKeyStorage appKeyStorage;

    /**
     * The isMain argument becomes mIsNeedClose: true runs an ownership check that closes itself,
     * false shows the offer.
     */
    public static Intent makeIntent(Activity activity, boolean isMain) {
        final Intent intent = new Intent(activity, SubscribeActivity.class);
        intent.putExtra(EXTRA_MAIN, isMain);
        return intent;
    }

    private ProgressBar mProgressBar;
    private LinearLayout mScreenMain;

    private TextView mTvText;
    private TextureVideoView mTvv;
    private ImageView mIvClose;
    private TextView mTvPrice;

    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Kept from the last successful inventory query so handlePurchase can look up the price for
     * revenue reporting; null until then.
     */
    private Inventory mInventory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((App) getApplicationContext()).getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        YaHelper.INSTANCE.reportScreen("Subscribe Screen");

        mIsNeedClose = getIntent().getBooleanExtra(EXTRA_MAIN, true);

        mProgressBar = findViewById(R.id.progressBar);
        mScreenMain = findViewById(R.id.llMain);
        mTvText = findViewById(R.id.tvText);
        mIvClose = findViewById(R.id.ivClose);
        mTvPrice = findViewById(R.id.tvPrice);
        mTvv = findViewById(R.id.tvv);

        findViewById(R.id.tvPrivacy).setOnClickListener(v -> onPrivacyClick());
        findViewById(R.id.ivClose).setOnClickListener(v -> close());
        findViewById(R.id.tvSubYear).setOnClickListener(this);

        mTvv.setScaleType(TextureVideoView.ScaleType.DEFAULT);
        mTvv.setDataSource(Uri.parse("android.resource://com.ixdalor.screencall/raw/wallpaper_pro"));

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Debug logging stays off.
        mHelper.enableDebugLogging(false);

        // The progress view stays up until the inventory answer decides whether to close or show
        // the offer.
        startHelperSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background video plays only while the screen is resumed, pauses with it, and stops
        // fully in onStop.
        mTvv.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTvv.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mTvv.stop();
    }

    private void startHelperSetup() {
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        setWaitScreen(true);

        // The listener runs later, so by then the screen may already have been destroyed.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh no, there was a problem.
                    close();
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    close();
                    return;
                }

                // Listen for purchase updates while this screen is alive.
                mBroadcastReceiver = new IabBroadcastReceiver(SubscribeActivity.this);
                // The receiver is registered only after a successful setup, which is why onDestroy
                // checks mBroadcastReceiver for null before unregistering.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(SKU_YEAR);
                skuList.add(SKU_WEEK);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // Both SKUs are passed in the subscription list, and the true flag requests
                    // their details, which the listener reads for the price text.
                    mHelper.queryInventoryAsync(true, null, skuList, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    close();
                    setWaitScreen(false);
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened as a self-closing check, back is ignored because super is
        // never called; otherwise back just finishes.
        if (!mIsNeedClose) {
            close();
        }
    }

    public void onPrivacyClick() {
        startActivity(new Intent(this, MainPrivacyActivity.class));
    }

    private void close() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");
        // Pending setup, inventory and purchase callbacks test for this null, so a late result
        // quits instead of touching the destroyed screen.
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }



    // Callback for when a purchase is finished
    private class PurchaseFinishListener implements IabHelper.OnIabPurchaseFinishedListener {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                YaHelper.INSTANCE.reportSubscribe("Subscribe failed");
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            Log.d(TAG, "Purchase successful.");

            // Only the two known SKUs unlock premium; a successful purchase of any other SKU
            // changes nothing here but still reaches the sync call below.
            if (purchase.getSku().equals(SKU_YEAR) || purchase.getSku().equals(SKU_WEEK)) {
                if (!verifyDeveloperPayload(purchase)) {
                    complain("Error purchasing. Authenticity verification failed.");
                    setWaitScreen(false);
                    return;
                }

                // The flag is set before save() so the stored premium value becomes true; close()
                // then ends the screen without setting a result.
                mIsSubscribe = true;
                handlePurchase(purchase);
                save();
                if (purchase.getSku().equals(SKU_YEAR)) {
                    YaHelper.INSTANCE.reportSubscribe("Subscribe Year");
                } else {
                    YaHelper.INSTANCE.reportSubscribe("Subscribe Week");
                }
                close();
            }

            // This runs after every successful purchase, whatever its SKU, but not after a failure
            // or a failed payload check, since both return earlier.
            Caltalia.syncPurchases();
        }
    }

    void handlePurchase(Purchase purchase) {
        // Any SKU other than the yearly one maps to the weekly entry.
        String sku = purchase.getSku().equals(SKU_YEAR) ? SKU_YEAR : SKU_WEEK;

        // Revenue is reported only when an earlier inventory query stored details for that SKU;
        // otherwise nothing is sent.
        if (mInventory != null && mInventory.getSkuDetails(sku) != null) {
            SkuDetails details = mInventory.getSkuDetails(sku);

            Revenue.Receipt yaReceipt = Revenue.Receipt.newBuilder()
                    .withData(purchase.getOriginalJson())
                    .withSignature(purchase.getSignature())
                    .build();

            // The price stays in micros with its currency code, so a 4.99 EUR plan is reported as
            // 4990000 micros in EUR, with quantity 1 and the signed purchase JSON as the receipt.
            Revenue revenue = Revenue.newBuilderWithMicros(details.getPriceAmountMicros(), Currency.getInstance(details.getPriceCurrencyCode()))
                    .withProductID(purchase.getSku())
                    .withQuantity(1)
                    .withReceipt(yaReceipt)
                    .withPayload("{\"OrderID\":\"" + purchase.getSku() + "\", \"source\":\"Google Play\"}")
                    .build();

            YandexMetrica.reportRevenue(revenue);
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                // After teardown there is no UI to restore, so only a self-closing check needs
                // finish().
                if (mIsNeedClose) {
                    close();
                }
                return;
            }

            if (result.isFailure()) {
                // On failure the premium flag is left as it was.
                complain("Failed to query inventory: " + result);
                if (mIsNeedClose) {
                    close();
                } else {
                    setWaitScreen(false);
                }
                return;
            }

            // Both price lines use the yearly plan's localized price string; if its details are
            // missing, the layout's default texts stay.
            SkuDetails details = inventory.getSkuDetails(SKU_YEAR);
            if (details != null) {
                mTvPrice.setText(String.format(getString(R.string.subscribe_then), details.getPrice()));
                String text = String.format(getString(R.string.subscribe_text), details.getPrice());
                mTvText.setText(text);
            }

            mInventory = inventory;

            Purchase purchase = inventory.getPurchase(SKU_YEAR);
            Purchase purchase2 = inventory.getPurchase(SKU_WEEK);
            // Owning either SKU makes the user premium: no yearly purchase but a weekly one still
            // gives true. Because verifyDeveloperPayload returns true, owning the purchase alone
            // decides.
            mIsSubscribe = ((purchase != null && verifyDeveloperPayload(purchase))
                    || (purchase2 != null && verifyDeveloperPayload(purchase2)));
            // The stored flag is overwritten on every successful query, so if neither SKU is owned
            // any more, premium is switched off.
            save();

            if (mIsNeedClose) {
                close();
            } else {
                // In offer mode an existing subscriber is sent back with RESULT_OK, while everyone
                // else gets the offer UI.
                if (mIsSubscribe) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setWaitScreen(false);
                }
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Accepts every purchase; the developer payload is not checked.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // This re-queries with the same listener, so an update that arrives while the screen
            // is open can also close it or return RESULT_OK.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "subscribe button clicked.");
        setWaitScreen(true);
        Log.d(TAG, "Launching no ads purchasing.");

        String payload = "";

        try {
            // Only the yearly SKU can be bought here; the result comes back through
            // onActivityResult with RC_PURCHASE and ends in PurchaseFinishListener. Any exception,
            // not only a busy helper, restores the offer UI.
            mHelper.launchSubscriptionPurchaseFlow(this,
                        SKU_YEAR,
                        RC_PURCHASE,
                        new PurchaseFinishListener(), payload);
        } catch (Exception e) {
            complain("Error launching purchase flow. Another async operation in progress.");
            setWaitScreen(false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult("  + requestCode + "," + resultCode + "," + data);

        switch (requestCode) {
            case RC_PURCHASE:
                // Results that arrive after onDestroy are dropped.
                if (mHelper == null) {
                    return;
                }

                // Pass on the activity result to the helper for handling
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled, so handle it ourselves
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
                break;
            case RC_WATCH_VIDEO:
                // The screen closes only if the premium flag is already set when the video screen
                // returns.
                if (appKeyStorage.isPremium()) {
                    finish();
                }
                break;
        }
    }

    private void setWaitScreen(boolean set) {
        // True hides the offer and the close button and shows only the progress bar; false
        // reverses all three.
        mScreenMain.setVisibility(set ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(set ? View.VISIBLE : View.GONE);
        mIvClose.setVisibility(set ? View.GONE : View.VISIBLE);
    }

    void complain(String message) {
        // Errors are only logged; the user sees no message.
        Log.e(TAG, "****Error: " + message);
    }

    void save() {
        // Writes mIsSubscribe as the premium flag, the same one onActivityResult checks for
        // RC_WATCH_VIDEO.
        appKeyStorage.setPremium(mIsSubscribe);
    }
}
