/*
 * Robolectric tests of the home-screen widgets and their refresh alarm. The widgets render through
 * ShadowAppWidgetManager, so their text and images can be read as views. The first tests check the
 * small and large widgets against PrayerScheduler's next prayer, including the refresh broadcast
 * that updateWidgets sends. The last test moves the default zone and the place so that Dhuhr lies
 * a chosen number of minutes away, then checks when WidgetUpdateScheduler sets the refresh alarm.
 */
package com.evvara.skyprayers;

import static com.evvara.skyprayers.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The action nextUpdate matches to find the refresh alarm among all scheduled alarms.
     */
    private static final String UPDATE = "com.evvara.skyprayers.UPDATE_WIDGETS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    @Rule
    public final TestRule zone = keepTimeZone();

    private String text(int widget, int id) {
        return TestSupport.text(widgets.getViewFor(widget).findViewById(id));
    }

    private int image(int widget, int id) {
        // Reads the resource id the drawable was created from. A bitmap drawn in code has none and
        // reports -1.
        return shadowOf(((ImageView) widgets.getViewFor(widget).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int nextPrayer() {
        // nextPrayer returns a pair whose first element is itself a pair; that pair's first
        // element is the prayer's index in the seven-slot order.
        return (Integer) ((Pair) new PrayerScheduler(app).nextPrayer().first).first;
    }

    @Test
    public void withNoPlaceTheWidgetShowsTheFallbackUntilUpdateWidgetsRefreshesIt() {
        // The widget is created before any place is saved, so it renders the fallback.
        int small = widgets.createWidget(myAppWidgetSmallProvider.class, R.layout.myappwidgetsmall);
        assertEquals(app.getString(R.string.addfirst), text(small, R.id.smText));
        assertEquals(app.getString(R.string.app_name), text(small, R.id.smTitle));
        assertEquals(R.drawable.app_logo, image(small, R.id.widgetimg));

        save(morningPlace("0")); // the next prayer hours away
        new PrayerScheduler(app).updateWidgets();
        // Records one small widget.
        assertEquals(1, app.getSharedPreferences("widget", 0).getInt("widgetSmallInt", 0));
        // Robolectric would give this explicit broadcast to every provider with its action, so it
        // goes to its own component here, as Android delivers it.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertArrayEquals(new int[]{small}, sent.get(0).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertEquals(myAppWidgetSmallProvider.class.getName(), sent.get(0).getComponent().getClassName());
        // The broadcast is recorded but not delivered, so the test hands it to the provider
        // itself.
        new myAppWidgetSmallProvider().onReceive(app, sent.get(0));
        assertEquals(PrayerWidgetUtils.getPrayerLabel(app, nextPrayer()), text(small, R.id.smText));
        assertEquals("in Equator", text(small, R.id.smCity));
    }

    @Test
    public void smallAndLargeWidgetsShowTheNextPrayerOfTheSavedPlace() {
        PrayLocation place = morningPlace("0"); // the next prayer hours away
        save(place);
        int small = widgets.createWidget(myAppWidgetSmallProvider.class, R.layout.myappwidgetsmall);
        int large = widgets.createWidget(myAppWidgetLargeProvider.class, R.layout.myappwidgetlarge);
        int next = nextPrayer();
        // The 0 keeps slot 4 aligned with the seven-slot order and is never looked up.
        String name = app.getString(new int[]{R.string.fajr, R.string.sunrise, R.string.dhuhr, R.string.asr, 0, R.string.maghrib, R.string.isha}[next]);

        assertTrue(text(small, R.id.smText).startsWith(name));
        assertEquals("in Equator", text(small, R.id.smCity));
        assertEquals(PrayerWidgetUtils.getPrayerIconRes(next), image(small, R.id.smPrayerIcon));
        assertEquals(-1, image(small, R.id.widgetimg)); // the ring, a drawn bitmap

        assertEquals(name, text(large, R.id.lgNextName));
        assertEquals("Equator", text(large, R.id.lgCity));
        ArrayList times = new PrayerScheduler(app).getPrayerTimes(1, 0, place);
        int[] timeIds = {R.id.lgFajrTime, R.id.lgSunriseTime, R.id.lgDhuhrTime, R.id.lgAsrTime, 0, R.id.lgMaghribTime, R.id.lgIshaTime};
        int[] dotIds = {R.id.lgFajrDot, R.id.lgSunriseDot, R.id.lgDhuhrDot, R.id.lgAsrDot, 0, R.id.lgMaghribDot, R.id.lgIshaDot};
        for (int i = 0; i < 7; i++) {
            if (i == 4) continue;
            assertEquals(times.get(i), text(large, timeIds[i]));
            // Only the next prayer's dot is visible; every other row's dot is invisible.
            assertEquals(i == next ? View.VISIBLE : View.INVISIBLE, widgets.getViewFor(large).findViewById(dotIds[i]).getVisibility());
        }

        widgets.getViewFor(small).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Saves a place whose Dhuhr is about the given minutes from now, in a zone at its solar time. */
    private long placeDhuhrIn(int minutes) {
        // Dhuhr is first taken in UTC at longitude 0 to get a reference instant.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long target = System.currentTimeMillis() + minutes * 60000L;
        // The gap in minutes is wrapped into -720 to 719. For example, Dhuhr at 12:03 UTC with a
        // target of 13:00 gives -57 + 720 = 663, which returns -57. The zone offset then becomes
        // -57 minutes, and the place's longitude becomes -14.25.
        long shift = Math.floorMod((dhuhr(savePlace("", 0, 0)) - target) / 60000 + 720, 1440) - 720;
        TimeZone.setDefault(new SimpleTimeZone((int) shift * 60000, "Solar"));
        // With the zone and the longitude moved by the same solar time, the new Dhuhr lands near
        // the target; its instant is returned.
        return dhuhr(savePlace("", 0, shift / 4.0));
    }

    /**
     * Today's Dhuhr in the current default zone, with seconds and milliseconds zeroed.
     */
    private long dhuhr(PrayLocation place) {
        String[] hm = ((String) new PrayerScheduler(app).getPrayerTimes(0, 0, place).get(2)).split(":");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Runs scheduleNextUpdate and returns the refresh alarm's time, or null when there is none. */
    private Long nextUpdate() {
        WidgetUpdateScheduler.scheduleNextUpdate(app);
        Long at = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (UPDATE.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // Fails if more than one refresh alarm is scheduled at once.
                assertNull("one refresh alarm", at);
                at = alarm.triggerAtTime;
            }
        }
        return at;
    }

    @Test
    public void theNextRefreshComesBeforeThePrayerAndIsCancelledWithNoWidget() {
        // A refresh left from a widget now removed is cancelled.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(app, 20,
                new Intent(app, WidgetUpdateScheduler.class).setAction(UPDATE), PendingIntent.FLAG_IMMUTABLE));
        // The place and the alarm are set up while no widget exists, so scheduling must cancel the
        // old alarm and leave none.
        assertNull(nextUpdate());

        widgets.createWidget(myAppWidgetProvider.class, R.layout.myappwidget);
        placeDhuhrIn(180);
        // Dhuhr is three hours away, so the refresh is capped 15 minutes from now; 30 seconds
        // absorbs time spent in the test.
        assertEquals(System.currentTimeMillis() + 15 * 60000, nextUpdate(), 30000); // at most 15 min
        long dhuhr = placeDhuhrIn(70);
        assertEquals(dhuhr - 60 * 60000, nextUpdate(), 30000); // an hour before it
        placeDhuhrIn(30);
        assertEquals(System.currentTimeMillis() + 60000, nextUpdate(), 30000); // within the hour: each minute
        dhuhr = placeDhuhrIn(-3);
        // Dhuhr is 3 minutes past, so the refresh waits for the end of the ten minutes after it.
        assertEquals(dhuhr + 10 * 60000, nextUpdate(), 30000); // the end of the ten minutes after it
    }
}
