/*
 * Robolectric tests of the main timetable page. Expected times come straight from
 * PrayerCalcParams.computeTimes for Makkah in the pinned zone, independent of the app's scheduler.
 * setUp pins a mid-morning zone before each test, and the rule restores the zone afterward.
 * start() saves the time format and a single place, then launches MainActivity. Tests drive
 * long-press menus, the number picker, the travel toggle and dialogs through TestSupport, then
 * read the page and the stored place.
 */
package com.evvara.skyprayers;

import static com.evvara.skyprayers.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.PrayerCalcParams;

/** The day's timetable page as the user sees it and the changes made from it. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    /**
     * The order follows the list that computeTimes returns. Index 4 has no view on the page and is
     * skipped.
     */
    private static final int[] TIME_VIEWS = {R.id.fajirTime, R.id.sunriseTime, R.id.duhrTime, R.id.asrTime, -1, R.id.mgrbTime, R.id.ishaTime};

    @Rule
    public final TestRule zone = keepTimeZone();
    /**
     * The pinned offset in hours, which computeTimes takes; for example, 150 minutes gives 2.5.
     */
    private double zoneHours;

    @Before
    public void setUp() {
        // A zone where it is now mid-morning, so the day cannot change during a test.
        zoneHours = pinMorningZone() / 60.0;
    }

    private static MainActivity start(String timeFormat, PrayLocation place) {
        // "0" gives 24-hour times and "1" gives 12-hour times, as the tests below use them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit().putString("timeFormat", timeFormat).commit();
        save(place);
        return TestSupport.start();
    }

    private static PrayLocation makkah(String pref) {
        return new PrayLocation(21.4225, 39.8262, 0, false, pref);
    }

    // Today's times at Makkah in that zone as the calculation gives them for a method setting.
    private ArrayList<String> today(int method, double asr, int moon) {
        PrayerCalcParams calc = new PrayerCalcParams();
        calc.calcMethod = method;
        calc.asrMethod = asr;
        calc.moon = moon;
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1.
        return calc.computeTimes(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                21.4225, 39.8262, zoneHours);
    }

    private static void longPress(MainActivity a, int id) {
        a.findViewById(id).performLongClick();
        idle();
    }

    @Test
    public void showsTheSixTimesAndAMinuteAdjustmentWithAStar() throws Exception {
        MainActivity activity = start("0", makkah("3"));
        // In this test, a place with setting "3" shows the times of method 4 with asr and moon at
        // 0, labelled qura.
        ArrayList<String> expected = today(4, 0, 0);
        for (int i = 0; i < 7; i++) {
            if (TIME_VIEWS[i] != -1) assertEquals(expected.get(i), text(activity, TIME_VIEWS[i]));
        }
        assertEquals(activity.getString(R.string.qura), text(activity, R.id.method));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adjusted).getVisibility());

        longPress(activity, R.id.asrTime);
        // Row 1 of the long-press menu opens the minute-adjustment picker.
        tapItem(1);
        AlertDialog picker = dialog();
        NumberPicker np = picker.findViewById(R.id.myNumber);
        // The user turns the picker to -20, position 100 (what a finished scroll of the wheel calls).
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(np, 100, true);
        press(DialogInterface.BUTTON_POSITIVE);

        // LocalTime prints "HH:mm", matching the page. The star marks an adjusted time, and Dhuhr,
        // checked next, is left alone.
        assertEquals(LocalTime.parse(expected.get(3)).minusMinutes(20) + "*", text(activity, R.id.asrTime));
        assertEquals(expected.get(2), text(activity, R.id.duhrTime));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adjusted).getVisibility());
        // The adjustment is stored in the place's adjValue and survives a reload of the list.
        assertEquals("-20:9", PrayLocation.loadPrayList(activity).get(0).adjValue[2]);
    }

    @Test
    @Config(qualifiers = "ar")
    public void twelveHourTimesInArabicDigits() {
        MainActivity activity = start("1", makkah("3"));
        ArrayList<String> expected = today(4, 0, 0);
        // All six in twelve-hour form, in Arabic-Indic digits; they span over twelve hours, so some
        // differ from the 24-hour form.
        for (int i : new int[]{0, 1, 2, 3, 5, 6}) {
            String shown = text(activity, TIME_VIEWS[i]);
            StringBuilder ascii = new StringBuilder();
            // Maps each Arabic-Indic digit to ASCII by its offset from '٠', for example '٣' to
            // '3', and leaves the colon as it is.
            for (char c : shown.substring(0, 5).toCharArray()) ascii.append(c >= '٠' && c <= '٩' ? (char) ('0' + c - '٠') : c);
            assertTrue(shown, shown.substring(0, 5).matches("[٠-٩]{2}:[٠-٩]{2}"));
            LocalTime t = LocalTime.parse(expected.get(i));
            // (h + 11) % 12 + 1 turns 0 into 12, 12 into 12 and 13 into 1.
            assertEquals(String.format(Locale.ROOT, "%02d:%02d", (t.getHour() + 11) % 12 + 1, t.getMinute()), ascii.toString());
        }
    }

    @Test
    public void choosingAMethodSavesItAndRedrawsThePage() {
        MainActivity activity = start("0", makkah("3"));
        longPress(activity, R.id.method);
        // Row 2 stores setting "2" on the place and in "fmethod", which shows as shafi with the
        // times of method 1 and moon 2.
        tapItem(2);
        assertEquals("2", PrayLocation.loadPrayList(activity).get(0).getPrefValue().toString());
        assertEquals("2", activity.getSharedPreferences("MyPrefsFile", 0).getString("fmethod", null));
        assertEquals(activity.getString(R.string.shafi), text(activity, R.id.method));
        assertEquals(today(1, 0, 2).get(0), text(activity, R.id.fajirTime));
    }

    @Test
    public void changingOnePrayersMethodRecomputesOnlyThatPrayer() {
        MainActivity activity = start("0", makkah("3"));
        ArrayList<String> before = today(4, 0, 0);
        longPress(activity, R.id.ishaTime);
        // Row 0 opens the method list for Isha alone, and row 2 then picks a method from it.
        tapItem(0);
        tapItem(2);
        assertEquals(today(1, 0, 2).get(6) + "*", text(activity, R.id.ishaTime));
        assertEquals(before.get(0), text(activity, R.id.fajirTime));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adjusted).getVisibility());
    }

    @Test
    public void travelModeAsksThenSavesAndMovesSunriseEarlier() {
        MainActivity activity = start("0", makkah("3"));
        String sunrise = text(activity, R.id.sunriseTime);
        CompoundButton toggle = activity.findViewById(R.id.togglebutton);
        toggle.performClick();
        // Declining the confirmation leaves the toggle off.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        idle();
        // Travel mode is not saved while the confirmation is still open; only the positive button
        // saves it.
        assertFalse(activity.getSharedPreferences("MyPrefsFile", 0).getBoolean("onFlight", false));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getSharedPreferences("MyPrefsFile", 0).getBoolean("onFlight", false));
        // Earlier by under an hour (the times may cross midnight in this zone).
        long earlier = Duration.between(LocalTime.parse(text(activity, R.id.sunriseTime)), LocalTime.parse(sunrise)).toMinutes();
        assertTrue(sunrise, Math.floorMod(earlier, 1440) > 0 && Math.floorMod(earlier, 1440) < 60);
    }

    @Test
    public void aSyriaCityReadsItsTableAndCannotFly() {
        PrayLocation damascus = new PrayLocation(33.5138, 36.2765, 0, false, "5");
        damascus.setSyria("damascus");
        MainActivity activity = start("0", damascus);
        Calendar now = Calendar.getInstance();
        // The row is picked from the city's table by DAY_OF_YEAR, and its first six
        // comma-separated fields are the six times.
        String[] row = activity.getResources().getStringArray(R.array.damascus)[now.get(Calendar.DAY_OF_YEAR)].split(",");
        // One hour is added while Damascus is in daylight time at this instant.
        int dst = TimeZone.getTimeZone("Asia/Damascus").inDaylightTime(now.getTime()) ? 1 : 0;
        int[] views = {R.id.fajirTime, R.id.sunriseTime, R.id.duhrTime, R.id.asrTime, R.id.mgrbTime, R.id.ishaTime};
        for (int i = 0; i < 6; i++) {
            // Single-digit hours are padded, for example "4:30" to "04:30", so LocalTime can parse
            // them.
            LocalTime t = LocalTime.parse((row[i].length() == 4 ? "0" : "") + row[i]).plusHours(dst);
            assertEquals(t.toString(), text(activity, views[i]));
        }
        assertEquals(activity.getString(R.string.hashimiMethod), text(activity, R.id.method));
        // The travel toggle is disabled for a Syria table city.
        assertFalse(activity.findViewById(R.id.togglebutton).isEnabled());
    }
}
