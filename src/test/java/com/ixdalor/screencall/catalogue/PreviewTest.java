/*
 * Robolectric tests of the wallpaper preview opened from the catalogue: downloading and showing
 * each kind of wallpaper, adding the live video view only once, unlocking through a rewarded ad,
 * and the 3D download progress bar. tap waits for a tab's list fragment and clicks a card in its
 * first row. It then takes the intent that NavigationActivity started and builds
 * WallpaperPreviewActivity from it. shown waits until the resumed WallpaperPreviewFragment
 * displays svMain. Both helpers build on CatalogueTest.catalogue and CatalogueTest.list.
 */
package com.ixdalor.screencall.catalogue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import com.ixdalor.screencall.*;
import com.ixdalor.screencall.model.*;
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity;
import com.ixdalor.screencall.user_screens.reward_video.RewardVideoActivity;
import com.ixdalor.screencall.user_screens.view.*;
import com.ixdalor.screencall.user_screens.wallpaper_preview.*;
import java.io.*;
import java.net.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * The application context, used to resolve downloaded files and strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tapOpensThePreviewAtItsPositionThatDownloadsAndShowsTheWallpaper() {
        NavigationActivity nav = CatalogueTest.catalogue();
        // Per tab, the fragment tag and the expected last file of its second card's wallpaper.
        String[] tags = {NavigationActivity.FRAG_3D, NavigationActivity.FRAG_LIVE, NavigationActivity.FRAG_4K};
        String[] files = {"/wallpaper_3d/2/layer3.png", "/wallpaper_live/12/12.mp4", "/wallpaper/22/22.jpg"};
        for (int tab = 0; tab < 3; tab++) {
            ((TabLayout) nav.findViewById(R.id.tabs)).getTabAt(tab).select();
            WallpaperPreviewFragment page = shown(tap(nav, tags[tab], R.id.cv2));
            Wallpaper shown = page.getWallpaper();
            // A 3D wallpaper lists one file name per layer, and other types have a single name, so
            // comparing the last name checks the third layer on the 3D tab.
            String[] names = shown instanceof Wallpaper3d ? ((Wallpaper3d) shown).getPictures().getFileNames()
                    : new String[] {((WallpaperWithUrl) shown).getFileName()};
            assertEquals(files[tab], names[names.length - 1]);
            for (String name : names) {
                // File.length() is 0 for a missing file, so this fails both when a file is absent
                // and when it is empty; the name is the failure message.
                assertTrue(name, new File(app.getFilesDir(), name).length() > 0);
            }
            // Only the 3D tab puts a ParallaxView at glwp and only the live tab a TextureVideoView
            // at videoPlayer; the 4K tab has neither.
            assertEquals(tab == 0, page.getView().findViewById(R.id.glwp) instanceof ParallaxView);
            assertEquals(tab == 1, page.getView().findViewById(R.id.videoPlayer) instanceof TextureVideoView);
        }
    }

    @Test
    public void liveVideoIsAddedOnceWhenItsDownloadIsReportedAgain() {
        NavigationActivity nav = CatalogueTest.catalogue();
        ((TabLayout) nav.findViewById(R.id.tabs)).getTabAt(1).select();
        View page = shown(tap(nav, NavigationActivity.FRAG_LIVE, R.id.cv1)).getView();
        page.findViewById(R.id.btnRetry).performClick(); // reports the downloaded file once more
        // Idling runs the work posted by the repeated report before the views are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup wallpaper = page.findViewById(R.id.rlWallpaper);
        int videos = 0;
        // findViewById on a child matches the child itself or any of its descendants, so each
        // child holding a player counts once.
        for (int i = 0; i < wallpaper.getChildCount(); i++) {
            if (wallpaper.getChildAt(i).findViewById(R.id.videoPlayer) != null) videos++;
        }
        assertEquals(1, videos);
    }

    @Test
    public void unlockWatchesTheRewardedAdOfItsTypeAndThenOffersInstall() {
        // The first 3D card has an odd id and is locked, so the preview offers Unlock rather than
        // Install.
        ActivityController<WallpaperPreviewActivity> preview = tap(CatalogueTest.catalogue(), NavigationActivity.FRAG_3D, R.id.cv1);
        View page = shown(preview).getView();
        assertTrue(page.findViewById(R.id.tvUnlock).isShown());
        page.findViewById(R.id.tvUnlock).performClick();
        Intent watch = shadowOf(preview.get()).getNextStartedActivity();
        // The default of 0 tells a missing extra apart from type 1, which the 3D wallpaper uses.
        assertEquals(1, watch.getIntExtra(RewardVideoActivity.EXTRA_TYPE, 0));
        // Pausing and stopping the preview mirrors its being covered by the reward screen, so that
        // restart() and resume() later mirror the return.
        preview.pause().stop();

        RewardVideoActivity reward = Robolectric.buildActivity(RewardVideoActivity.class, watch).setup().get();
        reward.findViewById(R.id.btnShow).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog message must be the 3D reward string, chosen from the type extra.
        assertEquals(app.getString(R.string.ad_reward_3d), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        ShadowDialog.getLatestDialog().dismiss();
        Host.idleUntil(reward::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());

        // Delivers the reward result to the preview as the system would on return, before it
        // restarts.
        shadowOf(preview.get()).receiveResult(watch, Activity.RESULT_OK, null);
        preview.restart().resume();
        assertTrue(page.findViewById(R.id.tvInstall).isShown());
        assertFalse(page.findViewById(R.id.tvUnlock).isShown());
    }

    @Test
    public void threeDProgressBarCombinesTheThirdsOfItsLayers() throws Exception {
        // A loopback socket on a free port, with a backlog of three (one per layer); nothing is
        // answered until the test accepts, so the downloads stall where the test chooses.
        try (ServerSocket slow = new ServerSocket(0, 3, InetAddress.getLoopbackAddress())) {
            // accept() gives up after 5 seconds with a SocketTimeoutException, so the test fails
            // instead of hanging.
            slow.setSoTimeout(5000);
            String base = "http://127.0.0.1:" + slow.getLocalPort() + "/";
            Wallpaper3d wallpaper = new Wallpaper3d();
            wallpaper.setId(7);
            wallpaper.setThumbnail("file:///thumb.png");
            wallpaper.setPictures(new Pictures(base + "a.png", base + "b.png", base + "c.png", new String[] {"", "", ""},
                    new Integer[] {0, 0, 0}));
            // The repository's list is set to just this wallpaper, and the preview is opened with
            // an intent that has no extras.
            CatalogueTest.repository().setWallpapers(Collections.singletonList(wallpaper));
            WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class,
                    new Intent(app, WallpaperPreviewActivity.class)).setup().get();
            Host.idleUntil(() -> preview.findViewById(R.id.progressBar) != null);

            // Each layer sends half of its 100 bytes: a sixth of the whole each.
            Socket[] layers = new Socket[3];
            for (int i = 0; i < 3; i++) {
                layers[i] = slow.accept();
                BufferedReader request = new BufferedReader(new InputStreamReader(layers[i].getInputStream()));
                // Reads request lines up to the blank line that ends the HTTP headers; the request
                // itself is not checked.
                while (!request.readLine().isEmpty()) { }
                // The header promises 100 bytes but only 50 follow, so each layer's download stays
                // half done.
                layers[i].getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n".getBytes());
                layers[i].getOutputStream().write(new byte[50]);
            }
            ProgressBar bar = preview.findViewById(R.id.progressBar);
            // The expected 48 rather than 50 is consistent with each layer's sixth being rounded
            // down to 16 before the three are added.
            Host.idleUntil(() -> bar.getProgress() == 48);
            assertTrue(bar.isShown());

            for (Socket layer : layers) {
                // Sending the other 50 bytes completes each layer, and try-with-resources then
                // closes the stream.
                try (OutputStream out = layer.getOutputStream()) {
                    out.write(new byte[50]);
                }
            }
            // The parallax view once all three layers are there.
            Host.idleUntil(() -> preview.findViewById(R.id.glwp) != null);
        }
    }

    /** Taps a card of the first row of the tab's list and opens the preview it asks for. */
    private static ActivityController<WallpaperPreviewActivity> tap(NavigationActivity nav, String tag, int card) {
        // Waits until the tab's fragment, found by tag, is resumed and its list is shown, since
        // the tab switch may commit later.
        Host.idleUntil(() -> {
            Fragment list = nav.getSupportFragmentManager().findFragmentByTag(tag);
            return list != null && list.isResumed() && list.getView().findViewById(R.id.rvWallpapers).isShown();
        });
        CatalogueTest.list(nav).getChildAt(0).findViewById(card).performClick();
        Intent intent = shadowOf(nav).getNextStartedActivity();
        // Checks that the started activity is the preview before building it from the same intent.
        assertEquals(WallpaperPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WallpaperPreviewActivity.class, intent).setup();
    }

    /** The page in view once its wallpaper is downloaded and shown. */
    private static WallpaperPreviewFragment shown(ActivityController<WallpaperPreviewActivity> preview) {
        // A one-element array lets the wait lambda record the fragment it found.
        WallpaperPreviewFragment[] page = new WallpaperPreviewFragment[1];
        Host.idleUntil(() -> {
            for (Fragment fragment : preview.get().getSupportFragmentManager().getFragments()) {
                // The resumed fragment is taken as the page in view.
                if (fragment.isResumed()) page[0] = (WallpaperPreviewFragment) fragment;
            }
            return page[0] != null && page[0].getView().findViewById(R.id.svMain).isShown();
        });
        // Once svMain shows, rlStart must be hidden.
        assertFalse(page[0].getView().findViewById(R.id.rlStart).isShown());
        return page[0];
    }
}
