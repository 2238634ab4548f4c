/*
 * Checks how MainActivity adds, names, marks as default, deletes and reloads saved places, with
 * Robolectric shadows for permissions, location, alarms and the geocoder. Places arrive either
 * through addFromMap, which fakes MainMap's result, or from the last GPS fix after the permission
 * dialog. Each test then reads back PrayLocation.loadPrayList and the pager, title and placeholder
 * on screen. Dialogs are answered with press right after the step that opens them, and idle lets
 * posted work finish before assertions.
 */
package com.evvara.skyprayers;

import static com.evvara.skyprayers.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /** Answers every reverse-geocoding request with one address in Makkah. */
    @Implements(Geocoder.class)
    public static class MakkahGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            // The listener receives the list synchronously, inside the call, holding a single
            // English-locale address.
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Makkah");
            listener.onGeocode(Collections.singletonList(address));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Presses + and lets the map answer with the given point, as MainMap's "done" does. */
    private static void addFromMap(MainActivity activity, double lat, double lng) {
        // The + button starts MainMap for a result; answering that request with code 1 and
        // lat/long extras mimics MainMap's done button.
        activity.findViewById(R.id.nav_add).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, 1, new Intent().putExtra("lat", lat).putExtra("long", lng));
        idle();
    }

    private static String dialogTitle() {
        // Reads the title of the dialog from TestSupport.dialog, through AppCompat's alert title
        // view.
        return text(dialog().findViewById(androidx.appcompat.R.id.alertTitle));
    }

    @Test
    public void twoPlacesFromTheMapEachGetAPageAndTheFirstStaysDefault() {
        MainActivity activity = start();
        // The method preference is written after start; the second place's stored method of "2"
        // comes from it.
        app.getSharedPreferences("MyPrefsFile", 0).edit().putString("fmethod", "2").commit();

        addFromMap(activity, 21.42251, 39.82617);
        addFromMap(activity, 24.8607, 67.0011);

        ArrayList<PrayLocation> saved = PrayLocation.loadPrayList(app);
        assertEquals(2, saved.size());
        // Without a geocoder result the title is the coordinates rounded to three decimals:
        // 21.42251 becomes 21.423 and 39.82617 becomes 39.826.
        assertEquals("21.423, 39.826", saved.get(0).getTitle());
        assertEquals("24.861, 67.001", saved.get(1).getTitle());
        // Only the first added place becomes the default.
        assertTrue(saved.get(0).isDefaultLocation());
        assertFalse(saved.get(1).isDefaultLocation());
        assertEquals("2", saved.get(1).getPrefValue());
        // The pager shows the newest page, index 1, with one indicator per place, and the title
        // bar follows that page.
        assertEquals(1, activity.pagerFragment.pager.getCurrentItem());
        assertEquals(2, activity.pagerFragment.indicatorLayout.getChildCount());
        assertEquals("24.861, 67.001", text(activity, R.id.nav_city_title));
        assertEquals(View.INVISIBLE, activity.placeholderText.getVisibility());
    }

    @Test
    public void firstRunAsksForLocationThenAddsTheDevicesLastFix() {
        // The place is taken from this London GPS fix, set before start, once permission is
        // granted.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity activity = start();
        // On a first run with no places the location permission dialog opens; its positive button
        // requests permission with request code 1.
        assertEquals(activity.getString(R.string.location_permission_title), dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Granting in the shadow and then calling onRequestPermissionsResult with both results 0
        // (PERMISSION_GRANTED) mirrors the system's reply.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        idle();

        ArrayList<PrayLocation> saved = PrayLocation.loadPrayList(app);
        assertEquals(1, saved.size());
        // -0.1278 rounds to -0.128, keeping its sign in the title.
        assertEquals("51.507, -0.128", saved.get(0).getTitle());
        assertTrue(saved.get(0).isDefaultLocation());
        assertEquals("51.507, -0.128", text(activity, R.id.nav_city_title));
    }

    @Test
    @Config(shadows = MakkahGeocoder.class)
    public void theGeocodersLocalityRenamesTheNewPlace() {
        MainActivity activity = start();
        addFromMap(activity, 21.4225, 39.8262);

        assertEquals("Makkah", PrayLocation.loadPrayList(app).get(0).getTitle());
        assertEquals("Makkah", text(activity, R.id.nav_city_title));
    }

    @Test
    public void aPlaceInSyriaAsksForItsCityTimetable() {
        MainActivity activity = start();
        // Within 20 km of Damascus: Yes sets the Syria method and the city.
        addFromMap(activity, 33.52, 36.31);
        assertEquals(activity.getString(R.string.hashmi), dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        // Once the dialog is answered the placeholder hint is hidden, since a place now exists.
        assertEquals(View.INVISIBLE, activity.placeholderText.getVisibility());
        // Palmyra: far from every city but inside the outline, so the nearest city; No keeps the method.
        addFromMap(activity, 34.56, 38.27);
        press(DialogInterface.BUTTON_NEGATIVE);

        ArrayList<PrayLocation> saved = PrayLocation.loadPrayList(app);
        assertEquals("5", saved.get(0).getPrefValue());
        assertEquals("damascus", saved.get(0).getSyria());
        assertEquals("0", saved.get(1).getPrefValue());
        assertEquals("homs", saved.get(1).getSyria());
        // The Palmyra place, the second one added, is the current page.
        assertEquals(1, activity.pagerFragment.pager.getCurrentItem());
    }

    @Test
    public void deletingTheDefaultPlaceCancelsItsAlarmsAndTheLastLeavesTheHint() {
        // Exact alarms are allowed, notifications are granted and the notifications set enables
        // five entries, so starting with a default place schedules alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences("MyPrefsFile", 0).edit()
                .putStringSet("notifications", new HashSet<>(List.of("1", "2", "3", "4", "5"))).commit();
        save(place("Makkah", 21.4225, 39.8262, "0", true), place("Karachi", 24.8607, 67.0011, "0", false));
        MainActivity activity = start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertFalse(alarms.getScheduledAlarms().isEmpty());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting the default place cancels every scheduled alarm; Karachi, now the only place,
        // is shown as default with the filled gold star.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        ArrayList<PrayLocation> saved = PrayLocation.loadPrayList(app);
        assertEquals(1, saved.size());
        assertEquals("Karachi", saved.get(0).getTitle());
        assertEquals("Karachi", text(activity, R.id.nav_city_title));
        // f0 tags the pager's first child fragment; its star button is checked by the drawable
        // resource it was created from.
        ImageButton star = activity.pagerFragment.getChildFragmentManager().findFragmentByTag("f0")
                .requireView().findViewById(R.id.btn_default_location);
        assertEquals(R.drawable.ic_star_gold_filled, shadowOf(star.getDrawable()).getCreatedFromResId());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting the last place empties the list, puts the visible placeholder inside
        // linearLayout1, and a freshly inflated and prepared menu has delete disabled.
        assertTrue(PrayLocation.loadPrayList(app).isEmpty());
        assertEquals(View.VISIBLE, activity.placeholderText.getVisibility());
        assertEquals(activity.findViewById(R.id.linearLayout1), activity.placeholderText.getParent());
        Menu menu = new RoboMenu(activity);
        activity.getMenuInflater().inflate(R.menu.main, menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_delete).isEnabled());
    }

    @Test
    public void loadingKeepsOneDefaultRenumbersAndMapsAStoredMethodBack() {
        PrayLocation first = place("A", 21.4225, 39.8262, "0", true);
        // A stored position of 5 checks renumbering: loading gives positions 0, 1, 2 in list
        // order.
        first.position = 5;
        PrayLocation second = place("B", 24.8607, 67.0011, "0", true);
        PrayLocation shia = place("C", 35.6892, 51.389, "0", false);
        // A null prefValue with method 0, asrm 0.57 and moonsighting 2 is the stored combination
        // that loading maps back to preference "4".
        shia.prefValue = null;
        shia.method = 0;
        shia.asrm = 0.57;
        shia.moonsighting = 2;
        save(first, second, shia);

        ArrayList<PrayLocation> loaded = PrayLocation.loadPrayList(app);
        // Two places were saved as default; after loading only the first keeps the flag.
        assertTrue(loaded.get(0).isDefaultLocation());
        assertFalse(loaded.get(1).isDefaultLocation());
        for (int i = 0; i < 3; i++) assertEquals(i, loaded.get(i).position);
        assertEquals("4", loaded.get(2).getPrefValue());

        // With no default saved at all, loading makes the first place the default.
        save(place("A", 21.4225, 39.8262, "0", false), place("B", 24.8607, 67.0011, "0", false));
        assertTrue(PrayLocation.loadPrayList(app).get(0).isDefaultLocation());
    }
}
