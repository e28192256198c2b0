/*
 * Robolectric tests of the catalogue screen: its four tabs, its two-card rows of wallpapers, the
 * retry panel when the wallpaper service fails, and the lock and type badges the adapter binds.
 * Each screen test calls Host.server() before it builds NavigationActivity, then uses
 * Host.idleUntil to wait until the list has rows. PreviewTest reuses the static helpers catalogue,
 * list and repository. The row and card helpers turn one bound row into a string such as "locked
 * ic_coub | open ic_live", so a single assertEquals checks both of its cards.
 */
package com.ixdalor.screencall.catalogue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.ixdalor.screencall.*;
import com.ixdalor.screencall.api.WallpapersService;
import com.ixdalor.screencall.app_repository.*;
import com.ixdalor.screencall.model.*;
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity;
import com.ixdalor.screencall.user_screens.wallpaper.*;
import io.reactivex.Single;
import java.lang.reflect.*;
import java.net.ConnectException;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void navigationShowsFourTabsAndTheServersItemsTwoToARowWithTypeAndLock() {
        NavigationActivity nav = catalogue();
        TabLayout tabs = nav.findViewById(R.id.tabs);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab adds its text, then the resource entry name of its icon, then a space, so
            // the expected string ends in a space.
            shown.append(tabs.getTabAt(i).getText()).append(' ').append(name(tabs.getTabAt(i).getIcon())).append(' ');
        }
        assertEquals("3D ic_tab_3d Live ic_tab_live 4K ic_tab_4k Call ic_tab_call ", shown.toString());
        // 3d.json starts with ids 1 and 2.
        View row = list(nav).getChildAt(0);
        // Waiting for the second card's image means both cards of the first row are bound before
        // their badges are read.
        Host.idleUntil(() -> ((ImageView) row.findViewById(R.id.ivImage2)).getDrawable() != null);
        assertEquals("locked ic_coub | open ic_coub", row(row));
    }

    @Test
    public void recreatedNavigationKeepsItsTabSelectedAndTheFirstTabStillSwitches() {
        Host.server();
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(2).select();
        NavigationActivity nav = controller.recreate().get();
        TabLayout tabs = nav.findViewById(R.id.tabs);
        assertEquals(2, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        // Idling lets the fragment transaction from the tab selection commit before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NavigationActivity.FRAG_3D, nav.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
    }

    @Test
    public void unreachableServerShowsRetryAndRetryLoadsAgain() throws Exception {
        Host.server();
        AppRepository repository = repository();
        // Reflection replaces the repository's private wallpapersService with a dynamic proxy.
        // While down[0] is true, every call returns Single.error(ConnectException); otherwise the
        // call goes to the original service.
        Field field = DefaultAppRepository.class.getDeclaredField("wallpapersService");
        field.setAccessible(true);
        WallpapersService server = (WallpapersService) field.get(repository);
        // A one-element array lets the proxy lambda read a flag that the test flips later.
        boolean[] down = {true};
        field.set(repository, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WallpapersService.class},
                (proxy, method, args) -> down[0] ? Single.error(new ConnectException()) : method.invoke(server, args)));
        // The activity is built after the swap, so its first load goes through the failing proxy.
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Host.idleUntil(() -> nav.findViewById(R.id.llRetry).isShown());

        // The flag is cleared before the click, so the retried request reaches the real service.
        down[0] = false;
        nav.findViewById(R.id.btnRetry).performClick();
        // list(nav) returns only once the list is shown with children, which proves that the retry
        // loaded items.
        list(nav);
        assertEquals(View.GONE, nav.findViewById(R.id.llRetry).getVisibility());
    }

    @Test
    public void rowsOfTwoEndInAnOddRowAndOnlyOddIdsLockUnlessPremiumOrCallTheme() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Builds the adapter directly, with the app's key storage, a no-op click listener and an
        // empty list.
        WallpaperAdapter adapter = new WallpaperAdapter(app.getKeyStorage(), wallpaper -> { }, new ArrayList<>());
        // Five items with ids 1, 2, 3, 5 and 7, two to a row, make three rows; the last row has
        // only its first card.
        adapter.changeDataSet(Arrays.asList(item(new Wallpaper3d(), 1), item(new WallpaperLive(), 2),
                item(new WallpaperStatic(), 3), item(new WallpaperCall(), 5), item(new WallpaperStatic(), 7)));
        assertEquals(3, adapter.getItemCount());
        // Row 0: the 3D item (id 1, odd) is locked and shows ic_coub; the live item (id 2, even)
        // is open and shows ic_live.
        assertEquals("locked ic_coub | open ic_live", row(bind(adapter, 0)));
        // Row 1: the static item (id 3) is locked and has no type icon; the call item is open even
        // though its id 5 is odd.
        assertEquals("locked - | open ic_call", row(bind(adapter, 1)));
        // Row 2: the static item (id 7) is locked, and the second card is not visible.
        assertEquals("locked - | none", row(bind(adapter, 2)));

        // With premium set, rebinding row 1 opens the odd static item.
        app.getKeyStorage().setPremium(true);
        assertEquals("open - | open ic_call", row(bind(adapter, 1)));
    }

    /** NavigationActivity as the splash opens it, once its first tab lists the server's items. */
    static NavigationActivity catalogue() {
        Host.server();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Clears the activities started during setup, so later getNextStartedActivity calls see
        // only what a tap starts.
        shadowOf(nav).clearNextStartedActivities();
        list(nav);
        return nav;
    }

    /**
     * Serves both as a wait and as a getter: it returns rvWallpapers only once it is shown and has
     * at least one child.
     */
    static RecyclerView list(NavigationActivity nav) {
        Host.idleUntil(() -> nav.findViewById(R.id.rvWallpapers).isShown()
                && ((RecyclerView) nav.findViewById(R.id.rvWallpapers)).getChildCount() > 0);
        return nav.findViewById(R.id.rvWallpapers);
    }

    /** The app's own repository, as the screens get it injected. */
    static AppRepository repository() {
        // A bare fragment is injected by the app component only to read the repository it
        // receives; it is never attached.
        WallpaperFragment probe = new WallpaperFragment();
        ((App) RuntimeEnvironment.getApplication()).getComponent().inject(probe);
        return probe.getAppRepository();
    }

    private static Wallpaper item(Wallpaper wallpaper, int id) {
        wallpaper.setId(id);
        wallpaper.setThumbnail("file:///thumb.png");
        return wallpaper;
    }

    private static View bind(WallpaperAdapter adapter, int position) {
        // The FrameLayout parent is themed with AppTheme so the inflated card layout can resolve
        // its theme attributes; the view type is 0.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String row(View row) {
        return card(row, R.id.cv1, R.id.ivLock, R.id.ivType) + " | " + card(row, R.id.cv2, R.id.ivLock2, R.id.ivType2);
    }

    private static String card(View row, int card, int lock, int type) {
        // A card that is not VISIBLE yields "none" without reading its badges.
        if (row.findViewById(card).getVisibility() != View.VISIBLE) return "none";
        ImageView icon = row.findViewById(type);
        // Lock visibility gives "locked" or "open"; a hidden type icon gives "-", otherwise the
        // name of its drawable.
        return (row.findViewById(lock).getVisibility() == View.VISIBLE ? "locked " : "open ")
                + (icon.getVisibility() == View.VISIBLE ? name(icon.getDrawable()) : "-");
    }

    private static String name(Drawable drawable) {
        // Robolectric records the resource id a drawable was created from; the entry name is the
        // resource's short name, such as ic_tab_3d.
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }
}
