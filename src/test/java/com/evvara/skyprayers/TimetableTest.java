package com.evvara.skyprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.PrayerCalcParams;

/** The day's timetable page as the user sees it and the changes made from it. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    private static final int[] TIME_VIEWS = {R.id.fajirTime, R.id.sunriseTime, R.id.duhrTime, R.id.asrTime, -1, R.id.mgrbTime, R.id.ishaTime};
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static MainActivity start(String timeFormat, PrayLocation place) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit().putString("timeFormat", timeFormat).commit();
        ArrayList<PrayLocation> places = new ArrayList<>();
        places.add(place);
        PrayLocation.SavePrayList(RuntimeEnvironment.getApplication(), places);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PrayLocation makkah(String pref) {
        return new PrayLocation(21.4225, 39.8262, 0, false, pref);
    }

    // Today's times at Makkah (UTC+3) as the calculation gives them for a method setting.
    private static ArrayList<String> today(int method, double asr, int moon) {
        PrayerCalcParams calc = new PrayerCalcParams();
        calc.calcMethod = method;
        calc.asrMethod = asr;
        calc.moon = moon;
        Calendar now = Calendar.getInstance();
        return calc.computeTimes(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 21.4225, 39.8262, 3);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog longPress(MainActivity a, int id) {
        a.findViewById(id).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog choose(AlertDialog dialog, int row) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheSixTimesAndAMinuteAdjustmentWithAStar() throws Exception {
        MainActivity activity = start("0", makkah("3"));
        ArrayList<String> expected = today(4, 0, 0);
        for (int i = 0; i < 7; i++) {
            if (TIME_VIEWS[i] != -1) assertEquals(expected.get(i), text(activity, TIME_VIEWS[i]));
        }
        assertEquals(activity.getString(R.string.qura), text(activity, R.id.method));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adjusted).getVisibility());

        AlertDialog picker = choose(longPress(activity, R.id.asrTime), 1);
        NumberPicker np = picker.findViewById(R.id.myNumber);
        // The user turns the picker to -20, position 100 (what a finished scroll of the wheel calls).
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(np, 100, true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LocalTime.parse(expected.get(3)).minusMinutes(20) + "*", text(activity, R.id.asrTime));
        assertEquals(expected.get(2), text(activity, R.id.duhrTime));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adjusted).getVisibility());
        assertEquals("-20:9", PrayLocation.loadPrayList(activity).get(0).adjValue[2]);
    }

    @Test
    @Config(qualifiers = "ar")
    public void twelveHourTimesInArabicDigits() {
        MainActivity activity = start("1", makkah("3"));
        ArrayList<String> expected = today(4, 0, 0);
        // Isha (after 19:00) shows as "07:..", Fajr as "05:..", in Arabic-Indic digits.
        for (int i : new int[]{0, 6}) {
            String shown = text(activity, TIME_VIEWS[i]);
            StringBuilder ascii = new StringBuilder();
            for (char c : shown.substring(0, 5).toCharArray()) ascii.append(c >= '٠' && c <= '٩' ? (char) ('0' + c - '٠') : c);
            assertTrue(shown, shown.substring(0, 5).matches("[٠-٩]{2}:[٠-٩]{2}"));
            LocalTime t = LocalTime.parse(expected.get(i));
            assertEquals(String.format(Locale.ROOT, "%02d:%02d", (t.getHour() + 11) % 12 + 1, t.getMinute()), ascii.toString());
        }
    }

    @Test
    public void choosingAMethodSavesItAndRedrawsThePage() {
        MainActivity activity = start("0", makkah("3"));
        choose(longPress(activity, R.id.method), 2);
        assertEquals("2", PrayLocation.loadPrayList(activity).get(0).getPrefValue().toString());
        assertEquals("2", activity.getSharedPreferences("MyPrefsFile", 0).getString("fmethod", null));
        assertEquals(activity.getString(R.string.shafi), text(activity, R.id.method));
        assertEquals(today(1, 0, 2).get(0), text(activity, R.id.fajirTime));
    }

    @Test
    public void changingOnePrayersMethodRecomputesOnlyThatPrayer() {
        MainActivity activity = start("0", makkah("3"));
        ArrayList<String> makkah = today(4, 0, 0);
        AlertDialog methods = choose(longPress(activity, R.id.ishaTime), 0);
        choose(methods, 2);
        assertEquals(today(1, 0, 2).get(6) + "*", text(activity, R.id.ishaTime));
        assertEquals(makkah.get(0), text(activity, R.id.fajirTime));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adjusted).getVisibility());
    }

    @Test
    public void travelModeAsksThenSavesAndMovesSunriseEarlier() {
        MainActivity activity = start("0", makkah("3"));
        String sunrise = text(activity, R.id.sunriseTime);
        CompoundButton toggle = activity.findViewById(R.id.togglebutton);
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isChecked());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSharedPreferences("MyPrefsFile", 0).getBoolean("onFlight", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences("MyPrefsFile", 0).getBoolean("onFlight", false));
        assertTrue(text(activity, R.id.sunriseTime).compareTo(sunrise) < 0);
    }

    @Test
    public void aSyriaCityReadsItsTableAndCannotFly() {
        PrayLocation damascus = new PrayLocation(33.5138, 36.2765, 0, false, "5");
        damascus.setSyria("damascus");
        MainActivity activity = start("0", damascus);
        Calendar now = Calendar.getInstance();
        String[] row = activity.getResources().getStringArray(R.array.damascus)[now.get(Calendar.DAY_OF_YEAR)].split(",");
        int dst = TimeZone.getTimeZone("Asia/Damascus").inDaylightTime(now.getTime()) ? 1 : 0;
        int[] views = {R.id.fajirTime, R.id.sunriseTime, R.id.duhrTime, R.id.asrTime, R.id.mgrbTime, R.id.ishaTime};
        for (int i = 0; i < 6; i++) {
            LocalTime t = LocalTime.parse((row[i].length() == 4 ? "0" : "") + row[i]).plusHours(dst);
            assertEquals(t.toString(), text(activity, views[i]));
        }
        assertEquals(activity.getString(R.string.hashimiMethod), text(activity, R.id.method));
        assertFalse(activity.findViewById(R.id.togglebutton).isEnabled());
    }
}
