/*
 * Robolectric tests of the prayer-time extension for the DashClock host and of its settings
 * activity. publish() binds the service through the host's AIDL interface, captures the
 * ExtensionData it sends, and drains every looper so the extension's background work finishes
 * first. The tests then compare the status and expanded text with times computed independently by
 * PrayerScheduler. Tests that pin a default time zone through TestSupport rely on the zone rule to
 * restore it.
 */
package com.evvara.skyprayers;

import static com.evvara.skyprayers.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrayersExtensionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * morningPlace and pinZone change the JVM-wide default zone, so it must be put back after each
     * test or later tests would see a shifted clock.
     */
    @Rule
    public final TestRule zone = keepTimeZone();

    /** Binds the extension as the DashClock host does and returns what it publishes on an update. */
    static ExtensionData publish() throws Exception {
        PrayersExtension service = Robolectric.buildService(PrayersExtension.class).create().get();
        // Stub.asInterface returns the in-process binder itself, so these calls reach the service
        // directly rather than through IPC.
        IExtension extension = IExtension.Stub.asInterface(service.onBind(new Intent(DashClockExtension.ACTION_EXTENSION)));
        // A one-element array lets the anonymous host write the result while the captured local
        // stays effectively final. It stays null if nothing is published.
        ExtensionData[] published = new ExtensionData[1];
        // Only publishUpdate matters to these tests; the watch-URI and screen-on callbacks are
        // accepted and ignored.
        extension.onInitialize(new IExtensionHost.Stub() {
            @Override public void publishUpdate(ExtensionData data) { published[0] = data; }
            @Override public void addWatchContentUris(String[] uris) { }
            @Override public void setUpdateWhenScreenOn(boolean on) { }
            @Override public void removeAllWatchContentUris() { }
        }, false);
        extension.onUpdate(DashClockExtension.UPDATE_REASON_MANUAL);
        // The extension works on its own handler thread; wait until it has published.
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        return published[0];
    }

    @Test
    public void withAPlaceTheStatusNamesTheNextPrayerAndTheTimeLeft() throws Exception {
        // Now is about 10:00 there: the next prayer is Dhuhr, about two hours away.
        PrayLocation place = morningPlace("0");
        save(place);

        // Index 2 of the list is Dhuhr, in "HH:mm" form.
        String dhuhr = (String) new PrayerScheduler(app).getPrayerTimes(0, 0, place).get(2);
        // Seconds and milliseconds are left as now, so the difference below counts whole minutes.
        // For example, Dhuhr at 12:05 with now at 10:00:30 gives 12:05:30, which is 125 minutes.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dhuhr.split(":")[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(dhuhr.split(":")[1]));
        long minutesLeft = (at.getTimeInMillis() - System.currentTimeMillis()) / 60000;

        ExtensionData data = publish();
        // Splitting on a space or colon turns "Dhr 2:05 h" into Dhr, 2, 05, h.
        String[] status = data.status().split("[ :]");
        assertEquals("Dhr", status[0]);
        // A delta of one minute absorbs a minute boundary passing between this computation and the
        // publish.
        assertEquals(minutesLeft, Integer.parseInt(status[1]) * 60 + Integer.parseInt(status[2]), 1);
        // A single hour digit is expected because the pinned zone puts Dhuhr about two hours
        // ahead.
        assertTrue(data.status(), data.status().matches("Dhr \\d:\\d\\d h"));
        assertEquals("Time left until Dhuhr in Equator", data.expandedBody());
        assertTrue(data.expandedTitle().startsWith("Dhuhr "));
        assertEquals(MainActivity.class.getName(), data.clickIntent().getComponent().getClassName());
        assertEquals(R.drawable.ic_onoff, data.icon());
    }

    @Test
    public void aTimeTheSunNeverReachesIsSkippedForTheNextDay() throws Exception {
        // At 75 degrees north some times of the day are "-----" (Fajr at 18.5 degrees, or the
        // sunset ones); at about 23:00 every other time of today has passed.
        PrayLocation north = place("North", 75, pinZone(1380) / 4.0, "5", false);
        save(north);
        // Precondition: at least one of today's times really is missing at this latitude.
        assertTrue(new PrayerScheduler(app).getPrayerTimes(0, 0, north).contains("-----"));

        ExtensionData data = publish();
        // Whichever prayer is chosen, the body must name a real prayer word rather than the dash
        // placeholder.
        assertTrue(data.expandedBody(), data.expandedBody().matches("Time left until \\w+ in North"));
    }

    @Test
    public void withNoPlaceItAsksToAddOne() throws Exception {
        ExtensionData data = publish();
        String addFirst = app.getString(R.string.addfirst);
        // With no saved place, the status and the body both carry the add-first message, and the
        // extension stays visible.
        assertEquals(addFirst, data.status());
        assertEquals(addFirst, data.expandedBody());
        assertTrue(data.visible());
    }

    @Test
    public void theSettingsSummaryFollowsAChangedName() {
        ExtensionSettingsActivity activity = Robolectric.buildActivity(ExtensionSettingsActivity.class).setup().get();
        // Lets the fragment transaction that puts the preferences into the container finish.
        idle();
        Preference name = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.preferences_container)).findPreference("pref_name");
        // The name summary starts empty when no name has been saved.
        assertEquals("", name.getSummary().toString());
        name.performClick();
        idle();
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("Amina");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Amina", name.getSummary().toString());
    }
}
