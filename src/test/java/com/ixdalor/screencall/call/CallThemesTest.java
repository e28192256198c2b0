/*
 * Tests the incoming-call theme under Robolectric. It covers the preview screen setting a theme
 * once access is granted, and the permission screen stepping through phone permissions,
 * notification access and the overlay permission. It also covers MainNotificationListenerService
 * putting a theme overlay over the dialer's ringing notification, the call screen and the settings
 * switch. ringingService creates the service with every access granted and a stored theme. dialer
 * builds the ringing notification, whose Decline and Answer actions are broadcasts named with a
 * call suffix. ring and broadcast deliver phone state and command broadcasts on the main looper.
 * Results are read from sent broadcasts, started activities and services, stored keys and the
 * overlay windows the window manager shadow holds.
 */
package com.ixdalor.screencall.call;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.*;
import android.view.WindowManager.LayoutParams;
import android.widget.*;
import com.ixdalor.screencall.App;
import com.ixdalor.screencall.Host;
import com.ixdalor.screencall.R;
import com.ixdalor.screencall.app_repository.AppKeyStorage;
import com.ixdalor.screencall.model.WallpaperCall;
import com.ixdalor.screencall.services.MainNotificationListenerService;
import com.ixdalor.screencall.user_screens.call_screen.CallScreenActivity;
import com.ixdalor.screencall.user_screens.main_settings.MainSettingsActivity;
import com.ixdalor.screencall.user_screens.permission.PermissionActivity;
import com.ixdalor.screencall.user_screens.success.SuccessActivity;
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperCallPreviewActivity;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallThemesTest {
    /**
     * FILES points at the local wallpaper server on the same port as Host.PORT. NUMBER is the only
     * number the Contacts provider below knows.
     */
    private static final String FILES = "http://127.0.0.1:8089/files/", NUMBER = "+15550100";
    /**
     * The phone permission group, asked in one request. Its order must match the request for the
     * array check in the permission test.
     */
    private static final String[] PHONE = {CALL_PHONE, READ_CONTACTS, READ_PHONE_STATE};
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final AppKeyStorage keys = app.getKeyStorage();

    @Test
    public void previewDownloadsTheVideoAndSetThemeStoresItOnceAccessIsGranted() {
        Host.server();
        shadowOf(app).grantPermissions(PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        // The intent is made from a plain activity set up for this purpose. The theme is number 31
        // on the local wallpaper server.
        Intent intent = WallpaperCallPreviewActivity.Companion.makeIntent(Robolectric.setupActivity(Activity.class), theme(""));
        WallpaperCallPreviewActivity preview = Robolectric.buildActivity(WallpaperCallPreviewActivity.class, intent).setup().get();
        Host.idleUntil(() -> preview.findViewById(R.id.cvMain).isShown());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.videoPlayer).getVisibility());
        TextView setTheme = preview.findViewById(R.id.tvSetTheme);

        // Without notification access: the permission screen, nothing stored.
        setTheme.performClick();
        // getNextStartedActivity consumes the permission screen's intent, so the SuccessActivity
        // check below reads the next screen started.
        assertEquals(PermissionActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertNull(keys.getWallpCall());

        grantNotificationAccess();
        setTheme.performClick();
        // The stored file name is /call/31/31.mp4: the id 31 as the folder and the url's last
        // segment, 31.mp4, as the name.
        assertEquals("/call/31/31.mp4", keys.getWallpCall().getFileName());
        assertEquals(app.getString(R.string.preview_current), setTheme.getText().toString());
        Intent success = shadowOf(preview).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(4, success.getIntExtra(SuccessActivity.EXTRA_TYPE, 0));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void permissionScreenAsksGroupByGroupThenStartsTheServiceAndCloses() {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity screen = controller.get();
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.btnOk).performClick();
        assertArrayEquals(PHONE, shadow.getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(PHONE);
        // The result is passed in directly. new int[3] holds three zeros, and each zero equals
        // PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(PermissionActivity.RC_PERMISSION, PHONE, new int[3]);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadow.getNextStartedActivity().getAction());

        grantNotificationAccess();
        // Pausing and resuming makes the screen check the granted access again.
        controller.pause().resume();
        assertEquals(View.GONE, screen.findViewById(R.id.llPermision).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llNotification).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llPopup).getVisibility());
        screen.findViewById(R.id.btnOk).performClick();
        Intent overlay = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay settings screen is opened for this app's package through a package: URI.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        // With the last permission granted, resuming closes the screen, and by then the listener
        // service has been started.
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(app).getAllStartedServices().stream().map(Intent::getComponent)
                .anyMatch(new ComponentName(app, MainNotificationListenerService.class)::equals));
    }

    @Test
    public void dialerNotificationWhileRingingShowsTheThemeAndRejectFiresTheDialersDecline() {
        MainNotificationListenerService service = ringingService();
        // Creating the service puts it in the foreground with its own notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        service.onNotificationPosted(dialer());
        // The dialer's notification adds exactly one overlay window.
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        // The thumbnail comes from the local wallpaper server, so the looper runs until the image
        // is set.
        Host.idleUntil(() -> ((ImageView) overlay.findViewById(R.id.ivImage)).getDrawable() != null);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.videoPlayer).getVisibility());
        // The caller is unknown ("-1"): photo, name and number hidden.
        for (int id : new int[] {R.id.ivCaller, R.id.tvCaller, R.id.tvNumber}) {
            assertEquals(View.INVISIBLE, overlay.findViewById(id).getVisibility());
        }
        // Reject sends the Decline action's intent; with no suffix, its action is plain decline.
        overlay.findViewById(R.id.ivReject).performClick();
        assertTrue(sent("decline"));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void oneOverlayPerRingAndNoneWithinTwoSecondsOfTheUsersChoice() throws Exception {
        MainNotificationListenerService service = ringingService();
        service.onNotificationPosted(dialer());
        ring();
        // The accept command arrives as an ACTION_SERVICE broadcast and fires the dialer's Answer
        // action.
        broadcast(new Intent(MainNotificationListenerService.ACTION_SERVICE).putExtra("command", "accept"));
        assertTrue(sent("answer"));
        assertTrue(overlays().isEmpty());
        // Rung, but within 2 s of the answer: no overlay.
        service.onNotificationPosted(dialer());
        assertTrue(overlays().isEmpty());

        Thread.sleep(2100); // the guard reads the wall clock
        // A second notification of the same ring waits for the next RINGING broadcast.
        service.onNotificationPosted(dialer());
        assertTrue(overlays().isEmpty());
        ring();
        // The RINGING broadcast shows the notification kept from before as one overlay.
        assertEquals(1, overlays().size());
    }

    @Test
    public void rejectAfterTheCallerHungUpStillClosesTheOverlayAndReleasesItsVideo() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every source gets a 1000 ms duration and no preparation delay, so the shadow player can
        // prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects each MediaPlayer the overlay creates, so its state can be checked at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainNotificationListenerService service = ringingService();
        StatusBarNotification call = dialer();
        service.onNotificationPosted(call);
        TextureView video = overlays().get(0).findViewById(R.id.videoPlayer);
        // The surface is handed to the TextureView's listener by hand, so the overlay starts its
        // video.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 1920);
        Host.idleUntil(() -> players.size() == 1 && players.get(0).isPlaying());
        call.getNotification().actions[0].actionIntent.cancel(); // the dialer's call has ended
        overlays().get(0).findViewById(R.id.ivReject).performClick();
        assertTrue(overlays().isEmpty());
        // State END means the player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void aNotificationKeptFromAnEndedCallIsNotReplayedOnTheNextRing() {
        MainNotificationListenerService service = ringingService();
        service.onNotificationPosted(dialer());
        service.onNotificationPosted(dialer()); // the first call's notification, updated while it lasts
        // An IDLE broadcast ends the first call before the second one rings.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        ring();
        // The second call's notification uses the suffix -2, so its actions are decline-2 and
        // answer-2.
        service.onNotificationPosted(dialer("-2"));
        overlays().get(overlays().size() - 1).findViewById(R.id.ivReject).performClick();
        assertTrue(sent("decline-2"));
        // sent compares whole action names, so this passes only if the first call's decline was
        // never sent.
        assertFalse(sent("decline"));
    }

    @Test
    public void callScreenShowsTheCallerFromContactsAndClosesOnReject() throws Exception {
        // Registers Contacts under the contacts authority, so every contacts query in this test
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainNotificationListenerService service = ringingService();
        // Called directly, with the number the provider knows.
        service.loadLiveScreen(NUMBER);
        CallScreenActivity screen = Robolectric.buildActivity(CallScreenActivity.class).setup().get();
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.tvCaller)).getText().toString());
        assertEquals(NUMBER, ((TextView) screen.findViewById(R.id.tvNumber)).getText().toString());
        // The photo comes from the provider's PNG row.
        assertNotNull(((ImageView) screen.findViewById(R.id.ivCaller)).getDrawable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoPlayer).getVisibility());
        // A REJECT broadcast to the call screen closes it.
        broadcast(new Intent(CallScreenActivity.ACTION_CALL).putExtra(CallScreenActivity.KEY, CallScreenActivity.REJECT));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsSwitchTurnsTheCallThemeOffAndOnAndTheServiceFollows() {
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        Switch sw = settings.findViewById(R.id.sw);
        // With fresh storage, the switch starts on.
        assertTrue(sw.isChecked());
        sw.performClick();
        assertFalse(keys.isWallpaperCallEnabled());
        // With the theme off, the dialer's notification adds no overlay.
        ringingService().onNotificationPosted(dialer());
        assertTrue(overlays().isEmpty());
        sw.performClick();
        assertTrue(keys.isWallpaperCallEnabled());
    }

    private void grantNotificationAccess() {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(
                new ComponentName(app, MainNotificationListenerService.class), true);
    }

    /**
     * Builds theme 31, with its thumbnail and video on the local wallpaper server and the given
     * file name.
     */
    private static WallpaperCall theme(String fileName) {
        WallpaperCall theme = new WallpaperCall();
        theme.setId(31);
        theme.setThumbnail(FILES + "thumbs/31.png");
        theme.setUrl(FILES + "call/31.mp4");
        theme.setFileName(fileName);
        return theme;
    }

    /** The service as the system binds it, with every access granted and a stored theme. */
    private MainNotificationListenerService ringingService() {
        Host.server();
        shadowOf(app).grantPermissions(PHONE);
        grantNotificationAccess();
        ShadowSettings.setCanDrawOverlays(true);
        // Stores theme 31 with the file name the preview test expects after setting a theme.
        keys.setWallpCall(theme("/call/31/31.mp4"));
        // create runs onCreate only; the service is not bound.
        return Robolectric.buildService(MainNotificationListenerService.class).create().get();
    }

    private StatusBarNotification dialer() {
        return dialer("");
    }

    /** The dialer's ringing notification, whose actions' intents end with the call's suffix. */
    private StatusBarNotification dialer(String call) {
        // Decline is added first, so it is actions[0] and Answer is actions[1].
        Notification notification = new Notification.Builder(app, "calls").setSmallIcon(R.drawable.ic_ring_icon)
                .addAction(new Notification.Action.Builder(null, "Decline", action("decline" + call)).build())
                .addAction(new Notification.Action.Builder(null, "Answer", action("answer" + call)).build()).build();
        // Posted under the dialer's package com.android.dialer, with id 1 and no tag.
        return new StatusBarNotification("com.android.dialer", "com.android.dialer", 1, null, 0, 0, 0,
                notification, Process.myUserHandle(), 0);
    }

    private PendingIntent action(String name) {
        // Each action is a broadcast whose action string is the given name, so firing it shows up
        // in the app's broadcast list. The names differ, so the pending intents differ too, even
        // though all use request code 0.
        return PendingIntent.getBroadcast(app, 0, new Intent(name), PendingIntent.FLAG_IMMUTABLE);
    }

    private boolean sent(String name) {
        // Exact match only: decline does not match decline-2.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> name.equals(intent.getAction()));
    }

    private List<View> overlays() {
        // Only views added with TYPE_APPLICATION_OVERLAY count, which leaves out activity windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().stream()
                .filter(v -> ((LayoutParams) v.getLayoutParams()).type == LayoutParams.TYPE_APPLICATION_OVERLAY).collect(toList());
    }

    private void ring() {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receivers before the caller checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's contacts: one contact, Ann, with a photo. */
    public static class Contacts extends ContentProvider {
        /**
         * A photo query gets one row holding a PNG of a 2×2 bitmap. A lookup whose last path
         * segment is NUMBER gets id 7 and name Ann. Any other query gets an empty cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().endsWith("/photo")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // The quality argument 0 is ignored for PNG, which is lossless.
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png);
                cursor.addRow(new Object[] {png.toByteArray()});
            } else if (NUMBER.equals(uri.getLastPathSegment())) {
                // Values are placed by position, so the projection must have two columns, the id
                // and then the name. MatrixCursor rejects a row of any other length.
                cursor.addRow(new Object[] {7L, "Ann"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
