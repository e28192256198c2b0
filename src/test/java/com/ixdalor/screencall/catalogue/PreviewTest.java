package com.ixdalor.screencall.catalogue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import com.ixdalor.screencall.Host;
import com.ixdalor.screencall.R;
import com.ixdalor.screencall.app_repository.AppRepository;
import com.ixdalor.screencall.model.*;
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity;
import com.ixdalor.screencall.user_screens.reward_video.RewardVideoActivity;
import com.ixdalor.screencall.user_screens.view.ParallaxView;
import com.ixdalor.screencall.user_screens.view.TextureVideoView;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewActivity;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewFragment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tapOpensThePreviewAtItsPositionThatDownloadsAndShowsTheWallpaper() {
        NavigationActivity nav = CatalogueTest.catalogue();
        String[] tags = {NavigationActivity.FRAG_3D, NavigationActivity.FRAG_LIVE, NavigationActivity.FRAG_4K};
        int[] ids = {2, 12, 22};
        for (int tab = 0; tab < 3; tab++) {
            ((TabLayout) nav.findViewById(R.id.tabs)).getTabAt(tab).select();
            WallpaperPreviewFragment page = shown(tap(nav, tags[tab], R.id.cv2));
            assertEquals(ids[tab], page.getWallpaper().getId());
            View view = page.getView();
            if (tab == 0) {
                assertTrue(view.findViewById(R.id.glwp) instanceof ParallaxView);
                for (String file : ((Wallpaper3d) page.getWallpaper()).getPictures().getFileNames()) {
                    assertTrue(file, new File(app.getFilesDir(), file).length() > 0);
                }
                continue;
            }
            assertTrue(new File(app.getFilesDir(), ((WallpaperWithUrl) page.getWallpaper()).getFileName()).length() > 0);
            assertEquals(tab == 1, view.findViewById(R.id.videoPlayer) instanceof TextureVideoView);
            Host.idleUntil(() -> ((ImageView) view.findViewById(R.id.ivPreview)).getDrawable() != null);
        }
    }

    @Test
    public void unlockWatchesTheRewardedAdOfItsTypeAndThenOffersInstall() {
        ActivityController<WallpaperPreviewActivity> preview = tap(CatalogueTest.catalogue(), NavigationActivity.FRAG_3D, R.id.cv1);
        View page = shown(preview).getView();
        assertTrue(page.findViewById(R.id.tvUnlock).isShown());
        page.findViewById(R.id.tvUnlock).performClick();
        Intent watch = shadowOf(preview.get()).getNextStartedActivity();
        assertEquals(1, watch.getIntExtra(RewardVideoActivity.EXTRA_TYPE, 0));
        preview.pause().stop();

        RewardVideoActivity reward = Robolectric.buildActivity(RewardVideoActivity.class, watch).setup().get();
        reward.findViewById(R.id.btnShow).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.ad_reward_3d), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        ShadowDialog.getLatestDialog().dismiss();
        Host.idleUntil(reward::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());

        shadowOf(preview.get()).receiveResult(watch, Activity.RESULT_OK, null);
        preview.restart().resume();
        assertTrue(page.findViewById(R.id.tvInstall).isShown());
        assertFalse(page.findViewById(R.id.tvUnlock).isShown());
    }

    @Test
    public void threeDProgressBarCombinesTheThirdsOfItsLayers() throws Exception {
        try (ServerSocket slow = new ServerSocket(0, 3, InetAddress.getLoopbackAddress())) {
            slow.setSoTimeout(5000);
            String base = "http://127.0.0.1:" + slow.getLocalPort() + "/";
            Wallpaper3d wallpaper = new Wallpaper3d();
            wallpaper.setId(7);
            wallpaper.setThumbnail("file:///thumb.png");
            wallpaper.getPictures().setLayer1(base + "a.png");
            wallpaper.getPictures().setLayer2(base + "b.png");
            wallpaper.getPictures().setLayer3(base + "c.png");
            CatalogueTest.repository().setWallpapers(Collections.singletonList(wallpaper));
            WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class,
                    new Intent(app, WallpaperPreviewActivity.class)).setup().get();
            Host.idleUntil(() -> preview.findViewById(R.id.progressBar) != null);

            // Each layer sends half of its 100 bytes: a sixth of the whole each.
            Socket[] layers = new Socket[3];
            for (int i = 0; i < 3; i++) {
                layers[i] = slow.accept();
                BufferedReader request = new BufferedReader(new InputStreamReader(layers[i].getInputStream()));
                while (!request.readLine().isEmpty()) { }
                layers[i].getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n".getBytes());
                layers[i].getOutputStream().write(new byte[50]);
            }
            ProgressBar bar = preview.findViewById(R.id.progressBar);
            Host.idleUntil(() -> bar.getProgress() == 48);
            assertTrue(bar.isShown());

            for (Socket layer : layers) {
                try (OutputStream out = layer.getOutputStream()) {
                    out.write(new byte[50]);
                }
            }
            Host.idleUntil(() -> preview.findViewById(R.id.glwp) != null);
            assertArrayEquals(new String[] {"/wallpaper_3d/7/a.png", "/wallpaper_3d/7/b.png", "/wallpaper_3d/7/c.png"},
                    wallpaper.getPictures().getFileNames());
        }
    }

    @Test
    public void eachKindIsSavedUnderItsOwnFolderById() {
        Host.server();
        AppRepository repository = CatalogueTest.repository();
        String base = "http://127.0.0.1:" + Host.PORT + "/files/";
        List<WallpaperWithUrl> wallpapers = List.of(withUrl(new WallpaperLive(), 11, base + "live/11.mp4"),
                withUrl(new WallpaperStatic(), 21, base + "static/21.jpg"), withUrl(new WallpaperCall(), 31, base + "call/31.mp4"));
        for (WallpaperWithUrl wallpaper : wallpapers) {
            repository.addDownloadWallpaper(wallpaper, w -> { });
        }
        Host.idleUntil(() -> wallpapers.stream().noneMatch(w -> w.getFileName().isEmpty()));
        String[] expected = {"/wallpaper_live/11/11.mp4", "/wallpaper/21/21.jpg", "/call/31/31.mp4"};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], wallpapers.get(i).getFileName());
            assertTrue(new File(app.getFilesDir(), expected[i]).length() > 0);
        }
    }

    private static WallpaperWithUrl withUrl(WallpaperWithUrl wallpaper, int id, String url) {
        wallpaper.setId(id);
        wallpaper.setUrl(url);
        return wallpaper;
    }

    /** Taps a card of the first row of the tab's list and opens the preview it asks for. */
    private static ActivityController<WallpaperPreviewActivity> tap(NavigationActivity nav, String tag, int card) {
        Host.idleUntil(() -> {
            Fragment list = nav.getSupportFragmentManager().findFragmentByTag(tag);
            return list != null && list.isResumed() && list.getView().findViewById(R.id.rvWallpapers).isShown();
        });
        CatalogueTest.list(nav).getChildAt(0).findViewById(card).performClick();
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertEquals(WallpaperPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WallpaperPreviewActivity.class, intent).setup();
    }

    /** The page in view once its wallpaper is downloaded and shown. */
    private static WallpaperPreviewFragment shown(ActivityController<WallpaperPreviewActivity> preview) {
        WallpaperPreviewFragment[] page = new WallpaperPreviewFragment[1];
        Host.idleUntil(() -> {
            for (Fragment fragment : preview.get().getSupportFragmentManager().getFragments()) {
                if (fragment.isResumed()) page[0] = (WallpaperPreviewFragment) fragment;
            }
            return page[0] != null && page[0].getView().findViewById(R.id.svMain).isShown();
        });
        assertFalse(page[0].getView().findViewById(R.id.rlStart).isShown());
        return page[0];
    }
}
