/*
 * Tests the hourly notification. Opening the main screen arms a repeating RTC_WAKEUP alarm at the
 * next whole hour and enables the boot receiver. A boot broadcast arms the alarm again. The alarm
 * receiver posts the wallpaper notification only at five local hours, and arming twice keeps a
 * single alarm. Local time is set by replacing the default TimeZone with one whose offset makes
 * the wall clock read the wanted hour. restoreZone puts the original zone back after each test.
 */
package com.ixdalor.screencall.background;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixdalor.screencall.Host;
import com.ixdalor.screencall.R;
import com.ixdalor.screencall.alarm.AlarmReceiver;
import com.ixdalor.screencall.alarm.BootReceiver;
import com.ixdalor.screencall.alarm.LaunchAlarmHelper;
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity;

import java.util.Calendar;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

/** The hourly notification and its rearming at boot, and the hour rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HourlyNotificationTest {
    /**
     * One hour in milliseconds: the alarm's interval and the unit its trigger time is rounded to.
     */
    private static final long HOUR = 3_600_000L;
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void mainScreenArmsTheHourlyAlarmWhichPostsTheWallpaperNotification() {
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        // The boot receiver is not enabled at the start; the main screen is what turns it on.
        assertNotEquals(COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        Host.createProviders();
        Host.server();
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(NavigationActivity.class).setup();

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger must be a whole hour in epoch time, after the test began and at most one
        // hour from now. At 10:20 UTC, for example, it must be 11:00 UTC.
        assertTrue(alarm.triggerAtTime % HOUR == 0 && alarm.triggerAtTime > before
                && alarm.triggerAtTime <= System.currentTimeMillis() + HOUR);
        assertEquals(HOUR, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        // 8:30 local falls in one of the posting hours, so firing the alarm must post.
        localTimeIs(8, 30);
        alarms.fireAlarm(alarm);
        // Idling the main looper runs the receiver before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(R.layout.item_notification, notification.contentView.getLayoutId());
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(NavigationActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootReArmsTheHourlyAlarm() {
        LaunchAlarmHelper.INSTANCE.enableBootReceiver(app); // as the main screen left it (Robolectric delivers either way)
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(HOUR, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** Over a local day a fired alarm posts only at 8, 11, 14, 17 and 20 h (local, 24-hour clock). */
    @Test
    public void alarmPostsOnlyAtTheFiveLocalHours() {
        Set<Integer> posted = new TreeSet<>();
        for (int hour = 0; hour < 24; hour++) {
            localTimeIs(hour, 30);
            // Clearing notifications first means a post is counted only for the hour that made it.
            manager.cancelAll();
            app.sendBroadcast(new Intent(app, AlarmReceiver.class));
            shadowOf(Looper.getMainLooper()).idle();
            if (!notifications.getAllNotifications().isEmpty()) posted.add(hour);
        }
        assertEquals(Set.of(8, 11, 14, 17, 20), posted);
    }

    /** At local 23 h the trigger is the coming local midnight (next day); arming again replaces the alarm. */
    @Test
    public void triggerIsTheNextWholeHourAndRearmingKeepsOneAlarm() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset is 23 minus the UTC hour, in hours, so local time reads 23 h. At 05:40 UTC
        // the offset is 18 h and local time is 23:40.
        TimeZone.setDefault(new SimpleTimeZone((int) ((23 - utc.get(Calendar.HOUR_OF_DAY)) * HOUR), "local"));
        long now = System.currentTimeMillis();
        LaunchAlarmHelper.INSTANCE.launchRepeatingElapsedNotification(app);
        // Arming twice checks that the second call replaces the first alarm rather than adding
        // another.
        LaunchAlarmHelper.INSTANCE.launchRepeatingElapsedNotification(app);

        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        assertTrue(at.getTimeInMillis() > now && at.getTimeInMillis() <= now + HOUR);
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
    }

    /** Sets the default zone so that the local time now is hour:minute. */
    private static void localTimeIs(int hour, int minute) {
        long day = 24 * HOUR;
        // Finds the offset that turns now into hour:minute, taken modulo a day. To read 8:30 at
        // 10:00 UTC: 30,600,000 minus 36,000,000 gives -5,400,000, which floorMod turns into
        // 81,000,000 ms.
        long offset = Math.floorMod((hour * 60L + minute) * 60_000 - System.currentTimeMillis(), day);
        // Offsets of 12 h or more are moved down by a day to stay within ±12 h. So 81,000,000
        // becomes -5,400,000, that is UTC-1:30, and 10:00 UTC then reads 8:30.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "local"));
    }
}
