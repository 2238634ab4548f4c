/*
 * Robolectric checks of prayer notifications: choosing prayers in the notification dialog, the
 * notification permission that must be granted before any prayer alarm is set, what a ringing
 * alarm posts and plays, how the stored alarm times in the "debugging" preference are read and
 * cleared, and rescheduling after boot. Every test starts from setUp's saved place and exact-alarm
 * permission, and alarmMinutes reads the shadow AlarmManager so scheduled alarms can be compared
 * minute by minute. tearDown clears the static athan player so one test's player does not carry
 * into the next.
 */
package com.evvara.skyprayers;

import static com.evvara.skyprayers.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * MyPrefsFile holds the chosen prayers under "notifications" and the stored alarm times under
     * "debugging"; the tests write it and read it back.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Rule
    public final TestRule zone = keepTimeZone();

    @Before
    public void setUp() {
        // Makes the shadow report exact alarms as allowed for every test; the alarm counts below
        // assume this.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Now is mid-morning there, hours from midnight and from every prayer.
        save(morningPlace("0"));
    }

    @After
    public void tearDown() {
        // athanPlayer is static, so it outlives the test instance and would otherwise reach the
        // next test.
        AlarmManagerBroadcastReceiver.athanPlayer = null;
    }

    /**
     * The stored ids run one above the dialog rows (row 0 is "1", row 4 is "5", as the first test
     * shows). commit writes synchronously, so the set is in place before the code under test reads
     * it.
     */
    private void enable(String... prayers) {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs.edit().putStringSet("notifications", new HashSet<>(Arrays.asList(prayers))).commit();
    }

    /** The minutes of the alarms set with this action (null: the prayer alarms). */
    private List<Long> alarmMinutes(String action) {
        List<Long> minutes = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // String.valueOf turns a null action into "null" on both sides, so passing null
            // matches the alarms whose intent has no action, the prayer alarms, and leaves out the
            // stop-athan alarm with its own action.
            if (String.valueOf(action).equals(String.valueOf(shadowOf(alarm.operation).getSavedIntent().getAction()))) {
                // Integer division truncates to whole minutes, so comparisons ignore seconds and
                // milliseconds.
                minutes.add(alarm.triggerAtTime / 60000);
            }
        }
        // sort(null) uses natural order, matching the expected list, which is built day by day and
        // then sorted the same way.
        minutes.sort(null);
        return minutes;
    }

    @Test
    public void choosingPrayersInTheDialogSchedulesTheirAlarms() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_notification);
        idle();
        tapItem(0); // Fajr
        tapItem(4); // Isha
        // This first press only saves the set; with POST_NOTIFICATIONS not yet granted no prayer
        // alarm is set.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(new HashSet<>(Arrays.asList("1", "5")), prefs.getStringSet("notifications", null));
        assertTrue(alarmMinutes(null).isEmpty());

        // The notification permission is asked for first; once granted, the alarms are set.
        press(AlertDialog.BUTTON_POSITIVE);
        // The shadow only records the request (code 101), so the grant is applied and the callback
        // called by hand; 0 in the results array is PERMISSION_GRANTED.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        idle();

        // Expected alarms are rebuilt from the scheduler's own times for today and the next four
        // days, using slots 0 and 6 of getPrayerTimes for the two chosen prayers, as "HH:mm"
        // strings, and keeping only times still ahead of now. Example: at mid-morning today's slot
        // 0 has passed, so today gives one alarm and the five days give nine.
        PrayerScheduler scheduler = new PrayerScheduler(app);
        List<Long> expected = new ArrayList<>();
        for (int day = 0; day < 5; day++) {
            ArrayList times = scheduler.getPrayerTimes(0, day, scheduler.getDefaultLocation());
            for (int slot : new int[]{0, 6}) {
                String[] hm = ((String) times.get(slot)).split(":");
                Calendar at = Calendar.getInstance();
                at.add(Calendar.DAY_OF_MONTH, day);
                at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                at.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                // Milliseconds are left as they are; the division by 60000 drops them.
                at.set(Calendar.SECOND, 0);
                if (at.getTimeInMillis() > System.currentTimeMillis()) expected.add(at.getTimeInMillis() / 60000);
            }
        }
        expected.sort(null);
        assertEquals(expected, alarmMinutes(null));
        // The first stored time is in milliseconds and must be the earliest expected alarm.
        assertEquals(expected.get(0), (Long) (scheduler.getStoredAlarmTimes()[0] / 60000));
        // The bells on the default place's page show the chosen prayers.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageI).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageD).getVisibility());
    }

    /**
     * Enables all five prayers, registers a 300000 ms media entry for the "maka" athan URI so
     * ShadowMediaPlayer can prepare and play it, then sends the receiver an alarm intent titled
     * for Asr. The notification it posts is read back under id 0.
     */
    private Notification ringAlarm() {
        enable("1", "2", "3", "4", "5");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, AlarmManagerBroadcastReceiver.getAthanUri(app, "maka")),
                new ShadowMediaPlayer.MediaInfo(300000, 0));
        app.sendBroadcast(new Intent(app, AlarmManagerBroadcastReceiver.class).putExtra("title", app.getString(R.string.notify_asr)));
        idle();
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void anAlarmPostsTheNotificationPlaysTheAthanAndRefillsTheSchedule() {
        // athanDuration is in seconds: 120 puts the stop alarm 120000 ms after now. "debugging" at
        // "0" leaves no upcoming stored alarm, so the receiver refills the schedule.
        prefs.edit().putString("athanDuration", "120").putString("debugging", "0").commit();
        // Taken before the broadcast; the one-minute delta below covers the time until the
        // receiver schedules the stop.
        long now = System.currentTimeMillis();
        Notification notification = ringAlarm();

        assertEquals("Prayer Times", notification.getChannelId());
        assertEquals("Prayer Times", notifications.getNotificationChannel("Prayer Times").getName());
        assertEquals(app.getString(R.string.notify_asr), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.stop_athan), notification.actions[0].title);
        assertTrue(AlarmManagerBroadcastReceiver.athanPlayer.isPlaying());
        // The timed stop comes athanDuration seconds later.
        assertEquals((now + 120000) / 60000, alarmMinutes("com.evvara.skyprayers.ACTION_STOP_ATHAN").get(0), 1);
        // With fewer than two stored alarms left, the next five days are scheduled.
        assertTrue(alarmMinutes(null).size() >= 20);
    }

    @Test
    public void theStopActionStopsTheAthanAndRemovesTheNotification() throws Exception {
        Notification notification = ringAlarm();
        ShadowMediaPlayer player = shadowOf(AlarmManagerBroadcastReceiver.athanPlayer);
        // Sending the first action's PendingIntent goes the same way as tapping Stop in the
        // notification.
        notification.actions[0].actionIntent.send();
        idle();
        // The shadow kept before the stop shows the player reached END, the state a MediaPlayer
        // enters after release.
        assertNull(AlarmManagerBroadcastReceiver.athanPlayer);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void storedAlarmTimesDropPastEntriesAndReadZeroAfterCancel() {
        PrayerScheduler scheduler = new PrayerScheduler(app);
        // null means nothing is stored yet, unlike the single zero read after cancelAlarms.
        assertNull(scheduler.getStoredAlarmTimes());
        long now = System.currentTimeMillis();
        long h = 3600000;
        // Comma-separated epoch milliseconds with a trailing comma; of -2h, -1h, +1h and +2h only
        // the two future entries come back, in stored order.
        prefs.edit().putString("debugging", (now - 2 * h) + "," + (now - h) + "," + (now + h) + "," + (now + 2 * h) + ",").commit();
        assertArrayEquals(new long[]{now + h, now + 2 * h}, scheduler.getStoredAlarmTimes());
        prefs.edit().putString("debugging", (now - h) + "," + (now + h) + ",").commit();
        assertArrayEquals(new long[]{now + h}, scheduler.getStoredAlarmTimes());

        enable("2", "3");
        scheduler.scheduleAlarms();
        // Two prayers a day for five days is 10 alarms; at least 8 remain even if both of today's
        // have passed.
        assertTrue(alarmMinutes(null).size() >= 8);
        scheduler.cancelAlarms();
        assertTrue(alarmMinutes(null).isEmpty());
        // cancelAlarms writes "0", which the getter then reads as one zero entry rather than null.
        assertEquals("0", prefs.getString("debugging", null));
        assertArrayEquals(new long[]{0}, scheduler.getStoredAlarmTimes());
    }

    @Test
    public void bootReschedulesTheAlarmsAndRefreshesTheWidgets() {
        enable("4");
        // A large widget is placed so the boot path has one to refresh.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(myAppWidgetLargeProvider.class, R.layout.myappwidgetlarge);
        // setPackage makes the boot broadcast explicit to the app; one enabled prayer over five
        // days gives 5 alarms, and 4 allows for today's having passed.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertTrue(alarmMinutes(null).size() >= 4);
        assertEquals(1, app.getSharedPreferences("widget", 0).getInt("widgetLargeInt", 0));
    }
}
