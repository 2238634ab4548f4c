/*
 * Robolectric tests of the settings screen (PreferencesActivity hosting PrefsFragment), backed by
 * the "MyPrefsFile" preferences. They cover opening it from the main menu, the per-place
 * calculation-method lists, athan previews, the location log dialog, and the list of stored
 * alarms. Clicking a preference can swap a sub-screen into preferences_container, so helpers
 * re-read the shown fragment after every idle rather than keeping one reference. Tests read and
 * seed the preferences file directly to check what the screen saved.
 */
package com.evvara.skyprayers;

import static com.evvara.skyprayers.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file the fragment is expected to use; the first test asserts this name.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    /**
     * Set by open() or by the menu test; shown() and click() need it.
     */
    private PreferencesActivity activity;

    @Rule
    public final TestRule zone = keepTimeZone();

    private PrefsFragment open() {
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        idle();
        return shown();
    }

    /**
     * This may be a nested screen after a click, not the fragment first created.
     */
    private PrefsFragment shown() {
        return (PrefsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.preferences_container);
    }

    /**
     * Idling runs the fragment transaction or dialog the click posts before the new fragment is
     * looked up.
     */
    private PrefsFragment click(String key) {
        shown().findPreference(key).performClick();
        idle();
        return shown();
    }

    /**
     * A depth-first search for a TextView whose whole text equals the given string. It returns on
     * the first match and does not check visibility.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void menuSettingsOpensTheScreenWithItsPreferences() {
        MainActivity main = start();
        // The shadow records the intent the menu item starts instead of launching it, so the next
        // line can read it.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the recorded intent, so any extras it carries reach the
        // screen.
        activity = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        idle();
        PrefsFragment fragment = shown();
        assertEquals("MyPrefsFile", fragment.getPreferenceManager().getSharedPreferencesName());
        // A key with no preference makes findPreference return null, and the test fails with an
        // exception.
        for (String key : new String[]{"calc_method", "timeFormat", "abcalc", "notifications", "athanList", "athanDuration",
                "auto_location", "debugging", "debug_location", "location_logs", "location_force", "moon", "email"})
            assertTrue(key, fragment.findPreference(key).isShown());
    }

    @Test
    public void aMethodChosenInTheCalcMethodListIsSavedAndChangesThePlaceTimes() {
        PrayLocation syria = place("Damascus", 33.51, 36.29, "5", false);
        syria.setSyria("damascus");
        // The order fixes the indexes used below: Karachi is 0, Makkah (the default place) is 1,
        // and Damascus is 2.
        save(place("Karachi", 24.86, 67.0, "0", false), place("Makkah", 21.4225, 39.8262, "3", true), syria);
        PrayerScheduler before = new PrayerScheduler(app);
        ArrayList<?> oldTimes = before.getPrayerTimes(0, 0, (PrayLocation) before.locations.get(1));

        open();
        // Seven sounds are listed before any place uses the Ja'fari method.
        assertEquals(7, ((ListPreference) shown().findPreference("athanList")).getEntries().length);
        PrefsFragment methods = click("calc_method");
        // The method screen has one list per saved place, keyed by the place's index.
        assertEquals(3, methods.getPreferenceScreen().getPreferenceCount());
        for (int i = 0; i < 3; i++)
            assertEquals(4 + i, ((ListPreference) methods.findPreference("calc_method_location_" + i)).getEntries().length);

        click("calc_method_location_1");
        tapItem(4); // Ja'fari
        // A new scheduler reloads the places from storage, so this checks what was saved, not
        // state held in memory.
        PrayerScheduler after = new PrayerScheduler(app);
        PrayLocation makkah = (PrayLocation) after.locations.get(1);
        assertEquals("4", makkah.getPrefValue().toString());
        // "fmethod" changes too because Makkah is the default place; Karachi, checked two lines
        // below, keeps "0".
        assertEquals("4", prefs.getString("fmethod", null));
        assertNotEquals(oldTimes, after.getPrayerTimes(0, 0, makkah));
        assertEquals("0", ((PrayLocation) after.locations.get(0)).getPrefValue().toString());
        // The screen shows the calChal message after the change.
        assertTrue(shows(activity.getWindow().getDecorView(), app.getString(R.string.calChal)));

        // Makkah is the default place, so the athan list now offers the Shia sounds too.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(9, ((ListPreference) shown().findPreference("athanList")).getEntries().length);
    }

    @Test
    public void withNoPlaceTheMethodsAskForOneAndTheAlarmListIsEmpty() {
        open();
        // With no place, the method screen has no key and shows the add-first text instead of
        // lists.
        assertNull(click("calc_method").getPreferenceScreen().getKey());
        assertTrue(shows(activity.getWindow().getDecorView(), app.getString(R.string.addfirst)));
        PreferenceGroup alarms = click("debugging").getPreferenceScreen();
        // With no stored alarms, the debugging screen holds a single placeholder row.
        assertEquals(1, alarms.getPreferenceCount());
        assertEquals("No debugging entries yet", alarms.getPreference(0).getTitle());
    }

    @Test
    public void theAthanListPreviewsTheTappedSoundAndSavesItOnOk() {
        // Giving every source a 60-second duration lets the shadow player prepare and report
        // playing for any sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        myPreferenceList athan = open().findPreference("athanList");
        athan.performClick();
        idle();
        tapItem(3);
        MediaPlayer preview = athan.mediaPlayer;
        assertTrue(preview.isPlaying());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("madina", prefs.getString("athanList", null));
        // After OK the preview player is released and the field is cleared.
        assertNull(athan.mediaPlayer);

        // Closing the dialog without OK stops the preview and keeps the saved sound.
        athan.performClick();
        idle();
        tapItem(5);
        preview = athan.mediaPlayer;
        assertTrue(preview.isPlaying());
        dialog().cancel();
        idle();
        // END is the state the shadow player reaches once released, so cancelling also stops the
        // preview.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
        assertEquals("madina", prefs.getString("athanList", null));
    }

    @Test
    public void theLogsDialogCopiesAndClearsTheLog() {
        prefs.edit().putString("location_debug_logs", "fix near Makkah").commit();
        open();
        click("location_logs");
        // The neutral button copies the whole stored log text as the clip's first item.
        press(AlertDialog.BUTTON_NEUTRAL);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("fix near Makkah", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click("location_logs");
        // The negative button removes the key entirely rather than leaving an empty string.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs.contains("location_debug_logs"));
    }

    @Test
    public void theDebuggingScreenListsTheStoredAlarms() {
        // Now is mid-morning there, so no alarm falls due while the screen is read.
        save(morningPlace("0"));
        // Enabling notifications for two prayers and granting both permissions below lets the
        // screen's alarm scheduling run.
        prefs.edit().putStringSet("notifications", new HashSet<>(Arrays.asList("1", "3"))).commit();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        open();
        PreferenceGroup screen = click("debugging").getPreferenceScreen();
        // Read after the screen has opened, so these are the alarms stored while it was shown.
        long[] alarms = new PrayerScheduler(app).getStoredAlarmTimes();
        assertTrue(alarms.length >= 8);
        // The screen has one row per stored alarm, in the same order.
        assertEquals(alarms.length, screen.getPreferenceCount());
        for (int i = 0; i < alarms.length; i++) {
            String title = "N/A";
            // A stored 0 means no alarm and is shown as "N/A".
            if (alarms[i] != 0) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(alarms[i]);
                // Fields are not zero-padded, so 9:05 in the morning appears as "9:5".
                title = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + ", "
                        + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
            }
            assertEquals(title, screen.getPreference(i).getTitle().toString());
        }
    }
}
