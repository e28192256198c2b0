/*
 * Robolectric tests that drive the app's screens through whole user flows: the splash routing, the
 * subscription offer, the reopen and exit interstitials, ad-free premium screens and the settings
 * rows. Each test builds an activity, clicks a view or presses back, then calls next to build the
 * screen that was started from its recorded intent. It then waits on a condition through
 * Host.idleUntil or runs the main looper for a fixed time before asserting. setUp reads the app's
 * shared key storage and clears the reopen flag, so only a test that sets the flag again reaches
 * ReopenActivity. The static helpers next, interstitial and close are also used by
 * SubscribeRulesTest.
 */
package com.ixdalor.screencall.subscribe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdalor.screencall.App;
import com.ixdalor.screencall.ApplicationObserver;
import com.ixdalor.screencall.Host;
import com.ixdalor.screencall.R;
import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.app_repository.DefaultAppKeyStorage;
import com.ixdalor.screencall.user_screens.bye.ByeActivity;
import com.ixdalor.screencall.user_screens.bye.ByeDialog;
import com.ixdalor.screencall.user_screens.main_privacy.MainPrivacyActivity;
import com.ixdalor.screencall.user_screens.main_settings.MainSettingsActivity;
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity;
import com.ixdalor.screencall.user_screens.reopen.ReopenActivity;
import com.ixdalor.screencall.user_screens.splash.SplashActivity;
import com.ixdalor.screencall.user_screens.subscribe.SubscribeActivity;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The splash, the subscription, the ad flows and the settings rows. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeJobsTest {
    private App app;
    private AppKeyStorage keys;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        keys = app.getKeyStorage();
        // The flag is static in ApplicationObserver and outlives a test, so each test starts with
        // it off.
        ApplicationObserver.Companion.setIS_NEED_SHOW_INTERSITIAL(false);
    }

    @Test
    public void splashTakesAPremiumUserStraightToTheCatalogue() {
        Host.createProviders();
        keys.setPremium(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes after its work is posted, so the test waits for that before it reads
        // which activity was started.
        Host.idleUntil(splash::isFinishing);
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscribeShowsTheStorePriceAndTakesTheUnpaidAnswerAsAFailure() {
        Host.installStore();
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        settings.findViewById(R.id.llPremium).performClick();
        // Premium is set after the click but before the offer screen is built. The checks at 80
        // and 86 expect it off again once the offer has loaded, so loading the offer must write
        // the store's answer over it.
        keys.setPremium(true);
        SubscribeActivity offer = next(settings, SubscribeActivity.class);
        View main = offer.findViewById(R.id.llMain);
        Host.idleUntil(main::isShown);
        // The price text is expected to come from the installed store's product details, not from
        // a fixed string.
        assertEquals("$19.99 per year, cancel any time", text(offer, R.id.tvPrice));
        assertTrue(text(offer, R.id.tvText).contains("$19.99"));
        assertFalse(new DefaultAppKeyStorage(app).isPremium());

        // Choosing the yearly plan without a completed payment must leave the offer open, start
        // nothing and keep premium off.
        offer.findViewById(R.id.tvSubYear).performClick();
        assertTrue(main.isShown());
        assertFalse(offer.isFinishing());
        assertNull(shadowOf(offer).getNextStartedActivity());
        assertFalse(keys.isPremium());
    }

    @Test
    public void returningNonPremiumUserSeesTheReopenInterstitial() {
        // With the flag on, building NavigationActivity is expected to start ReopenActivity.
        ApplicationObserver.Companion.setIS_NEED_SHOW_INTERSITIAL(true);
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ReopenActivity reopen = next(nav, ReopenActivity.class);
        Dialog ad = interstitial();
        // The reopen screen must stay open while the ad shows, and finish only once the ad is
        // dismissed.
        assertFalse(reopen.isFinishing());
        close(ad);
        assertTrue(reopen.isFinishing());
    }

    @Test
    public void exitGoesThroughByeDialogAndInterstitialToByeActivity() {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // A non-premium feed gets an ad-wrapping adapter; premiumUserSeesNoAds expects the
        // opposite.
        assertTrue(feed(nav) instanceof MoPubRecyclerAdapter);
        nav.onBackPressed();
        ByeDialog bye = byeDialog(nav);
        // Waits until the bye dialog's ad slot holds a child before the exit button is pressed.
        Host.idleUntil(() -> adSlot(bye.requireView()).getChildCount() > 0);
        bye.requireView().findViewById(R.id.btnGoOut).performClick();
        Dialog ad = interstitial();
        // The navigation screen must outlive the interstitial and finish only after it is closed.
        assertFalse(nav.isFinishing());
        close(ad);
        assertTrue(nav.isFinishing());

        ByeActivity end = next(nav, ByeActivity.class);
        // At 1900 ms ByeActivity must still be open, and 100 ms later (2000 ms in all) it must
        // have finished, which pins its self-close to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(end.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(end.isFinishing());
    }

    @Test
    public void premiumUserSeesNoAds() {
        keys.setPremium(true);
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        assertEquals(View.GONE, nav.findViewById(R.id.ivDisabeleAd).getVisibility());
        assertFalse(feed(nav) instanceof MoPubRecyclerAdapter);
        nav.onBackPressed();
        ByeDialog bye = byeDialog(nav);
        // An empty slot gives no condition to wait on, so the looper runs a fixed second before
        // the slot is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, adSlot(bye.requireView()).getChildCount());
        bye.requireView().findViewById(R.id.btnGoOut).performClick();
        assertTrue(nav.isFinishing());
        assertNotNull(next(nav, ByeActivity.class));
        // Interstitials appear as AlertDialogs (see interstitial), so no AlertDialog must show
        // after a premium exit.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, settings.findViewById(R.id.llPremium).getVisibility());
        assertEquals(0, adSlot(settings.getWindow().getDecorView()).getChildCount());
    }

    @Test
    public void settingsRowsOpenTheStorePageAndThePrivacyPolicy() throws Exception {
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        // The rows are clicked only after the settings ad slot has filled.
        Host.idleUntil(() -> adSlot(settings.getWindow().getDecorView()).getChildCount() > 0);
        settings.findViewById(R.id.llRate).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is an implicit intent with no component, so next would skip it; it is
        // read directly instead.
        assertEquals("market://details?id=com.ixdalor.screencall", rate.getDataString());

        settings.findViewById(R.id.llPrivacy).performClick();
        MainPrivacyActivity privacy = next(settings, MainPrivacyActivity.class);
        WebView web = privacy.findViewById(R.id.webView);
        assertEquals("file:///android_asset/privacy.htm", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = app.getAssets().open("privacy.htm")) {
            // The bytes are decoded with the platform default charset before the phrase is
            // searched.
            assertTrue(new String(page.readAllBytes()).contains("privacy policy"));
        }
    }

    /** Builds the first activity of class cls that from has started since the last call, or null. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Each call drains recorded intents until it finds a match, so intents before the match
        // are lost to later calls. Intents with no component, such as the market link, are
        // skipped.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return Robolectric.buildActivity(cls, i).setup().get();
            }
        }
        return null;
    }

    /** The MoPub stand-in's interstitial, once it is on screen. */
    static Dialog interstitial() {
        // Only an AlertDialog that is also showing ends the wait; a dialog that has been created
        // but not shown keeps it waiting.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Closes the ad as its user does; the dialog tells its listener through the main looper. */
    static void close(Dialog ad) {
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ByeDialog byeDialog(NavigationActivity nav) {
        // The fragment must be added and must also have its view, since requireView throws while
        // the view is null.
        Host.idleUntil(() -> nav.getSupportFragmentManager().findFragmentByTag(ByeDialog.Companion.getTAG()) != null
                && nav.getSupportFragmentManager().findFragmentByTag(ByeDialog.Companion.getTAG()).getView() != null);
        return (ByeDialog) nav.getSupportFragmentManager().findFragmentByTag(ByeDialog.Companion.getTAG());
    }

    private static ViewGroup adSlot(View root) {
        // The same id names the ad slot in the bye dialog and in the settings window, so one
        // helper serves both.
        return root.findViewById(R.id.rlAd);
    }

    private static RecyclerView.Adapter<?> feed(NavigationActivity nav) {
        return ((RecyclerView) nav.findViewById(R.id.rvWallpapers)).getAdapter();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
