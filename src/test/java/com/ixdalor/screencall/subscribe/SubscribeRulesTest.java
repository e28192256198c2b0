/*
 * Robolectric tests of the rules beneath the subscription and ad flows, checked against
 * DefaultAppKeyStorage, AdHelper and the activities directly. The staleness test writes the
 * premium timestamp straight into the secure preferences and reads back isNeedUpdatePremium. The
 * interstitial test runs AdHelper on Units, an activity whose Resources give an empty string for
 * one chosen ad unit id, so the helper has to fall back to its next id or report failure. The
 * tests reuse SubscribeJobsTest's next, interstitial and close helpers.
 */
package com.ixdalor.screencall.subscribe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.ixdalor.screencall.App;
import com.ixdalor.screencall.ApplicationObserver;
import com.ixdalor.screencall.Host;
import com.ixdalor.screencall.R;
import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.app_repository.DefaultAppKeyStorage;
import com.ixdalor.screencall.user_screens.main_settings.MainSettingsActivity;
import com.ixdalor.screencall.user_screens.reopen.ReopenActivity;
import com.ixdalor.screencall.user_screens.subscribe.SubscribeActivity;
import com.ixdalor.screencall.utils.AdHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules under the subscription and ads: premium staleness, purchase verification, ad status and fallback, reopen. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeRulesTest {
    private DefaultAppKeyStorage keys;

    @Before
    public void setUp() {
        // The cast to DefaultAppKeyStorage is needed for getSecureSp in checkedAgo.
        keys = (DefaultAppKeyStorage) ((App) RuntimeEnvironment.getApplication()).getKeyStorage();
        ApplicationObserver.Companion.setIS_NEED_SHOW_INTERSITIAL(false);
    }

    @Test
    public void premiumGoesStaleAfterADayOrWhenTheClockIsSetBack() {
        // Fresh storage, with no premium written yet, counts as stale.
        assertTrue(keys.isNeedUpdatePremium());
        keys.setPremium(true);
        assertFalse(keys.isNeedUpdatePremium());
        // A timestamp 23 h old is fresh and one 25 h old is stale. With -1 minute the stored time
        // is now + 60000 ms, a time in the future, which must also count as stale.
        assertFalse(checkedAgo(Duration.ofHours(23)));
        assertTrue(checkedAgo(Duration.ofHours(25)));
        assertTrue(checkedAgo(Duration.ofMinutes(-1)));
    }

    /** Whether the premium flag is stale when it was last written the given time ago. */
    private boolean checkedAgo(Duration ago) {
        // apply writes to disk later but updates the in-memory preferences at once, so the read on
        // the next line sees the new timestamp.
        keys.getSecureSp().edit().putLong(AppKeyStorage.KEY_PREMIUM_UPDATE,
                System.currentTimeMillis() - ago.toMillis()).apply();
        return keys.isNeedUpdatePremium();
    }

    @Test
    public void anOwnedPurchaseWhoseSignatureFailsLeavesPremiumOff() {
        // The purchase is owned in the store, but its signature is expected to fail verification,
        // so the check must not grant premium.
        Host.installStore().addOwnedPurchase("sub_year",
                "{\"productId\":\"sub_year\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl");
        keys.setPremium(false);
        SubscribeActivity check = Robolectric.buildActivity(SubscribeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)).setup().get();
        // The activity is expected to finish on its own after checking purchases, with premium
        // still off.
        Host.idleUntil(check::isFinishing);
        assertFalse(keys.isPremium());
    }

    @Test
    public void interstitialStatusAndFallbackToTheNextAdUnit() {
        Units screen = Robolectric.buildActivity(Units.class).setup().get();
        // The id is set after setup, so the activity was created with real resources and only
        // later lookups see the empty unit.
        screen.empty = R.string.ad_inter_splash;
        List<String> heard = new ArrayList<>();
        AdHelper ads = new AdHelper(false);
        AdHelper.InterCallback callback = new AdHelper.InterCallback() {
            public void onAdLoaded() { heard.add("loaded"); }
            public void onAdClosed() { heard.add("closed"); }
            public void onAdFailed() { heard.add("failed"); }
        };

        // The first unit reads as empty, so a fill can come only from ad_inter_splash2.
        ads.initInterAds(screen, callback, R.string.ad_inter_splash, R.string.ad_inter_splash2);
        // Status is 0 before the looper has delivered the load and 1 after; the dialog is then
        // awaited.
        assertEquals(0, ads.getInterStatusAndShowAd());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads.getInterStatusAndShowAd());
        AlertDialog ad = (AlertDialog) SubscribeJobsTest.interstitial();
        // The ad's message names the second unit, which shows that the fallback was used.
        assertEquals("ad_inter_splash2", shadowOf(ad).getMessage().toString());
        assertEquals(2, ads.getInterStatusAndShowAd());
        SubscribeJobsTest.close(ad);
        // Only loaded and closed are heard, since the fallback unit filled and no failure is
        // reported.
        assertEquals(List.of("loaded", "closed"), heard);

        // With the empty unit alone there is nothing to fall back to, so after the looper runs,
        // failed is reported and appended.
        ads.initInterAds(screen, callback, R.string.ad_inter_splash);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ads.getInterStatusAndShowAd());
        assertEquals(List.of("loaded", "closed", "failed"), heard);
    }

    @Test
    public void premiumUsersGetNoReopenAd() {
        keys.setPremium(true);
        ApplicationObserver.Companion.setIS_NEED_SHOW_INTERSITIAL(true);
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        // With premium on, the set flag starts no reopen screen, and the flag is expected to be
        // reset to false.
        assertNull(SubscribeJobsTest.next(settings, ReopenActivity.class));
        assertFalse(ApplicationObserver.Companion.getIS_NEED_SHOW_INTERSITIAL());

        // A ReopenActivity opened directly for a premium user finishes at once and shows no ad
        // dialog.
        assertTrue(Robolectric.buildActivity(ReopenActivity.class).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A screen whose resources give an empty ad unit id for one string, as an unfilled unit. */
    public static class Units extends Activity {
        /**
         * Resource id whose string reads as empty; 0 leaves the real resources in use.
         */
        int empty;
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources real = super.getResources();
            if (empty == 0) return real;
            // The wrapper is built once on the real assets and cached. Only getString(int) is
            // overridden, and it passes every other id through to the real resources.
            if (resources == null) {
                resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == empty ? "" : real.getString(id);
                    }
                };
            }
            return resources;
        }
    }
}
