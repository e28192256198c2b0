package com.ixdalor.screencall.setwallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ixdalor.screencall.Host;
import com.ixdalor.screencall.R;
import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.model.Wallpaper;
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity;
import com.ixdalor.screencall.user_screens.success.SuccessActivity;

import android.content.ComponentName;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import com.ixdalor.screencall.wallpapers.wallpaper3d.Wallpaper3dService;
import com.ixdalor.screencall.wallpapers.wallpaper_live.LiveWallpaperService;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetWallpaperTest {
    NavigationActivity nav;
    AppKeyStorage keys;

    /** Opens tab's first wallpaper (unlocked) from the catalogue and waits for its download. */
    Activity preview(int tab) {
        System.out.println("T start " + System.currentTimeMillis());
        Host.createProviders();
        Host.server();
        nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        keys = nav.getAppKeyStorage();
        ((TabLayout) nav.findViewById(R.id.tabs)).getTabAt(tab).select();
        Host.idleUntil(() -> nav.findViewById(R.id.cv1) != null && nav.findViewById(R.id.cv1).getTag() != null);
        View card = nav.findViewById(R.id.cv1);
        keys.setUnlock(((Wallpaper) card.getTag()).getId());
        card.performClick();
        System.out.println("T clicked " + System.currentTimeMillis());
        Activity preview = next(nav);
        System.out.println("T preview " + System.currentTimeMillis());
        Host.idleUntil(() -> preview.findViewById(R.id.tvInstall).isShown());
        return preview;
    }

    static Activity next(Activity from) {
        Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void staticWallpaperIsSet() {
        Activity preview = preview(2);
        preview.findViewById(R.id.tvInstall).performClick();
        System.out.println("T install " + System.currentTimeMillis());
        Activity success = next(preview);
        assertTrue(preview.isFinishing());
        assertEquals(3, success.getIntent().getIntExtra(SuccessActivity.EXTRA_TYPE, 0));
        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        Host.idleUntil(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        System.out.println("T set " + System.currentTimeMillis());
        assertTrue(success.findViewById(R.id.rlProgress).isShown());
        Host.idleUntil(() -> success.findViewById(R.id.rlFinish).isShown());
        assertFalse(success.findViewById(R.id.rlProgress).isShown());
    }

    /** Install asks the system's chooser for the component; RESULT_OK opens the success screen of the type. */
    Activity chooser(Activity preview, Class<?> service, int type) {
        preview.findViewById(R.id.tvInstall).performClick();
        Intent intent = shadowOf(preview).peekNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(preview, service), intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        shadowOf(preview).receiveResult(intent, Activity.RESULT_OK, null);
        Activity success = next(preview);
        assertEquals(type, success.getIntent().getIntExtra(SuccessActivity.EXTRA_TYPE, 0));
        return success;
    }

    @Test
    public void liveWallpaperPlays() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity preview = preview(1);
        chooser(preview, LiveWallpaperService.class, 2);
        String file = new File(preview.getFilesDir(), keys.getLiveWallp()).getAbsolutePath();
        assertTrue(new File(file).length() > 0);
        System.out.println("T players " + players.size());
        players.clear();
        LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onVisibilityChanged(true);
        Host.idleUntil(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(file), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isLooping());
    }

    @Test
    public void wallpaper3dDraws() {
        Activity preview = preview(0);
        chooser(preview, Wallpaper3dService.class, 1);
        String[] layers = keys.getWallps3d();
        assertEquals(3, layers.length);
        for (String l : layers) System.out.println("T layer [" + l + "] " + new File(preview.getFilesDir(), l).length());
        Wallpaper3dService service = Robolectric.buildService(Wallpaper3dService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true); // the system has given it a surface
        engine.onVisibilityChanged(true);
        Surface surface = engine.getSurfaceHolder().getSurface();
        Canvas canvas = surface.lockCanvas(null);
        String drawn = shadowOf(canvas).getDescription();
        System.out.println("T drawn " + drawn);
        for (String layer : layers) assertTrue(drawn.contains(layer));
    }
}
