/*
 * Robolectric checks of automatic location. Both the settings switch and a start of MainActivity
 * with the switch already on ask for location (request 102), then background location (103), and
 * register network-provider updates only once both are granted; a denial turns the switch off with
 * a toast. A fix reaching AutoLocationReceiver either makes a nearby saved place the default, adds
 * a new place as default, or changes nothing, and with the switch off it removes the updates
 * instead. Fixes arrive either through ShadowLocationManager.simulateLocation and the registered
 * request, or straight to the receiver through deliver. Notification 1001 carries the change
 * message and 1002 appears in debug mode.
 */
package com.evvara.skyprayers;

import static com.evvara.skyprayers.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;

import androidx.preference.SwitchPreference;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AutoLocationTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    /**
     * athanPlayer is static; one test sets it, so it is cleared after each test.
     */
    @After
    public void tearDown() {
        AlarmManagerBroadcastReceiver.athanPlayer = null;
    }

    /** Home in Riyadh (default, Karachi method, Dhuhr +5) and Office about 10 km north of it. */
    private void saveHomeAndOffice() {
        PrayLocation home = place("Home", 24.7136, 46.6753, "1", true);
        // Only index 1 is changed, giving the far-fix test a non-default adjustment to check is
        // copied. Office lies 0.09 degrees of latitude north, about 10 km (0.09 × 111 km).
        home.adjValue[1] = "5:9";
        save(home, place("Office", 24.8036, 46.6753, "0", false));
    }

    private static Location fix(double lat, double lng) {
        // The network provider is the one the updates are registered on, as the settings test
        // checks.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Sends a fix to AutoLocationReceiver as the fused-location stand-in does. */
    private void deliver(Location location) {
        // The action and extra key are what the receiver reads; SafeParcelableSerializer writes
        // the LocationResult as bytes under the extra key the Play services location API uses for
        // results delivered by intent.
        Intent intent = new Intent(app, AutoLocationReceiver.class).setAction("com.evvara.skyprayers.LOCATION_UPDATE");
        SafeParcelableSerializer.serializeToIntentExtra(LocationResult.create(Collections.singletonList(location)),
                intent, "com.google.android.gms.location.EXTRA_LOCATION_RESULT_BYTES");
        app.sendBroadcast(intent);
        idle();
    }

    private String defaultTitle() {
        // null when no saved place is the default.
        for (PrayLocation p : PrayLocation.loadPrayList(app)) if (p.isDefaultLocation()) return p.title;
        return null;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private MainActivity startMainWithAutoLocation() {
        // With all three permissions already granted, starting MainActivity registers updates
        // without asking.
        shadowOf(app).grantPermissions(FINE, COARSE, BACKGROUND);
        prefs.edit().putBoolean("auto_location", true).commit();
        return start();
    }

    /** Answers the last permission request as Android does, through dispatchActivityResult. */
    private void answer(Activity activity, int result) {
        // The shadow only records a permission request. Replaying it through
        // dispatchActivityResult, with the "@android:requestPermissions:" who string and the
        // framework's names and results extras, reaches the activity's permission callbacks the
        // way the platform does.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Granting in the shadow as well keeps a later permission check in line with the reported
        // result.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(request.requestedPermissions);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        idle();
    }

    private SwitchPreference settingsSwitch(PreferencesActivity activity) {
        idle();
        // The switch's key is the same "auto_location" the tests read from MyPrefsFile, so its
        // state and the stored value can be compared.
        return ((PrefsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.preferences_container)).findPreference("auto_location");
    }

    @Test
    public void settingsSwitchAsksForLocationThenBackgroundThenRegistersDebugReRegistersAndOffRemoves() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        SwitchPreference autoSwitch = settingsSwitch(activity);

        autoSwitch.performClick();
        // Clicking the switch starts the chain with the location request, 102.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);
        // After the first grant only background location (103) is asked for; nothing is registered
        // until it is granted too.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(autoSwitch.isChecked() && prefs.getBoolean("auto_location", false));
        // 300000 ms is a five-minute interval; clicking debug_location re-registers at 60000 ms,
        // one minute.
        assertEquals(300000, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());
        autoSwitch.getPreferenceManager().findPreference("debug_location").performClick();
        assertEquals(60000, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());

        // A second click turns the feature off and removes the registered listener.
        autoSwitch.performClick();
        assertFalse(prefs.getBoolean("auto_location", true));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deniedPermissionTurnsTheSwitchOffWithAMessage() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        SwitchPreference autoSwitch = settingsSwitch(activity);
        autoSwitch.performClick();
        // The switch shows checked while the request is pending; the denial unchecks it and stores
        // false.
        assertTrue(autoSwitch.isChecked());

        answer(activity, PackageManager.PERMISSION_DENIED);
        assertFalse(autoSwitch.isChecked());
        assertFalse(prefs.getBoolean("auto_location", true));
        assertEquals(app.getString(R.string.auto_location_disabled_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startingTheAppWithItOnAsksForLocationThenBackgroundThenRegisters() {
        saveHomeAndOffice();
        prefs.edit().putBoolean("auto_location", true).commit();
        // setup runs the activity through resume; with auto_location already on it asks for 102
        // itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(102, shadowOf(controller.get()).getLastRequestedPermission().requestCode);

        // The permission screen pauses the activity; its answer arrives before onResume.
        controller.pause();
        answer(controller.get(), PackageManager.PERMISSION_GRANTED);
        // Resuming after the first answer is what makes the activity move on to the background
        // request, 103.
        controller.resume();
        idle();
        assertEquals(103, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        controller.pause();
        answer(controller.get(), PackageManager.PERMISSION_GRANTED);
        controller.resume();
        idle();

        assertEquals(1, locations.getLocationUpdateListeners().size());
        assertTrue(prefs.getBoolean("auto_location", false));
        // No toast shows that the denial path was not taken.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aFixNearASecondSavedPlaceMakesItTheDefaultAndTheOpenScreenFollows() {
        saveHomeAndOffice();
        MainActivity activity = startMainWithAutoLocation();
        assertEquals("Home", text(activity, R.id.nav_city_title));

        // From LocationManager through the stand-in's update registration to the receiver.
        locations.simulateLocation(fix(24.8040, 46.6760));
        idle();

        assertEquals("Office", defaultTitle());
        // Switching to a saved place adds none.
        assertEquals(2, PrayLocation.loadPrayList(app).size());
        // The open MainActivity shows the new default without being restarted.
        assertEquals("Office", text(activity, R.id.nav_city_title));
        Notification posted = notification(1001);
        assertEquals(app.getString(R.string.auto_location_notify_msg, "Office"), shadowOf(posted).getContentText().toString());
    }

    @Test
    public void aFixFarAwayAddsAnAutoPlaceAsDefaultWithTheMethodAndAdjustments() {
        saveHomeAndOffice();
        // All prayers enabled, exact alarms allowed and a player set, so the test can see the
        // receiver reschedule alarms and clear a playing athan when the default place changes.
        prefs.edit().putBoolean("auto_location", true)
                .putStringSet("notifications", new HashSet<>(Arrays.asList("1", "2", "3", "4", "5"))).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AlarmManagerBroadcastReceiver.athanPlayer = new MediaPlayer();

        // Makkah lies hundreds of kilometres from both saved places.
        deliver(fix(21.4225, 39.8262));

        ArrayList<PrayLocation> list = PrayLocation.loadPrayList(app);
        assertEquals(3, list.size());
        // The new place is appended after Home and Office, at index 2.
        PrayLocation added = list.get(2);
        assertTrue(added.isDefaultLocation() && added.autoAdded);
        // The title is the fix rounded to two decimals: 21.4225 gives 21.42 and 39.8262 gives
        // 39.83.
        assertEquals("21.42, 39.83", added.title);
        assertEquals("1", added.getPrefValue().toString());
        // The method and every adjustment, including index 1's "5:9", are copied from Home, the
        // default before the fix.
        assertEquals(list.get(0).method, added.method);
        assertArrayEquals(list.get(0).adjValue, added.adjValue);
        // Only one place stays the default.
        assertFalse(list.get(0).isDefaultLocation());
        assertNull(AlarmManagerBroadcastReceiver.athanPlayer);
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(app.getString(R.string.auto_location_notify_msg, "21.42, 39.83"), shadowOf(notification(1001)).getContentText().toString());
    }

    @Test
    public void aFixInTheSameAreaOrBetweenTheRadiiChangesNothing() {
        saveHomeAndOffice();
        prefs.edit().putBoolean("auto_location", true).commit();
        // 0.0064 degrees of latitude (about 0.71 km) and 0.0047 of longitude (about 0.48 km) put
        // this fix about 0.86 km from Home.
        deliver(fix(24.7200, 46.6800));  // under 1 km from Home
        // 0.03 degrees south is about 3.3 km from Home and about 13 km from Office, between the
        // radius for the same area and the one for adding a place, so neither happens.
        deliver(fix(24.6836, 46.6753));  // about 3.3 km south of Home, far from Office
        assertEquals("Home", defaultTitle());
        assertEquals(2, PrayLocation.loadPrayList(app).size());
        // Without a change no 1001 notification is posted.
        assertNull(notification(1001));
    }

    @Test
    public void withTheSwitchOffABroadcastStopsTheUpdates() {
        saveHomeAndOffice();
        startMainWithAutoLocation();
        assertEquals(1, locations.getLocationUpdateListeners().size());
        // The switch is turned off only in the preferences, so the listener is still registered
        // when the fix arrives.
        prefs.edit().putBoolean("auto_location", false).commit();

        locations.simulateLocation(fix(24.8040, 46.6760));
        idle();

        // The receiver, reading auto_location as false, removes the updates instead of acting on
        // the fix.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals("Home", defaultTitle());
    }

    @Test
    public void debugModeUsesHalfAKilometreKeepsTheNewest50LogLinesAndNotifies() {
        saveHomeAndOffice();
        StringBuilder old = new StringBuilder();
        // Sixty old lines, "old 0" at the top through "old 59".
        for (int i = 0; i < 60; i++) old.append("old ").append(i).append('\n');
        prefs.edit().putBoolean("auto_location", true).putBoolean("debug_location", true)
                .putString("location_debug_logs", old.toString()).commit();

        // 0.009 degrees of latitude is about 1 km; under the normal radius this counts as the same
        // area, but debug mode's half kilometre makes it a major change, so a third place is
        // added.
        deliver(fix(24.7226, 46.6753));  // 1 km north of Home

        assertEquals(3, PrayLocation.loadPrayList(app).size());
        String[] lines = prefs.getString("location_debug_logs", "").split("\n");
        // The log is capped at 50 lines: new lines go on top and the old ones follow in order
        // until the cap. Example: with two new lines, "old 0" through "old 47" are kept, so
        // lines[49] is "old 47".
        assertEquals(50, lines.length);
        assertTrue(lines[0], lines[0].contains("Major change detected"));
        int fresh = 0;
        while (!lines[fresh].startsWith("old ")) fresh++;
        assertEquals("old " + (49 - fresh), lines[49]);
        // Debug mode posts its own notification under id 1002.
        assertTrue(notification(1002) != null);
    }
}
