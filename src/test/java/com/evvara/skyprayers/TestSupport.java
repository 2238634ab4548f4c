package com.evvara.skyprayers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Small helpers the tests share. */
final class TestSupport {
    private TestSupport() {
    }

    static void idle() {
        // This runs everything posted to the main looper, including dialogs and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static PrayLocation place(String title, double lat, double lng, String pref, boolean isDefault) {
        PrayLocation place = new PrayLocation(lat, lng, 0, false, pref);
        place.title = title;
        place.setDefaultLocation(isDefault);
        return place;
    }

    /** Saves these places, in this order, as the app's list. */
    static void save(PrayLocation... places) {
        // The varargs are copied into an ArrayList in the given order, since that is the type
        // SavePrayList takes.
        PrayLocation.SavePrayList(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(places)));
    }

    /** Saves one place (preference "0") as the only one. */
    static PrayLocation savePlace(String title, double lat, double lng) {
        PrayLocation place = place(title, lat, lng, "0", false);
        save(place);
        return place;
    }

    /**
     * Sets a fixed default zone in which it is now about 10:00, hours from midnight, and returns
     * its offset in minutes. Use with {@link #keepTimeZone()}.
     */
    static int pinMorningZone() {
        return pinZone(600);
    }

    /** The same for a zone in which it is now about the given minute of the day. */
    static int pinZone(int minuteOfDay) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset that makes local time equal minuteOfDay, kept in -720..719. For 10:00 with
        // UTC at 07:30: 600 - 450 = 150, giving +150 min. With UTC at 23:00: 600 - 1380 = -780,
        // folded to +660.
        int offset = Math.floorMod(minuteOfDay - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 720, 1440) - 720;
        // Robolectric's AlarmManager resetter sets the zone it found when first loaded: load it now.
        RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The offset is in minutes and the zone takes milliseconds; at most 720 min is 43,200,000
        // ms, which fits an int.
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "Pinned"));
        return offset;
    }

    /**
     * Pins that zone and returns a place on the equator whose solar time is the zone's, so every
     * prayer time is hours from now too (Dhuhr near 12:00).
     */
    static PrayLocation morningPlace(String pref) {
        // Sun time moves 4 minutes per degree, so a +150 min zone gives longitude 37.5.
        return place("Equator", 0, pinMorningZone() / 4.0, pref, false);
    }

    /** A rule that restores the default time zone after each test. */
    static TestRule keepTimeZone() {
        return new ExternalResource() {
            private TimeZone zone;

            @Override
            protected void before() {
                // The zone is captured before the test pins its own.
                zone = TimeZone.getDefault();
            }

            @Override
            protected void after() {
                TimeZone.setDefault(zone);
            }
        };
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Taps a row of the latest dialog's list. */
    static void tapItem(int row) {
        ListView list = dialog().getListView();
        // getChildAt counts only laid-out rows, so the row must be on screen.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        idle();
    }
}
