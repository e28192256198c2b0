/*
 * Robolectric tests of applying wallpapers. A static image goes to WallpaperManager; live and 3D
 * wallpapers go through the system's live-wallpaper chooser and are then drawn by their services.
 * The tests also cover SuccessActivity's stages with the interstitial and premium, and the rate
 * dialog that follows. main builds NavigationActivity and stores its controller and key storage in
 * fields that preview, rateDialog and the assertions read, so it must run before them. preview
 * unlocks and opens a tab's first card, next builds whichever activity was started, and install
 * drives the chooser round trip to SuccessActivity. The FullWallpaperStore shadow makes every
 * bitmap write fail and counts the attempts.
 */
package com.ixdalor.screencall.setwallpaper;

import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.ixdalor.screencall.ApplicationObserver;
import com.ixdalor.screencall.Host;
import com.ixdalor.screencall.R;
import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.model.Wallpaper;
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity;
import com.ixdalor.screencall.user_screens.rate_us.RateUsDialog;
import com.ixdalor.screencall.user_screens.success.SuccessActivity;
import com.ixdalor.screencall.wallpapers.wallpaper3d.Wallpaper3dService;
import com.ixdalor.screencall.wallpapers.wallpaper_live.LiveWallpaperService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Setting a wallpaper: static, live, 3D, the success screen and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class SetWallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WallpaperManager wallpapers = WallpaperManager.getInstance(app);
    /**
     * Kept as a controller so rateDialog can pause and resume the same activity.
     */
    private ActivityController<NavigationActivity> main;
    private AppKeyStorage keys;

    /**
     * Host.createProviders and Host.server run before setup, and keys is read from the built
     * activity.
     */
    private NavigationActivity main() {
        Host.createProviders();
        Host.server();
        main = Robolectric.buildActivity(NavigationActivity.class).setup();
        keys = main.get().getAppKeyStorage();
        return main.get();
    }

    /** From the catalogue tab, opens its first wallpaper, unlocked, and waits for its download. */
    private Activity preview(int tab) {
        NavigationActivity nav = main();
        ((TabLayout) nav.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Waits for the first card and its Wallpaper tag, which the next line reads.
        Host.idleUntil(() -> nav.findViewById(R.id.cv1) != null && nav.findViewById(R.id.cv1).getTag() != null);
        View card = nav.findViewById(R.id.cv1);
        // Unlocks the wallpaper in key storage before the tap, so the preview offers Install
        // without an ad.
        keys.setUnlock(((Wallpaper) card.getTag()).getId());
        card.performClick();
        Activity preview = next(nav);
        Host.idleUntil(() -> preview.findViewById(R.id.tvInstall).isShown());
        return preview;
    }

    private static Activity next(Activity from) {
        // Waits because a screen may start the next activity from posted work; peek leaves the
        // intent queued, and get then consumes it.
        Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Loads the class named in the intent's component, so the helper works for whichever
            // activity was started; an unknown class fails the test as an AssertionError.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Install asks the system's chooser for the service; its RESULT_OK opens the success screen. */
    private void install(Activity preview, Class<?> service, int type) {
        preview.findViewById(R.id.tvInstall).performClick();
        Intent chooser = shadowOf(preview).peekNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The extra must name this app's service, so the chooser targets it.
        assertEquals(new ComponentName(app, service),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Sends RESULT_OK back as if the user confirmed; the next screen must then carry the
        // expected success type (2 for live, 1 for 3D).
        shadowOf(preview).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(type, next(preview).getIntent().getIntExtra(SuccessActivity.EXTRA_TYPE, 0));
    }

    /**
     * Opens SuccessActivity directly with a type and file name, without a preview before it.
     */
    private SuccessActivity success(int type, String file) {
        Intent intent = new Intent(app, SuccessActivity.class)
                .putExtra(SuccessActivity.EXTRA_TYPE, type).putExtra(SuccessActivity.EXTRA_FILE, file);
        return Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
    }

    private DialogFragment rateDialog() {
        // Clears the ApplicationObserver companion flag first, so the resume below runs with it
        // off.
        ApplicationObserver.Companion.setIS_NEED_SHOW_INTERSITIAL(false);
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no rate dialog was added, which rateDialogShowsOnceAndFallsBackToWeb
        // relies on.
        return (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(RateUsDialog.Companion.getTAG());
    }

    @Test
    public void staticWallpaperIsSetAndScreenFinishes() {
        // Tab 2 holds static images, whose install starts the success screen directly, with no
        // chooser, and finishes the preview.
        Activity preview = preview(2);
        preview.findViewById(R.id.tvInstall).performClick();
        Activity success = next(preview);
        assertTrue(preview.isFinishing());
        Host.idleUntil(() -> shadowOf(wallpapers).getBitmap(FLAG_SYSTEM) != null);
        // Once the bitmap is set, the progress panel is still shown, and the finish panel replaces
        // it later.
        assertTrue(success.findViewById(R.id.rlProgress).isShown());
        Host.idleUntil(() -> success.findViewById(R.id.rlFinish).isShown());
        assertFalse(success.findViewById(R.id.rlProgress).isShown());
    }

    @Test
    public void liveWallpaperPlaysStoredVideo() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration and no preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        install(preview(1), LiveWallpaperService.class, 2);
        File video = new File(app.getFilesDir(), keys.getLiveWallp());
        assertTrue(video.isFile());
        // Drops the players created by the preview, so only the engine's player is counted.
        players.clear();
        // Creating the service and asking it for an engine stands in for the system binding the
        // wallpaper.
        WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get()
                .onCreateEngine();
        engine.onVisibilityChanged(true);
        Host.idleUntil(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        // The engine must play the stored file, and play it looping.
        assertEquals(DataSource.toDataSource(video.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isLooping());
    }

    @Test
    public void wallpaper3dDrawsStoredLayersByTilt() {
        install(preview(0), Wallpaper3dService.class, 1);
        String[] layers = keys.getWallps3d();
        WallpaperService.Engine engine = Robolectric.buildService(Wallpaper3dService.class).create().get()
                .onCreateEngine();
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true); // the system has given it its surface
        Surface surface = engine.getSurfaceHolder().getSurface();
        // The test later reads this canvas's recorded drawing, so the engine's draws are expected
        // to reach it.
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        // The canvas is given a screen size of 1080 by 1920.
        shadowOf(canvas).setWidth(1080);
        shadowOf(canvas).setHeight(1920);
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        Sensor tilt = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registers an accelerometer so the engine has a tilt sensor to listen to.
        shadowOf(sensors).addSensor(tilt);
        engine.onVisibilityChanged(true);
        // The shadow canvas keeps a text log of its draw calls; upright is the log before any
        // tilt.
        String upright = shadowOf(canvas).getDescription();
        assertEquals(3, layers.length);
        // Each stored layer name must be non-empty and appear in the log, so all three layers were
        // drawn from stored files.
        for (String layer : layers) assertTrue(layer, !layer.isEmpty() && upright.contains(layer));
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(tilt).setValues(new float[] {5f, 0f, 5f}).build());
        // The log only grows, so the text after the upright part is the redraw after the tilt; it
        // must include the third layer and differ from the upright draw.
        String tilted = shadowOf(canvas).getDescription().substring(upright.length()).trim();
        assertTrue(tilted.contains(layers[2]));
        assertNotEquals(upright.trim(), tilted);
    }

    @Test
    public void successAsksForRatingOnReturn() {
        main();
        // main is paused before the success screen, as it would be under that screen.
        main.pause();
        success(4, "");
        // Creating the success screen raises the count from 0 to 1, and returning to main raises
        // it to 2.
        assertEquals(1, keys.getCountSetWallpaper());
        DialogFragment rate = rateDialog();
        assertEquals(2, keys.getCountSetWallpaper());
        rate.getDialog().findViewById(R.id.tvOk).performClick();
        // OK opens the store page through a market: URI with the app's package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(main.get()).getNextStartedActivity().getData());
    }

    // Rules

    @Test
    public void rateDialogShowsOnceAndFallsBackToWeb() {
        main();
        // Presets the count to 1, so the next return to main shows the dialog.
        keys.setCountSetWallpaper(1);
        DialogFragment rate = rateDialog();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, starting an intent that nothing resolves throws; only the https
        // store page resolves, so the market: start fails and the web page has to be used.
        shadowOf(app).checkActivities(true); // no store app: nothing handles market:
        rate.getDialog().findViewById(R.id.tvOk).performClick();
        assertEquals(web.getData(), shadowOf(main.get()).getNextStartedActivity().getData());
        // A second return to main adds no dialog.
        assertNull(rateDialog());
    }

    @Test
    public void successStagesAndPremiumSkipsAdWait() {
        Host.createProviders();
        SuccessActivity success = success(4, "");
        // Back is ignored while loading.
        success.onBackPressed();
        assertFalse("back is ignored while loading", success.isFinishing());
        // After 1500 ms the finish panel is still hidden; 500 ms later the clear panel and the
        // interstitial dialog show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(success.findViewById(R.id.rlFinish).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(success.findViewById(R.id.rlClear).isShown());
        assertTrue("the interstitial was shown", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // After the interstitial, a first back switches from the clear panel to the ad panel, and
        // a second back finishes.
        success.onBackPressed();
        assertFalse(success.findViewById(R.id.rlClear).isShown());
        assertTrue(success.findViewById(R.id.slAd).isShown());
        success.onBackPressed();
        assertTrue(success.isFinishing());

        success.getAppKeyStorage().setPremium(true);
        // Records the dialog count, so any dialog shown for the premium screen would change it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SuccessActivity premium = success(4, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(premium.findViewById(R.id.rlFinish).isShown());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void wallpaper3dAlreadyActiveGoesStraightToSuccess() throws Exception {
        Activity preview = preview(0);
        // Shadow WallpaperManager requires this permission before setWallpaperComponent.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // Makes the 3D service the current wallpaper, so install expects to go straight to the
        // success screen.
        wallpapers.setWallpaperComponent(new ComponentName(app, Wallpaper3dService.class));
        preview.findViewById(R.id.tvInstall).performClick();
        assertEquals(1, next(preview).getIntent().getIntExtra(SuccessActivity.EXTRA_TYPE, 0)); // no chooser first
        assertTrue(preview.isFinishing());
        // The third layer's stored name must be filled in.
        assertFalse(keys.getWallps3d()[2].isEmpty());
    }

    @Test
    public void failedWallpaperLoadIsRetried() throws Exception {
        Host.createProviders();
        File file = new File(app.getFilesDir(), "retry.jpg");
        success(3, file.getName());
        Thread.sleep(1000); // the first load fails on Picasso's threads; its answer waits for the clock
        // The file appears only after the first attempt, so the bitmap can only be set by a retry.
        try (InputStream in = getClass().getResourceAsStream("/server-data/files/static/21.jpg")) {
            Files.copy(in, file.toPath());
        }
        Host.idleUntil(() -> shadowOf(wallpapers).getBitmap(FLAG_SYSTEM) != null);
    }

    @Test
    @Config(shadows = FullWallpaperStore.class)
    public void wallpaperThatCannotBeStoredIsTriedOnceMore() throws Exception {
        Host.createProviders();
        File file = new File(app.getFilesDir(), "full.jpg");
        try (InputStream in = getClass().getResourceAsStream("/server-data/files/static/21.jpg")) {
            Files.copy(in, file.toPath());
        }
        // The counter is static and shared across tests, so it is reset before use.
        FullWallpaperStore.tries.set(0);
        success(3, file.getName());
        // Waits for a second setBitmap call, which shows that the failed write was attempted
        // again.
        Host.idleUntil(() -> FullWallpaperStore.tries.get() == 2);
    }

    /** The wallpaper store with no room left: every bitmap fails to be written. */
    @Implements(WallpaperManager.class)
    public static class FullWallpaperStore {
        /**
         * Static so the test can read it whatever shadow instance Robolectric creates; atomic
         * because setBitmap may be called from a background thread.
         */
        static final AtomicInteger tries = new AtomicInteger();

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean allowBackup, int which) throws IOException {
            tries.incrementAndGet();
            throw new IOException("No space left on device");
        }
    }
}
