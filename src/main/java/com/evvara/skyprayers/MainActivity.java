/*
 * Runs the main prayer-timetable screen. It loads the saved prayer locations into prayLocations,
 * and the pager and each DummySectionFragment page read that list back through the host; the list
 * is reloaded on create, restart, resume and new intents. New locations come from the map screen's
 * result or from a device location, and pass through addLocation, which titles them by rounded
 * coordinates, saves them, starts reverse geocoding, checks them against six fixed cities and a
 * polygon, and scrolls to the new page. Menu items, nav buttons, permission replies and the flight
 * switch mostly write to the "MyPrefsFile" prefs and then ask PrayerScheduler to reschedule
 * alarms, update widgets and redraw the timetable.
 */
package com.evvara.skyprayers;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.icu.util.ULocale;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.material.color.DynamicColors;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.ApiCallBuilder;
import unnamed.DeferredRunnable;
import unnamed.DelayedRunnable;
import unnamed.DialogClickHandler;
import unnamed.ExactAlarmChecker;
import unnamed.Features;
import unnamed.LastLocationListener;
import unnamed.LocationClient;
import unnamed.LocationSuccessListener;
import unnamed.LocationToggler;
import unnamed.MainDialogListener;
import unnamed.NavClickListener;
import unnamed.PageSwitchTask;
import unnamed.RefreshReceiver;
import unnamed.StoreListing;
import unnamed.WindowInsetsHelper;

/**
 * The activity owns the only list of locations. Pages never keep their own copy; each reads
 * prayLocations again through loadLocation, so a page refresh picks up the list that onCreate,
 * onRestart, onResume or reloadLocations assigned.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Indexed by digit value, so ARABIC_DIGITS[3] is the Arabic-Indic three; localizeDigits
     * depends on this order.
     */
    public static final char[] ARABIC_DIGITS = {'٠','١','٢','٣','٤','٥','٦','٧','٨','٩'};
    /**
     * Set while a location request is in flight, so getDeviceLocation does not start a second one.
     * It is cleared in onLocationFound and whenever a SecurityException is caught.
     */
    public boolean locating;
    /**
     * Set by a granted coarse-location check in onCreate or by a granted reply to request code 1.
     * getDeviceLocation does nothing while it is false.
     */
    public boolean locationPermitted;
    /**
     * Holds the key of the city last matched in addLocation, such as "damascus". A local variable
     * of the same name shadows it there until a match is copied in.
     */
    public String syriaCity = null;
    public LocationClient locationClient;
    public PagerFragment pagerFragment;
    public ArrayList<PrayLocation> prayLocations;
    /**
     * Position of the default location in prayLocations, or -1 when no entry is marked default.
     * addLocation sets it to 0 for the first location.
     */
    public int currentIndex;
    public LinearLayout timetableContainer;
    /**
     * Built in code rather than inflated, with id R.id.date. onStart and addLocation add it to
     * timetableContainer or remove it, and use its visibility to tell whether it is currently
     * shown.
     */
    public TextView placeholderText;
    public TextView flyingLabel;
    public TextView titleView;
    public MaterialSwitch flightSwitch;
    // Receiver for the REFRESH_UI broadcast
    public RefreshReceiver refreshReceiver;
    /**
     * Mirrors the adjusted badge's visibility and is written only by updateAdjustedBadge.
     */
    public boolean hasAdjustments = false;
    /**
     * True only on the first launch. The first openMapForLocation call sends it to the map and
     * then clears it.
     */
    public boolean firstRun = false;
    /**
     * Set on first launch. showDeferredHint clears it, so the delayed hint runs at most once per
     * activity instance.
     */
    public boolean pendingHint = false;

    public static String placeNameFrom(List<Address> addresses, String fallback) {
        if (addresses == null || addresses.isEmpty()) return fallback;
        Address a = addresses.get(0);
        String[] candidates = {
                a.getLocality(),
                a.getSubAdminArea(),
                a.getSubLocality(),
                a.getAdminArea(),
                a.getCountryName(),
        };
        for (String c : candidates) {
            if (c != null && !c.trim().isEmpty()) return c.trim();
        }
        // getMaxAddressLineIndex is -1 when the address has no lines, so getAddressLine(0) is only
        // called when a line exists.
        String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
        if (line != null) {
            // split returns at least one element here, so parts[0] is either the text before the
            // first comma or the whole line.
            String[] parts = line.split(",");
            if (parts.length > 0) {
                String first = parts[0].trim();
                return first.isEmpty() ? fallback : first;
            }
        }
        return fallback;
    }

    /**
     * Static variant that asks the activity's locationClient for the last known location; that
     * client must already be set. The success listener is bound to the activity, so Play services
     * drops it once the activity stops.
     */
    public static void requestLocation(final MainActivity activity) {
        try {
            final Task<Location> locationTask;
            LastLocationRequest request = new LastLocationRequest.Builder().build();
            locationTask = activity.locationClient.getLastLocation(request);
            locationTask.addOnSuccessListener(activity, new LastLocationListener(activity));
        } catch (SecurityException ex) {
            activity.locating = false;
            Log.e("Exception: %s", ex.getMessage());
        }
    }

    /**
     * Returns the pager's current item, or 0 while the pager fragment or its pager is missing.
     * Callers must still check the result against prayLocations' size.
     */
    public final int getCurrentPageIndex() {
        if (pagerFragment == null) {
            pagerFragment = (PagerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.top_page);
        }
        if (pagerFragment != null && pagerFragment.pager != null) {
            return pagerFragment.pager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Starts a one-off location request only when permission is granted, no location is saved yet
     * and no request is already running. The result reaches onLocationFound through
     * LocationSuccessListener. The client is created lazily, so a client built in onCreate's
     * empty-list path is reused.
     */
    public final void getDeviceLocation() {
        System.out.println("getDeviceLocation debug");
        try {
            if (!locationPermitted) {
                System.out.println("getDeviceLocation permission is not granted");
                return;
            }
            // Parsed as (locations exist) || locating: either saved locations or a pending request
            // blocks a new request.
            if (prayLocations != null && !prayLocations.isEmpty() || locating) {
                return;
            }
            // Set before the request is issued, so a second call that arrives before the result
            // comes back is ignored.
            locating = true;
            if (locationClient == null) {
                locationClient = new LocationClient(this, this, LocationServices.API,
                        Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
            }

            System.out.println("getDeviceLocation permission is granted");
            // The read is described by the last-location feature set and a fixed method key, then
            // issued through doRead. It yields a Location task.
            ApiCallBuilder callBuilder = ApiCallBuilder.builder();
            callBuilder.features = Features.LAST_LOCATION_FEATURES;
            callBuilder.methodKey = 2414;
            Task<Location> locationTask = locationClient.doRead(0, callBuilder.build());
            locationTask.addOnSuccessListener(this, new LocationSuccessListener(22, this));
        } catch (SecurityException ex) {
            locating = false;
            Log.e("Exception: %s", ex.getMessage());
        }
    }

    /**
     * A location counts as the special region when its pref value is "5". A null list or an
     * out-of-range index gives false rather than throwing.
     */
    public final boolean isSyriaLocation(int index) {
        return prayLocations != null
                && index >= 0
                && index < prayLocations.size()
                && "5".equals(prayLocations.get(index).getPrefValue());
    }

    /**
     * The first locale of the current configuration. Date formatting, geocoding and digit
     * localization all use it.
     */
    public final Locale getAppLocale() {
        return getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Rewrites every decimal digit in its Arabic-Indic form, but only when the app locale's
     * language is "ar"; otherwise the text comes back unchanged. Character.digit also reads
     * Arabic-Indic digits, which map back to themselves, so a second pass changes nothing. Under
     * Arabic, "05:30" becomes "٠٥:٣٠".
     */
    public final String localizeDigits(String value) {
        if (value == null) {
            return null;
        }
        Locale locale = getAppLocale();
        if (locale == null || !"ar".equals(locale.getLanguage())) {
            return value;
        }

        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char current = value.charAt(i);
            int digit = Character.digit(current, 10);
            if (digit >= 0) {
                builder.append(ARABIC_DIGITS[digit]);
            } else {
                builder.append(current);
            }
        }
        return builder.toString();
    }

    /**
     * Reformats a computed time string for the app locale. A trailing "*" marks an adjusted time;
     * it is removed before parsing and appended again afterwards. Format 0 uses the pattern
     * "HH:mm" and any other value uses "hh:mm a". With format 1, "5:07 AM*" is parsed as "5:07
     * AM", formatted again in the app locale, has its digits localized, and gets its star back.
     */
    public final String formatTime(int timeFormat, String rawTime) {
        // Both null and the "-----" placeholder pass through untouched.
        if (rawTime == null || rawTime.equals("-----")) {
            return rawTime;
        }

        boolean starred = rawTime.endsWith("*");
        String parsableTime = starred ? rawTime.substring(0, rawTime.length() - 1) : rawTime;

        String inputPattern = (timeFormat == 0) ? "HH:mm" : "hh:mm a";
        // The input is parsed with Locale.ENGLISH, so its AM/PM markers must be English whatever
        // the device language. The output formatter below uses the app locale instead.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        try {
            Date parsedTime = inputFormat.parse(parsableTime);
            if (parsedTime != null) {
                SimpleDateFormat outputFormat = new SimpleDateFormat(inputPattern, getAppLocale());
                String formatted = outputFormat.format(parsedTime);
                formatted = localizeDigits(formatted);
                return starred ? (formatted + "*") : formatted;
            }
        } catch (Exception ignored) {
        }
        // Text the pattern cannot parse, or a null parse result, still has its digits localized
        // and keeps its star.
        return starred ? (localizeDigits(parsableTime) + "*") : localizeDigits(parsableTime);
    }

    /**
     * Make the currently-viewed location the default; persist it and refresh.
     */
    public final void saveDefaultLocation() {
        pagerFragment = (PagerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.top_page);
        // With no pager there is no current page to promote, so nothing is saved.
        if (pagerFragment == null || pagerFragment.pager == null) return;
        int idx = pagerFragment.pager.getCurrentItem();
        if (prayLocations == null || idx < 0 || idx >= prayLocations.size()) return;

        // Every location's flag is cleared before the chosen one is set, which keeps at most one
        // default in the saved list.
        currentIndex = idx;
        for (PrayLocation l : prayLocations) {
            l.setDefaultLocation(false);
        }
        prayLocations.get(idx).setDefaultLocation(true);
        // The list is saved before anything is refreshed, so code that reloads it from storage
        // sees the new default.
        PrayLocation.SavePrayList(this, prayLocations);

        pagerFragment.pagerAdapter.refresh();

        // Refresh visible page content
        Fragment pagerChild = pagerFragment.getChildFragmentManager().findFragmentByTag("f" + idx);
        // The visible page fragment is found by the tag "f" plus its position. refreshView then
        // redraws its star icon and times without waiting for the adapter.
        if (pagerChild instanceof DummySectionFragment) ((DummySectionFragment) pagerChild).refreshView();

        // Widgets are refreshed last, once the new default has been saved.
        new PrayerScheduler(this).updateWidgets();
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Map helpers
    // ──────────────────────────────────────────────────────────────────────────

    public final void openMapForLocation(int index, boolean showCompassIntro) {
        // Starts the map screen with request code 1, the code onActivityResult checks. When
        // locations exist, the map gets the coordinates of the entry at index, which must be in
        // range. When there are none, it gets "empty" set to true.
        Intent intent = new Intent(this, MainMap.class);
        if (!prayLocations.isEmpty()) {
            intent.putExtra("empty", false);
            intent.putExtra("lat", prayLocations.get(index).getLatitude());
            intent.putExtra("long", prayLocations.get(index).getLongitude());
        } else {
            intent.putExtra("empty", true);
        }
        intent.putExtra("first", firstRun);
        intent.putExtra("compass", showCompassIntro);
        // Cleared after sending, so only the first map opened by this instance is told it is the
        // first run.
        firstRun = false;
        startActivityForResult(intent, 1);
    }

    /**
     * Refreshes the adapter and page indicator, then redraws the page fragment currently shown.
     * This lets a changed pref, such as flight mode, appear at once.
     */
    public final void refreshTimetable() {
        if (pagerFragment == null) {
            pagerFragment = (PagerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.top_page);
        }
        if (pagerFragment == null || pagerFragment.pager == null) return;
        if (pagerFragment.pagerAdapter != null) {
            pagerFragment.pagerAdapter.refresh();
        }
        pagerFragment.syncIndicator();

        int idx = pagerFragment.pager.getCurrentItem();
        Fragment fragment = pagerFragment.getChildFragmentManager().findFragmentByTag("f" + idx);
        if (fragment instanceof DummySectionFragment) {
            ((DummySectionFragment) fragment).refreshView();
        }
    }

    /**
     * Reloads the list from storage and selects the default page again. Nothing happens while the
     * activity is finishing or destroyed. currentIndex can be -1 when no entry is marked default.
     */
    public final void reloadLocations() {
        if (isFinishing() || isDestroyed()) return;
        prayLocations = PrayLocation.loadPrayList(this);
        findDefaultIndex();
        if (pagerFragment == null) {
            pagerFragment = (PagerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.top_page);
        }
        if (pagerFragment != null && pagerFragment.pagerAdapter != null) {
            pagerFragment.pagerAdapter.refresh();
            pagerFragment.selectPage(currentIndex, true);
            updateAdjustedBadge(currentIndex);
        }
    }

    /**
     * Returns true only when it has shown the notification-permission dialog; onCreate and the
     * permission handler call showDeferredHint only on false. It returns false at once when no
     * prayers are chosen for notifications. When exact alarms are not allowed, it opens the alarm
     * settings, shows a message and also returns false.
     */
    public final boolean ensureNotificationPermission() {
        // The enabled-prayer set is read first from "MyPrefsFile". Only when that key is absent
        // does it fall back to the default prefs file.
        SharedPreferences appPrefs = getSharedPreferences("MyPrefsFile", 0);
        Set<String> enabledSet = appPrefs.getStringSet("notifications", null);
        if (enabledSet == null) {
            enabledSet = PreferenceManager.getDefaultSharedPreferences(this)
                    .getStringSet("notifications", null);
        }
        if (enabledSet == null || enabledSet.isEmpty()) {
            return false;
        }

        if (!ExactAlarmChecker.canScheduleExactAlarms(this)) {
            ExactAlarmChecker.openAlarmSettings(this);
            ExactAlarmChecker.showMessage(this, R.string.prayer_notifications_disabled_alarm);
            return false;
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Earlier versions
        // skip the dialog and fall through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.notification_permission_title);
            dialogBuilder.setMessage(R.string.notification_permission_desc);
            // The OK and Cancel buttons pass codes 6 and 5 to MainDialogListener.
            dialogBuilder.setPositiveButton(R.string.ok, new MainDialogListener(this, 6));
            dialogBuilder.setNegativeButton(R.string.cancel, new MainDialogListener(this, 5));
            dialogBuilder.show();
            return true;
        }

        return false;
    }

    /**
     * Shows the location's title, or the app name for an out-of-range index such as -1, on
     * titleView if it exists and otherwise as the window title. For a location with pref value
     * "5", the flight switch and its label are disabled, dimmed to 45% opacity and shown off.
     * Other locations show the saved "onFlight" value.
     */
    public final void updateTitle(int index) {
        String cityName = getString(R.string.app_name);
        if (prayLocations != null && index >= 0 && index < prayLocations.size()) {
            cityName = prayLocations.get(index).getTitle();
        }
        if (titleView != null) {
            titleView.setText(cityName);
        } else {
            setTitle(cityName);
        }

        if (flightSwitch == null) flightSwitch = findViewById(R.id.togglebutton);
        if (flyingLabel == null) flyingLabel = findViewById(R.id.flying);
        // The rest of the method only deals with the switch, so it returns when the switch is not
        // in the layout.
        if (flightSwitch == null) return;

        boolean syriaLocation = isSyriaLocation(index);
        flightSwitch.setEnabled(!syriaLocation);
        flightSwitch.setAlpha(syriaLocation ? 0.45f : 1.0f);
        if (flyingLabel != null) {
            flyingLabel.setEnabled(!syriaLocation);
            flyingLabel.setAlpha(syriaLocation ? 0.45f : 1.0f);
        }
        if (syriaLocation) {
            flightSwitch.setChecked(false);
        } else {
            SharedPreferences sp = getSharedPreferences("MyPrefsFile", 0);
            flightSwitch.setChecked(sp.getBoolean("onFlight", false));
        }
    }

    /**
     * Posts DelayedRunnable with code 1, to run five seconds later. The flag is cleared first, so
     * a second call in the same instance does nothing.
     */
    public final void showDeferredHint() {
        if (!pendingHint) return;
        pendingHint = false;
        new Handler().postDelayed(new DelayedRunnable(this, 1), 5000);
    }

    /**
     * Shows the "adjusted" badge when any adjustment string differs from "0:9", the value the code
     * treats as unadjusted. A missing hour part counts as "0" and a missing minute part as "9", so
     * "0" alone is unadjusted while "0:15" or "1:9" is adjusted. Null entries are skipped, and the
     * comparison is on the raw text. INVISIBLE keeps the badge's space in the layout.
     */
    public final void updateAdjustedBadge(int index) {
        TextView adjBadge = findViewById(R.id.adjusted);
        if (prayLocations != null && index >= 0 && index < prayLocations.size()) {
            String[] adjs = prayLocations.get(index).adjValue;
            boolean hasAdj = false;
            if (adjs != null) {
                for (String a : adjs) {
                    if (a == null) continue;
                    String[] p = a.split(":");
                    String h = p.length > 0 ? p[0] : "0";
                    String m = p.length > 1 ? p[1] : "9";
                    if (!h.equals("0") || !m.equals("9")) { hasAdj = true; break; }
                }
            }
            hasAdjustments = hasAdj;
            if (adjBadge != null) adjBadge.setVisibility(hasAdj ? View.VISIBLE : View.INVISIBLE);
        } else {
            hasAdjustments = false;
            if (adjBadge != null) adjBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Scans for the first entry marked default. currentIndex stays -1 when the list is null or no
     * entry is marked.
     */
    public final void findDefaultIndex() {
        currentIndex = -1;
        if (prayLocations == null) return;
        for (int i = 0; i < prayLocations.size(); i++) {
            if (prayLocations.get(i).isDefaultLocation()) { currentIndex = i; break; }
        }
    }

    /**
     * Renames the first entry that has oldTitle and is either the same object as targetLocation or
     * within 0.000001 degrees of it in both latitude and longitude. Only that entry changes. The
     * list is then saved, the pager and indicator refreshed and widgets updated before the method
     * returns. If nothing matches, nothing changes. oldTitle must be non-null.
     */
    public final void renameLocation(PrayLocation targetLocation, String oldTitle, String newTitle) {
        if (isFinishing() || isDestroyed() || prayLocations == null) return;
        for (int i = 0; i < prayLocations.size(); i++) {
            PrayLocation loc = prayLocations.get(i);
            if (loc == null) continue;
            boolean sameObject = loc == targetLocation;
            boolean sameCoords = Math.abs(loc.getLatitude() - targetLocation.getLatitude()) < 0.000001
                    && Math.abs(loc.getLongitude() - targetLocation.getLongitude()) < 0.000001;
            if ((sameObject || sameCoords) && oldTitle.equals(loc.getTitle())) {
                loc.setTitle(newTitle);
                PrayLocation.SavePrayList(this, prayLocations);

                pagerFragment = (PagerFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.top_page);
                if (pagerFragment != null && pagerFragment.pagerAdapter != null) {
                    pagerFragment.pagerAdapter.refresh();
                }
                if (pagerFragment != null) {
                    pagerFragment.syncIndicator();
                }
                new PrayerScheduler(this).updateWidgets();
                return;
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Activity lifecycle
    // ──────────────────────────────────────────────────────────────────────────

    public void cancelRepeatingTimer(View view) {
        // Cancels the alarms scheduled by PrayerScheduler. The View parameter gives the method the
        // shape of a layout click handler.
        new PrayerScheduler(this).cancelAlarms();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only result code 1 for request 1, the map. A returned "lat" extra, read together
        // with "long", becomes a new location through addLocation.
        if (resultCode == 1 && requestCode == 1) {
            if (data != null && data.hasExtra("lat")) {
                System.out.println("the map returned " + data.getExtras().getDouble("lat")
                        + " and" + data.getExtras().getDouble("long"));
                addLocation(data.getExtras().getDouble("lat"), data.getExtras().getDouble("long"));
            }
            System.out.println("no page was returned");
        }
        // Schedule a delayed follow-up when this is the only saved location
        if (prayLocations.size() == 1) {
            new Handler().postDelayed(new DelayedRunnable(this, 0), 5000);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        System.out.println("onCreate");
        // The theme and edge-to-edge drawing must be applied before super.onCreate, or the window
        // is created with the old theme.
        DynamicColors.applyToActivityIfAvailable(this);

        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);

        // On the first launch only: turns flight mode off, sets method "0", clears the "firstrun"
        // flag, and sets pendingHint and firstRun for the later hint and map call.
        SharedPreferences appPrefs = getSharedPreferences("MyPrefsFile", 0);
        if (appPrefs.getBoolean("firstrun", true)) {
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", 0).edit();
            editor.putBoolean("onFlight", false);
            editor.putString("fmethod", "0");
            editor.apply();
            pendingHint = true;
            getSharedPreferences("MyPrefsFile", 0)
                    .edit()
                    .putBoolean("firstrun", false)
                    .apply();
            firstRun = true;
        }

        prayLocations = PrayLocation.loadPrayList(this);
        if (prayLocations == null) {
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", 0).edit();
            editor.putBoolean("onFlight", false);
            editor.putString("fmethod", "0");
            editor.apply();
        }

        // Any entry loaded without adjustments gets five "0:9" values, one per adjustable prayer,
        // so page code can index 0 to 4.
        for (PrayLocation loc : prayLocations) {
            if (loc.adjValue == null) {
                loc.adjValue = new String[]{"0:9", "0:9", "0:9", "0:9", "0:9"};
            }
        }

        // With saved locations, currentIndex becomes the first default entry, or -1. With none, a
        // location client is created and coarse-location permission is checked. If permission is
        // missing, a dialog appears whose buttons pass codes 4 and 3.
        if (!prayLocations.isEmpty()) {
            int defaultIdx = -1;
            for (int i = 0; i < prayLocations.size(); i++) {
                if (prayLocations.get(i).isDefaultLocation()) { defaultIdx = i; break; }
            }
            currentIndex = defaultIdx;
        } else {
            locationClient = new LocationClient(this, this, LocationServices.API,
                    Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
            int permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                locationPermitted = true;
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.location_permission_title);
                dialogBuilder.setMessage(R.string.location_permission_desc);
                dialogBuilder.setPositiveButton(R.string.ok, new MainDialogListener(this, 4));
                dialogBuilder.setNegativeButton(R.string.cancel, new MainDialogListener(this, 3));
                dialogBuilder.show();
            }
        }

        // The layout has to be set before any of the findViewById calls below.
        setContentView(R.layout.activity_main);

        View mainLayout = findViewById(R.id.linearLayout1);
        WindowInsetsHelper.applyInsets(mainLayout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        titleView = findViewById(R.id.nav_city_title);
        // The title's text size shrinks from 18sp toward 12sp, in 1sp steps, until the city name
        // fits.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleView, 12, 18, 1, TypedValue.COMPLEX_UNIT_SP);
        updateTitle(currentIndex);
        // A long press on the city title is handled by LocationEditClickListener.
        titleView.setOnLongClickListener(new LocationEditClickListener(this));

        ImageButton navHelpBtn = findViewById(R.id.nav_help);
        ImageButton navShareBtn = findViewById(R.id.nav_share);
        ImageButton navAddBtn = findViewById(R.id.nav_add);
        ImageButton navCompassBtn = findViewById(R.id.nav_compass);
        ImageButton navMoreBtn = findViewById(R.id.nav_more);

        // Each nav button gets a NavClickListener with its own code, 0 to 4. Buttons missing from
        // the layout are skipped.
        if (navHelpBtn != null) navHelpBtn.setOnClickListener(new NavClickListener(this, 0));
        if (navShareBtn != null) navShareBtn.setOnClickListener(new NavClickListener(this, 1));
        if (navAddBtn != null) navAddBtn.setOnClickListener(new NavClickListener(this, 2));
        if (navCompassBtn != null) navCompassBtn.setOnClickListener(new NavClickListener(this, 3));
        if (navMoreBtn != null) navMoreBtn.setOnClickListener(new NavClickListener(this, 4));

        getSharedPreferences("MyPrefsFile", 0);

        new AlarmManagerBroadcastReceiver();

        // This is the same view that received insets above. placeholderText is added to it when
        // there are no locations.
        timetableContainer = findViewById(R.id.linearLayout1);
        placeholderText = new TextView(this);
        placeholderText.setId(R.id.date);
        placeholderText.setText(R.string.pressplus);
        placeholderText.setTextSize(20.0f);
        placeholderText.setPadding(10, 0, 10, 10);
        placeholderText.setVisibility(View.INVISIBLE);

        // Rate-prompt state lives in its own "apprater" file until "dontshowagain" is set. Each
        // launch adds one to launch_count and records the first-launch time once. The dialog
        // appears when the count is at least 4 and 259200000 ms, 3 × 86,400,000 or three days,
        // have passed since the first launch. On a fourth launch two days in, it stays hidden.
        final SharedPreferences prefs = getSharedPreferences("apprater", 0);
        if (!prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            long launchCount = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launchCount);
            Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (dateFirstLaunch == 0) {
                dateFirstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", dateFirstLaunch);
            }

            if (launchCount >= 4 && System.currentTimeMillis() >= dateFirstLaunch + (259200000L)) {
                AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
                rateDialog.setTitle(getString(R.string.Rate) + " Sky Prayers");
                rateDialog.setMessage(getString(R.string.rate1) + " Sky Prayers " + getString(R.string.rate2));
                rateDialog.setPositiveButton("Rate Sky Prayers", new MainDialogListener(this, 0));
                rateDialog.setNeutralButton(R.string.remind, new NoOpClickListener());
                // The "no thanks" handler gets the same editor that is committed below.
                rateDialog.setNegativeButton(R.string.nothanks, new DialogClickHandler(0, editor));
                rateDialog.show();
            }
            // commit writes the counters synchronously, whether or not the dialog was shown.
            editor.commit();
        }

        new PrayerScheduler(this).updateWidgets();

        // With locations, the notification check runs and the hint is scheduled unless the
        // permission dialog was shown. With none and permission already granted, a device location
        // is requested and the hint is scheduled.
        if (!prayLocations.isEmpty()) {
            if (!ensureNotificationPermission()) showDeferredHint();
        } else if (locationPermitted) {
            getDeviceLocation();
            showDeferredHint();
        }

        refreshReceiver = new RefreshReceiver(1, this);
        IntentFilter filter = new IntentFilter("com.evvara.skyprayers.REFRESH_UI");
        // The receiver is registered as not exported. It must be unregistered in
        // onDestroy.
        ContextCompat.registerReceiver(this, refreshReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        SharedPreferences sp = getSharedPreferences("MyPrefsFile", 0);
        Log.d("MainActivity", "setupAutoLocation called, auto_location feature: " + sp.getBoolean("auto_location", false));
        // While the "auto_location" pref is on, LocationToggler is enabled at every creation.
        if (sp.getBoolean("auto_location", false)) {
            LocationToggler.enable(this, false);
        }

        // Opening the screen clears this app's notifications with ids 0 and 1001.
        cancelNotifications();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Apply white tint to all menu items
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this icon its own drawable state, so the white tint does not spread
                // to other uses of the same resource.
                icon = icon.mutate();
                icon.setTint(Color.WHITE);
                menu.getItem(i).setIcon(icon);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // Matches the registration at the end of onCreate. The null check covers an onCreate that
        // ended before registering.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that
        // launched the activity.
        setIntent(intent);
        cancelNotifications();
        reloadLocations();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        pagerFragment = (PagerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.top_page);
        // Every action below reads the pager's current item, so none runs before the pager exists.
        // Returning false leaves the item unhandled.
        if (pagerFragment == null || pagerFragment.pager == null) return false;
        int idx = pagerFragment.pager.getCurrentItem();

        int id = item.getItemId();
        if (id == R.id.action_new) {
            openMapForLocation(idx, false);
            return true;
        } else if (id == R.id.action_compass) {
            openMapForLocation(idx, true);
            return true;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, PreferencesActivity.class));
            return true;
        } else if (id == R.id.action_delete) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.deleteloc);
            alert.setMessage(R.string.suredel);
            // Deletion waits for confirmation; the Yes button passes code 1 to MainDialogListener.
            alert.setPositiveButton(R.string.yes, new MainDialogListener(this, 1));
            alert.setNegativeButton(R.string.no, new NoOpClickListener());
            alert.show();
            return true;
        } else if (id == R.id.action_notification) {
            // The dialog is given the pager fragment as well as the activity.
            new ChoicesDialog(pagerFragment, this).show(getSupportFragmentManager(), "tag");
            return true;
        } else if (id == R.id.test_settings) {
            LatLng latLng = new LatLng(24.5, 44.4);
            ArrayList<PrayLocation> prayList = PrayLocation.loadPrayList(this);
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent testIntent = new Intent(this, AlarmManagerBroadcastReceiver.class);
            testIntent.putExtra("test alarm", "test alarm alarm");
            PendingIntent testAlarm = PendingIntent.getBroadcast(this, 3, testIntent, PendingIntent.FLAG_IMMUTABLE);
            long triggerAtMillis = System.currentTimeMillis() + 5000L;
            try {
                // Sets an exact alarm, allowed while idle, five seconds ahead when exact alarms
                // are permitted, and an inexact set otherwise. A SecurityException from the exact
                // call also falls back to set. Request code 3 with FLAG_IMMUTABLE identifies this
                // PendingIntent.
                if (ExactAlarmChecker.canScheduleExactAlarms(this)) {
                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, testAlarm);
                } else {
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, testAlarm);
                }
            } catch (SecurityException ignored) {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, testAlarm);
            }
            return true;
        } else if (id == R.id.help_text) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.instruction);
            alert.setMessage(R.string.helptext);
            alert.setPositiveButton(R.string.close, new NoOpClickListener());
            alert.setNeutralButton(null, null);
            alert.show();
            return true;
        } else if (id == R.id.help_image) {
            startActivity(new Intent(this, ImageDialog.class).putExtra("group", 1));
            return true;
        } else if (id == R.id.rate_me) {
            StoreListing.open(this);
            return true;
        } else if (id == R.id.share_image) {
            // Sharing needs at least one location; otherwise a snackbar asks the user to add one
            // first.
            if (prayLocations.isEmpty()) {
                Snackbar.make(findViewById(android.R.id.content), R.string.addfirst, Snackbar.LENGTH_LONG).show();
                return true;
            }
            View screen = getWindow().getDecorView();
            // A decor view that has not been laid out has zero size, and createBitmap rejects zero
            // dimensions.
            if (screen == null || screen.getWidth() <= 0 || screen.getHeight() <= 0) {
                Snackbar.make(findViewById(android.R.id.content), R.string.screenshot_share_failed, Snackbar.LENGTH_SHORT).show();
                return true;
            }

            try {
                // Screenshots go under "shared_images" in the app cache, and the same file name is
                // overwritten each time. getUriForFile throws IllegalArgumentException unless the
                // provider's paths cover this folder; the catch below turns that into the failure
                // snackbar.
                File dir = new File(getCacheDir(), "shared_images");
                if (!dir.exists() && !dir.mkdirs()) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.screenshot_share_failed, Snackbar.LENGTH_SHORT).show();
                    return true;
                }

                File file = new File(dir, "screenshot.png");
                // The whole decor view is drawn at its current size into an ARGB_8888 bitmap.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                screen.draw(canvas);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
                // The pixel memory is released once the PNG has been written.
                bitmap.recycle();

                // The content URI's authority is the package name plus ".fileprovider", which must
                // match the provider declared for the app.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                int pageIndex = getCurrentPageIndex();

                // The caption uses the title of the page being viewed. If that index is out of
                // range, no share sheet opens.
                if (prayLocations != null && pageIndex >= 0 && pageIndex < prayLocations.size()) {
                    String cityName = prayLocations.get(pageIndex).getTitle();
                    String shareText = getString(R.string.prayin) + " " + cityName + getString(R.string.bysp);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Prayer Times in " + cityName);
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // The ClipData, plus the read-grant flag on both the intent and the chooser,
                    // lets the receiving app open the content URI.
                    intent.setClipData(ClipData.newUri(getContentResolver(), "screenshot", uri));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        Intent chooser = Intent.createChooser(intent, getString(R.string.shareim));
                        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        Snackbar.make(findViewById(android.R.id.content), R.string.screenshot_no_share_app, Snackbar.LENGTH_SHORT).show();
                    }
                }
            } catch (IOException | IllegalArgumentException | SecurityException ex) {
                // File, provider and permission errors all end in the same failure snackbar.
                Log.e("MainActivity", "Couldn't share screenshot", ex);
                Snackbar.make(findViewById(android.R.id.content), R.string.screenshot_share_failed, Snackbar.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.share_text) {
            if (prayLocations.isEmpty()) {
                Snackbar.make(findViewById(android.R.id.content), R.string.addfirst, Snackbar.LENGTH_LONG).show();
                return true;
            }
            pagerFragment = (PagerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.top_page);
            if (pagerFragment == null || pagerFragment.pager == null) return true;
            int idx2 = pagerFragment.pager.getCurrentItem();
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.setType("text/plain");
            // The text is built from the views in the current layout: the method, the date and six
            // title/time pairs, each line ending in CRLF. findViewById returns the first matching
            // view in the hierarchy.
            String shareString = getString(R.string.prayin) + " " + prayLocations.get(idx2).getTitle() + "\r\n"
                    + getString(R.string.calc_meth_) + ((TextView) findViewById(R.id.method)).getText() + "\r\n"
                    + getString(R.string.date_) + ((TextView) findViewById(R.id.date)).getText() + "\r\n"
                    + ((TextView) findViewById(R.id.fajirTitle)).getText() + ": " + ((TextView) findViewById(R.id.fajirTime)).getText() + "\r\n"
                    + ((TextView) findViewById(R.id.sunriseTitle)).getText() + ": " + ((TextView) findViewById(R.id.sunriseTime)).getText() + "\r\n"
                    + ((TextView) findViewById(R.id.dhuhrTitle)).getText() + ": " + ((TextView) findViewById(R.id.duhrTime)).getText() + "\r\n"
                    + ((TextView) findViewById(R.id.asrTitle)).getText() + ": " + ((TextView) findViewById(R.id.asrTime)).getText() + "\r\n"
                    + ((TextView) findViewById(R.id.mgrbTitle)).getText() + ": " + ((TextView) findViewById(R.id.mgrbTime)).getText() + "\r\n"
                    + ((TextView) findViewById(R.id.ishaTitle)).getText() + ": " + ((TextView) findViewById(R.id.ishaTime)).getText() + "\r\n"
                    + getString(R.string.trc);
            textIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.prayin) + prayLocations.get(idx2).getTitle());
            textIntent.putExtra(Intent.EXTRA_TEXT, shareString);
            startActivity(Intent.createChooser(textIntent, getString(R.string.sharevia)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Delete and notification settings are enabled only when at least one location exists.
        if (prayLocations.isEmpty()) {
            menu.findItem(R.id.action_delete).setEnabled(false);
            menu.findItem(R.id.action_notification).setEnabled(false);
        } else {
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_notification).setEnabled(true);
        }
        // The test-alarm item is removed every time the menu is prepared.
        menu.removeItem(R.id.test_settings);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Request code 1 is the location permission. A grant sets locationPermitted,
                // requests a device location and, if the pref is on, enables auto location. A
                // refusal turns auto location off when it was on. In both cases the notification
                // check follows, with the hint only when no dialog was shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.permission_granted, Snackbar.LENGTH_SHORT).show();
                    locationPermitted = true;
                    getDeviceLocation();
                    SharedPreferences sp = getSharedPreferences("MyPrefsFile", 0);
                    if (sp.getBoolean("auto_location", false)) {
                        LocationToggler.enable(this, false);
                    }
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.permission_denied, Snackbar.LENGTH_SHORT).show();
                    SharedPreferences sp = getSharedPreferences("MyPrefsFile", 0);
                    if (sp.getBoolean("auto_location", false)) {
                        ExactAlarmChecker.disableAutoLocation(this);
                        ExactAlarmChecker.showMessage(this, R.string.auto_location_disabled_permission);
                    }
                }
                if (!ensureNotificationPermission()) showDeferredHint();
                break;
            case 101:
                // Even a granted reply schedules alarms only when exact alarms are allowed;
                // otherwise the alarm settings open with a message. A refusal also opens the alarm
                // settings, with a different message. The hint is scheduled in every branch.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!ExactAlarmChecker.canScheduleExactAlarms(this)) {
                        ExactAlarmChecker.openAlarmSettings(this);
                        ExactAlarmChecker.showMessage(this, R.string.prayer_notifications_disabled_alarm);
                    } else {
                        new PrayerScheduler(this).scheduleAlarmsSafely();
                    }
                } else {
                    ExactAlarmChecker.openAlarmSettings(this);
                    ExactAlarmChecker.showMessage(this, R.string.prayer_notifications_disabled_permission);
                }
                showDeferredHint();
                break;
            case 102:
                // Empty results mean the request was cancelled, as Android does with a second
                // request (onCreate, then onResume) while one is showing; only a refusal turns
                // auto location off.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationToggler.enable(this, false);
                } else if (grantResults.length > 0) {
                    ExactAlarmChecker.disableAutoLocation(this);
                    ExactAlarmChecker.showMessage(this, R.string.auto_location_disabled_permission);
                }
                break;
            case 103:
                // Handled the same way as 102: a grant enables auto location, a refusal disables
                // it, and empty results change nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationToggler.enable(this, false);
                } else if (grantResults.length > 0) {
                    ExactAlarmChecker.disableAutoLocation(this);
                    ExactAlarmChecker.showMessage(this, R.string.auto_location_disabled_permission);
                }
                break;
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // After a restart the list is reloaded and the pages refreshed, so locations saved
        // elsewhere appear.
        pagerFragment = (PagerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.top_page);
        prayLocations = PrayLocation.loadPrayList(this);
        if (pagerFragment != null && pagerFragment.pagerAdapter != null) {
            pagerFragment.pagerAdapter.refresh();
            pagerFragment.syncIndicator();
        }
        TextView adjBadge = findViewById(R.id.adjusted);
        // The badge is hidden until a page's refreshView shows it again through
        // updateAdjustedBadge.
        if (adjBadge != null) adjBadge.setVisibility(View.INVISIBLE);

    }

    @Override
    public final void onResume() {
        super.onResume();
        cancelNotifications();
        // Each resume clears notifications and reloads the list before refreshing the adapter.
        prayLocations = PrayLocation.loadPrayList(this);
        pagerFragment = (PagerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.top_page);
        if (pagerFragment != null && pagerFragment.pagerAdapter != null) {
            pagerFragment.pagerAdapter.refresh();
        }
        if (pagerFragment != null && pagerFragment.pager != null) {
            // Posting to the pager runs DeferredRunnable with code 8 on the UI thread after the
            // work already queued, including the adapter refresh above.
            pagerFragment.pager.post(new DeferredRunnable(8, this));
        }
        SharedPreferences sp = getSharedPreferences("MyPrefsFile", 0);
        // Auto location is enabled again on every resume while its pref is on.
        if (sp.getBoolean("auto_location", false)) {
            LocationToggler.enable(this, false);
        }

    }

    @Override
    public final void onStart() {
        System.out.println("I am in onStart");
        super.onStart();
        try {
            // Coming to the foreground stops a playing athan. The shared static player is stopped,
            // released and set to null. A player in an invalid state makes isPlaying throw
            // IllegalStateException, which is ignored.
            if (AlarmManagerBroadcastReceiver.athanPlayer != null &&
                    AlarmManagerBroadcastReceiver.athanPlayer.isPlaying()) {
                AlarmManagerBroadcastReceiver.athanPlayer.stop();
                AlarmManagerBroadcastReceiver.athanPlayer.release();
                AlarmManagerBroadcastReceiver.athanPlayer = null;
                System.out.println("STOPPPPP");
            }
        } catch (IllegalStateException ignored) {
        }

        // When the switch is in the layout, its state is restored from "onFlight" and alarms,
        // widgets and the timetable are refreshed on each start.
        flightSwitch = findViewById(R.id.togglebutton);
        flyingLabel = findViewById(R.id.flying);
        if (flightSwitch != null) {
            SharedPreferences sp = getSharedPreferences("MyPrefsFile", 0);
            boolean onFlight = sp.getBoolean("onFlight", false);
            flightSwitch.setChecked(onFlight);
            PrayerScheduler scheduler = new PrayerScheduler(this);
            scheduler.scheduleAlarmsSafely();
            scheduler.updateWidgets();
            refreshTimetable();
        }

        // With no locations and the flight label still visible, the switch and label are hidden
        // and the placeholder is shown and added. The label check means the placeholder is added
        // only once; adding a view that already has a parent throws. With locations and the
        // placeholder visible, this is reversed and the placeholder is removed from its parent.
        if (prayLocations.isEmpty()) {
            if (flyingLabel != null && flyingLabel.getVisibility() == View.VISIBLE) {
                if (flightSwitch != null) flightSwitch.setVisibility(View.INVISIBLE);
                flyingLabel.setVisibility(View.INVISIBLE);

                placeholderText.setVisibility(View.VISIBLE);
                timetableContainer.addView(placeholderText);
            }
        } else if (placeholderText.getVisibility() == View.VISIBLE) {

            if (flightSwitch != null) flightSwitch.setVisibility(View.VISIBLE);
            if (flyingLabel != null) flyingLabel.setVisibility(View.VISIBLE);
            placeholderText.setVisibility(View.INVISIBLE);
            if (placeholderText.getParent() != null) {
                ((LinearLayout) placeholderText.getParent()).removeView(placeholderText);
            }
        }

        // Widgets are refreshed once more after the placeholder state is settled.
        new PrayerScheduler(this).updateWidgets();
    }

    public void onToggleClicked(View view) {
        MaterialSwitch toggle = (MaterialSwitch) view;
        // A disabled switch, or a page whose location has pref value "5", is forced back off and
        // nothing is saved.
        if (!toggle.isEnabled() || isSyriaLocation(getCurrentPageIndex())) {
            toggle.setChecked(false);
            return;
        }
        // Switching on needs confirmation: Enable passes code 2 to MainDialogListener, and Cancel
        // hands the toggle to DialogClickHandler with code 4. Switching off saves at once.
        if (toggle.isChecked()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.travel_mode);
            alert.setMessage(R.string.enable_flying_mode_confirm);
            alert.setPositiveButton(R.string.enable, new MainDialogListener(this, 2));
            alert.setNegativeButton(R.string.cancel, new DialogClickHandler(4, toggle));
            alert.show();
        } else {
            setFlightMode(false);
        }
    }

    public final void scrollToPage(int index) {
        pagerFragment = (PagerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.top_page);
        if (pagerFragment == null || pagerFragment.pager == null) return;
        if (prayLocations == null || prayLocations.isEmpty()) return;

        // Clamps the index into the list's range: with three locations, 5 becomes 2 and -1 becomes
        // 0.
        int target = Math.max(0, Math.min(index, prayLocations.size() - 1));

        // Posting the page switch lets it run after the adapter refresh that callers issue just
        // before it.
        pagerFragment.pager.post(new PageSwitchTask(target, 1, this));
    }

    public final void setFlightMode(boolean enabled) {
        SharedPreferences sp = getSharedPreferences("MyPrefsFile", 0);
        SharedPreferences.Editor editor = sp.edit();
        // apply updates the in-memory prefs at once, so the scheduler created next reads the new
        // onFlight value even though the disk write finishes later.
        editor.putBoolean("onFlight", enabled);
        editor.apply();

        PrayerScheduler scheduler = new PrayerScheduler(this);
        scheduler.scheduleAlarmsSafely();
        scheduler.updateWidgets();
        refreshTimetable();
    }

    public final void cancelNotifications() {
        NotificationManager nm = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            // These are the same two ids cleared on create, resume and new intents.
            nm.cancel(0);
            nm.cancel(1001);
        }
    }

    public final void onLocationFound(Location loc) {
        locating = false;
        // locating is cleared even for a null result. A result adds a location only when none is
        // saved, so a late reply after the user added one by hand adds nothing.
        if (loc != null && (prayLocations == null || prayLocations.isEmpty())) {
            addLocation(loc.getLatitude(), loc.getLongitude());
            new PrayerScheduler(this).updateWidgets();
        }
    }

    public final void addLocation(double lat, double lng) {
        // Captured before the add; it decides the default flag and the placeholder cleanup below.
        final boolean isFirst = prayLocations.isEmpty();
        LatLng latLng = new LatLng(lat, lng);
        double lat3 = latLng.latitude;
        double lng3 = latLng.longitude;
        // The starting title is rounded to three decimals: 33.51349 gives Math.round(33513.49) =
        // 33513, then 33.513, so the title reads like "33.513, 36.292".
        double roundLat = Math.round(lat3 * 1000.0);
        String roundedLatLng = (roundLat / 1000.0) +
                ", " + Math.round(lng3 * 1000.0) / 1000.0;

        SharedPreferences pref = getSharedPreferences("MyPrefsFile", 0);
        String fmethod = pref.getString("fmethod", "0");
        System.out.println("get fmethod" + fmethod);
        // The new entry's index is the list size before the add. Its method comes from the
        // "fmethod" pref, default "0".
        PrayLocation newLocation = new PrayLocation(lat, lng, prayLocations.size(), false, fmethod);
        newLocation.setTitle(roundedLatLng);

        // The first location becomes the default and currentIndex becomes 0, so the list always
        // starts with one default.
        if (isFirst) {
            newLocation.setDefaultLocation(true);
            currentIndex = 0;
        }

        prayLocations.add(newLocation);
        // The list is saved before geocoding, so the coordinate title is kept even when no place
        // name arrives.
        PrayLocation.SavePrayList(this, prayLocations);

        String finalLatLngString = roundedLatLng;
        final PrayLocation finalNewLoc = newLocation;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Reverse geocoding runs only when a network is connected and a Geocoder is present;
        // otherwise the coordinate title stays. At most one result is requested.
        if (netInfo != null && netInfo.isConnected() && Geocoder.isPresent()) {
            final LatLng location = new LatLng(finalNewLoc.getLatitude(), finalNewLoc.getLongitude());
            final Geocoder geocoder = new Geocoder(getApplicationContext(), getAppLocale());
            // On API 33 and later the listener form of getFromLocation is used. A RuntimeException
            // from it, and every earlier version, leads instead to GeocodeTask on a new background
            // thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                try {
                    geocoder.getFromLocation(location.latitude, location.longitude, 1, new GeocodeResultListener(this, finalLatLngString, finalNewLoc));
                } catch (RuntimeException ex) {
                    System.out.println("GeocoderTest exciption" + ex.getMessage());
                    new Thread(new GeocodeTask(this, location, finalLatLngString, finalNewLoc)).start();
                }
            } else {
                new Thread(new GeocodeTask(this, location, finalLatLngString, finalNewLoc)).start();
            }
        }

        // Refresh pager adapter so new location appears
        pagerFragment = (PagerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.top_page);
        if (pagerFragment != null && pagerFragment.pagerAdapter != null) {
            pagerFragment.pagerAdapter.refresh();
        }

        LatLng convertedLocation = new LatLng(finalNewLoc.getLatitude(), finalNewLoc.getLongitude());
        // Radius in kilometres for every city check below.
        double radiusKm = 20.0;

        // Six city centres, in latitude/longitude order, each checked against the 20 km radius.
        LatLng damascusLatLng = new LatLng(33.513, 36.292);
        LatLng homsLatLng = new LatLng(34.7308, 36.7094);
        LatLng hamah = new LatLng(35.133333, 36.750000);
        LatLng halab = new LatLng(36.216667, 37.166667);
        LatLng latakia = new LatLng(35.516667, 35.783333);
        LatLng derazzour = new LatLng(35.333333, 40.150000);

        String syriaCity = null;
        // The cities are checked in a fixed order and the first one within 20 km wins, so a point
        // near two of them gets the earlier one.
        if (PrayerScheduler.distanceKm(convertedLocation, damascusLatLng) <= radiusKm) {
            syriaCity = "damascus";
        } else if (PrayerScheduler.distanceKm(convertedLocation, homsLatLng) <= radiusKm) {
            syriaCity = "homs";
        } else if (PrayerScheduler.distanceKm(convertedLocation, hamah) <= radiusKm) {
            syriaCity = "Hamah";
        } else if (PrayerScheduler.distanceKm(convertedLocation, halab) <= radiusKm) {
            syriaCity = "Halab";
        } else if (PrayerScheduler.distanceKm(convertedLocation, latakia) <= radiusKm) {
            syriaCity = "Latakia";
        } else if (PrayerScheduler.distanceKm(convertedLocation, derazzour) <= radiusKm) {
            syriaCity = "Derazzour";
        } else {

            // Thirteen vertices in latitude/longitude order. The loop below joins the last vertex
            // back to the first.
            LatLng[] polygon = new LatLng[]{
                    new LatLng(35.82, 35.72), new LatLng(36.42, 36.18),
                    new LatLng(37.32, 42.38), new LatLng(36.68, 42.38),
                    new LatLng(35.85, 41.35), new LatLng(34.60, 40.95),
                    new LatLng(33.38, 39.05), new LatLng(32.31, 36.83),
                    new LatLng(32.31, 35.70), new LatLng(33.12, 35.82),
                    new LatLng(33.64, 36.55), new LatLng(34.62, 36.45),
                    new LatLng(35.18, 35.82)};

            // Ray-casting point-in-polygon test
            boolean inside = false;
            // j trails i by one. count starts at 12, so the edges are 12→0, then 0→1 through
            // 11→12. An edge counts when its ends lie on opposite sides of the point's latitude
            // and the point's longitude is less than the edge's longitude at that latitude. Each
            // counted edge flips inside, so an odd count means inside. The opposite-sides test
            // also rules out a zero denominator.
            int count = 12;
            for (int i = 0; i < 13; i++) {
                int j = count;
                count = i;

                if ((polygon[i].latitude > convertedLocation.latitude) != (polygon[j].latitude > convertedLocation.latitude)
                        && convertedLocation.longitude < (polygon[j].longitude - polygon[i].longitude) * (convertedLocation.latitude - polygon[i].latitude) / (polygon[j].latitude - polygon[i].latitude) + polygon[i].longitude) {
                    inside = !inside;
                }
            }

            // A point inside the polygon but more than 20 km from every city is assigned the
            // nearest of the six, however far away.
            if (inside) {
                LatLng[] cities = {damascusLatLng, homsLatLng, hamah, halab, latakia, derazzour};
                String[] names = {"damascus", "homs", "Hamah", "Halab", "Latakia", "Derazzour"};
                double best = Double.MAX_VALUE;
                int closest = 0;
                for (int i = 0; i < 6; i++) {
                    double d = PrayerScheduler.distanceKm(convertedLocation, cities[i]);
                    if (d < best) {
                        best = d;
                        closest = i;
                    }
                }
                syriaCity = names[closest];
            }
        }

        // A Syria match also shows a yes/no prompt; the placeholder cleanup and page scroll below
        // run in both cases.
        if (syriaCity != null) {
            // The match is copied to the field only here, never cleared, so the field keeps the
            // last match.
            this.syriaCity = syriaCity;
            // Maps the key to its localized city name; any other key gives "".
            String localizedCity = syriaCity.equals("damascus") ? getString(R.string.damascus)
                    : syriaCity.equals("homs") ? getString(R.string.homs)
                    : syriaCity.equals("Hamah") ? getString(R.string.Hamah)
                    : syriaCity.equals("Halab") ? getString(R.string.Halab)
                    : syriaCity.equals("Latakia") ? getString(R.string.Latakia)
                    : syriaCity.equals("Derazzour") ? getString(R.string.Derazzour) : "";
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.hashmi);
            String message = getString(R.string.near1) + " " + localizedCity + " " + getString(R.string.near2);
            alertDialog.setMessage(message);
            // Yes passes 1 and No passes 0 to SyriaChoiceListener.
            alertDialog.setPositiveButton(R.string.yes, new SyriaChoiceListener(this, 1));
            alertDialog.setNegativeButton(R.string.no, new SyriaChoiceListener(this, 0));
            alertDialog.show();
            System.out.println("end of syr!=null");
        }
            // For the first location, whenever flyingLabel exists, the label and switch are shown
            // and the placeholder is hidden and detached. For later locations this happens only
            // while the placeholder is visible.
            if (isFirst) {
                if (flyingLabel != null) {
                    if (flightSwitch != null) flightSwitch.setVisibility(View.VISIBLE);
                    flyingLabel.setVisibility(View.VISIBLE);
                    if (placeholderText.getParent() != null)
                        ((LinearLayout) placeholderText.getParent()).removeView(placeholderText);
                    placeholderText.setVisibility(View.INVISIBLE);
                }
            } else if (placeholderText.getVisibility() == View.VISIBLE) {
                if (flightSwitch != null) flightSwitch.setVisibility(View.VISIBLE);
                if (flyingLabel != null) flyingLabel.setVisibility(View.VISIBLE);
                placeholderText.setVisibility(View.INVISIBLE);

                // findViewById on the parent matches placeholderText itself, whose id is
                // R.id.date, or any other view with that id.
                if (placeholderText.getParent() != null && ((LinearLayout) placeholderText.getParent()).findViewById(R.id.date) != null) {
                    ((LinearLayout) placeholderText.getParent()).removeView(placeholderText);
                }
            }
            System.out.println("debug 995");
            pagerFragment = (PagerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.top_page);
            if (pagerFragment != null && pagerFragment.pagerAdapter != null) {
                pagerFragment.pagerAdapter.refresh();
            }
            // The adapter is refreshed again before scrolling to the last page, which holds the
            // location just added.
            scrollToPage(prayLocations.size() - 1);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Per-location timetable fragment
    // ──────────────────────────────────────────────────────────────────────────

    public static class DummySectionFragment extends Fragment implements View.OnLongClickListener {

        /**
         * The position in the host's list that this page shows.
         */
        public int pageIndex;
        /**
         * Re-read by loadLocation on each use and null when pageIndex is out of range.
         */
        public PrayLocation location;
        public View rootView;
        public ArrayList<PrayLocation> locations;
        /**
         * Refreshed by refreshHostPager when set.
         */
        public PageLoader pageLoader;
        /**
         * Set in onAttach, or later from getActivity inside loadLocation.
         */
        public MainActivity host;
        public int unsetOffset = -500;

        /**
         * Refreshes the page's loader when it has one, then the host pager's adapter when the host
         * and its pager fragment exist.
         */
        public static void refreshHostPager(DummySectionFragment fragment) {
            if (fragment.pageLoader != null) {
                fragment.pageLoader.refresh();
            }
            if (fragment.host != null) {
                Fragment f = fragment.host.getSupportFragmentManager().findFragmentById(R.id.top_page);
                if (f instanceof PagerFragment && ((PagerFragment) f).pagerAdapter != null) {
                    ((PagerFragment) f).pagerAdapter.refresh();
                }
            }
        }

        /**
         * Does nothing when the fragment has no host or the host is finishing.
         */
        public static void showSnackbar(DummySectionFragment fragment, int textRes) {
            if (fragment.host == null || fragment.host.isFinishing()) return;
            View root = fragment.host.findViewById(android.R.id.content);
            if (root != null) {
                Snackbar.make(root, root.getResources().getText(textRes), Snackbar.LENGTH_SHORT).show();
            }
        }

        /**
         * Turns a stored "hours:minutes" string into canonical integers, using 0 for a bad hour
         * and 9 for a bad minute. "05:-3" gives "5:-3", "x:7" gives "0:7", "12" gives "12:9", ""
         * gives "0:9" and null gives "0:9". A missing part is sent to parseInt as null, which
         * throws and leaves the default.
         */
        public static String normalizeAdjustment(String value) {
            if (value == null) return "0:9";
            String[] parts = value.split(":");
            String h = "0";
            String m = "9";
            try { h = Integer.toString(Integer.parseInt(parts.length > 0 ? parts[0] : null)); } catch (Exception ignored) {}
            try { m = Integer.toString(Integer.parseInt(parts.length > 1 ? parts[1] : null)); } catch (Exception ignored) {}
            return h + ":" + m;
        }

        /**
         * Returns true whenever the page's location loads and prayerIndex is between 0 and 4.
         * normalizeAdjustments leaves exactly five entries, so the length check always passes. It
         * also rewrites adjValue in place as a side effect.
         */
        public final boolean isAdjusted(int prayerIndex) {
            if (!loadLocation() || host == null || locations == null) {
                return false;
            }
            if (prayerIndex < 0 || prayerIndex >= 5) {
                return false;
            }
            normalizeAdjustments();
            return location != null
                    && location.adjValue != null
                    && prayerIndex < location.adjValue.length;
        }

        /**
         * Turns a stored pref value into a position in the chosen array: unparsable text gives 0
         * and negatives give 0. In methodList, value 4 maps to position 3. The result is capped at
         * the array's last index, so with a three-item array, "7" gives 2. The fragment must be
         * attached, since getResources is used.
         */
        public final int methodIndexFor(int calcListRes, String prefValue) {
            int selected = 0;
            try {
                selected = Integer.parseInt(prefValue);
            } catch (Exception ignored) {
            }

            int methodCount = getResources().getStringArray(calcListRes).length;
            // Only the plain methodList gets this 4→3 remap; the other arrays use the value
            // directly.
            if (calcListRes == R.array.methodList && selected == 4) {
                selected = 3;
            }
            if (selected < 0) {
                return 0;
            }
            return Math.min(selected, Math.max(0, methodCount - 1));
        }

        /**
         * Returns "0:9" when isAdjusted is false, and otherwise the normalized stored entry.
         */
        public final String adjustmentAt(int prayerIndex) {
            if (!isAdjusted(prayerIndex))
                return "0:9";
            return normalizeAdjustment(location.adjValue[prayerIndex]);
        }

        /**
         * Replaces adjValue with exactly five normalized entries: extra entries are dropped and
         * missing ones become "0:9". The change is only in memory; nothing is saved here.
         */
        public final void normalizeAdjustments() {
            if (location == null) return;
            String[] normalized = new String[]{"0:9", "0:9", "0:9", "0:9", "0:9"};
            if (location.adjValue != null) {
                for (int j = 0; j < Math.min(location.adjValue.length, 5); j++) {
                    normalized[j] = normalizeAdjustment(location.adjValue[j]);
                }
            }
            location.adjValue = normalized;
        }

        @Override
        public final void onAttach(Context context) {
            super.onAttach(context);
            // Captured so refreshView and the listeners can call back into the activity.
            if (context instanceof MainActivity) {
                host = (MainActivity) context;
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflated without attaching, because the framework adds the returned view to the
            // container.
            rootView = inflater.inflate(R.layout.timetable, container, false);

            View.OnLongClickListener longClickListener = this;

            // Long presses are wired on the five adjustable time/title pairs and the method label.
            // Sunrise gets none, so it cannot be adjusted.
            rootView.findViewById(R.id.fajirTime).setOnLongClickListener(longClickListener);
            rootView.findViewById(R.id.fajirTitle).setOnLongClickListener(longClickListener);
            rootView.findViewById(R.id.dhuhrTitle).setOnLongClickListener(longClickListener);
            rootView.findViewById(R.id.duhrTime).setOnLongClickListener(longClickListener);
            rootView.findViewById(R.id.asrTime).setOnLongClickListener(longClickListener);
            rootView.findViewById(R.id.asrTitle).setOnLongClickListener(longClickListener);
            rootView.findViewById(R.id.mgrbTime).setOnLongClickListener(longClickListener);
            rootView.findViewById(R.id.mgrbTitle).setOnLongClickListener(longClickListener);
            rootView.findViewById(R.id.ishaTime).setOnLongClickListener(longClickListener);
            rootView.findViewById(R.id.ishaTitle).setOnLongClickListener(longClickListener);
            rootView.findViewById(R.id.method).setOnLongClickListener(longClickListener);
            // rootView is already set, so refreshView can fill it before getView would return it.
            refreshView();
            return rootView;
        }

        /**
         * Rebinds to the host's current list on every call, because the activity replaces the list
         * on reloads. An empty list or an out-of-range pageIndex clears location and returns
         * false.
         */
        public final boolean loadLocation() {
            if (host == null && getActivity() instanceof MainActivity) {
                host = (MainActivity) getActivity();
            }
            if (host != null) {
                locations = host.prayLocations;
            }
            // Any load failure leaves location null, so callers must check the return value before
            // using it.
            if (locations == null || locations.isEmpty() || pageIndex < 0 || pageIndex >= locations.size()) {
                location = null;
                return false;
            }
            location = locations.get(pageIndex);
            return location != null;
        }

        public final void refreshView() {
            System.out.println("refresh");
            // Falls back to getView when called before onCreateView has stored the root.
            if (rootView == null) {
                System.out.println("root is null");
                rootView = getView();
            }
            if (rootView == null || !loadLocation()) {
                return;
            }

            SharedPreferences pref = host.getSharedPreferences("MyPrefsFile", 0);
            // A missing pref means "1", the 12-hour pattern in formatTime; "0" means 24-hour.
            String format = pref.getString("timeFormat", "1");
            System.out.println("Time format " + format);
            int timeFormat = Integer.parseInt(format);
            Calendar cal = Calendar.getInstance();
            PrayerScheduler scheduler = new PrayerScheduler(host);
            // Of the returned list, entries 0, 1, 2, 3, 5 and 6 fill the fajr, sunrise, dhuhr,
            // asr, maghrib and isha rows.
            ArrayList<String> times = scheduler.getPrayerTimes(timeFormat, 0, location);

            TextView date = rootView.findViewById(R.id.date);
            Locale appLocale = host.getAppLocale();
            String gregorianDateStr = new SimpleDateFormat("d MMM yyyy", appLocale).format(cal.getTime());
            // Adding the ICU keyword to the locale's base name, as in
            // "ar_SA@calendar=islamic-umalqura", makes the formatter use the Umm al-Qura Hijri
            // calendar with the same "d MMM yyyy" pattern.
            String hijriLocaleStr = ULocale.forLocale(host.getAppLocale()).getBaseName() + "@calendar=islamic-umalqura";
            ULocale uLocale = new ULocale(hijriLocaleStr);
            android.icu.text.SimpleDateFormat hijriSdf = new android.icu.text.SimpleDateFormat("d MMM yyyy", uLocale);

            String hijriStr = host.localizeDigits(hijriSdf.format(new Date(cal.getTimeInMillis())));

            // The whole line is localized again, which leaves the already-localized Hijri part
            // unchanged.
            date.setText(host.localizeDigits(gregorianDateStr + " - " + hijriStr));

            TextView methodView = rootView.findViewById(R.id.method);
            // Pref "0", "1" and "2" each have their own label. "3" shows the Umm al-Qura label
            // only when umm is set, and otherwise shares the label used for "4". Any other value,
            // including "5", shows the Hashimi label.
            if (location.getPrefValue().equals("0")) {
                methodView.setText(R.string.hanafiG);
            } else if (location.getPrefValue().equals("1")) {
                methodView.setText(R.string.hanafiS);
            } else if (location.getPrefValue().equals("2")) {
                methodView.setText(R.string.shafi);
            } else if (location.getPrefValue().equals("3") && location.umm) {
                methodView.setText(R.string.qura);
            } else if (location.getPrefValue().equals("4") || (location.getPrefValue().equals("3") && !location.umm)) {
                methodView.setText(R.string.jafari);
            } else {
                methodView.setText(R.string.hashimiMethod);
            }

            // ── Star button for default location ──
            ImageButton starBtn = rootView.findViewById(R.id.btn_default_location);
            // The star is filled for the default location. Its click goes to
            // ResetLocationListener, which receives this fragment.
            if (starBtn != null) {
                if (location.isDefaultLocation()) {
                    starBtn.setImageResource(R.drawable.ic_star_gold_filled);
                } else {
                    starBtn.setImageResource(R.drawable.ic_star_gold_unfilled);
                }
                starBtn.setOnClickListener(new ResetLocationListener(this));
            }

            ((TextFitTextView) rootView.findViewById(R.id.fajirTitle)).setText(R.string.fajr);
            ((TextFitTextView) rootView.findViewById(R.id.sunriseTitle)).setText(R.string.sunrise);
            ((TextFitTextView) rootView.findViewById(R.id.dhuhrTitle)).setText(R.string.dhuhr);
            ((TextFitTextView) rootView.findViewById(R.id.asrTitle)).setText(R.string.asr);
            ((TextFitTextView) rootView.findViewById(R.id.mgrbTitle)).setText(R.string.maghrib);
            ((TextFitTextView) rootView.findViewById(R.id.ishaTitle)).setText(R.string.isha);
            System.out.println("debug5");
            TextView fajrTime = rootView.findViewById(R.id.fajirTime);
            TextView sunriseTime = rootView.findViewById(R.id.sunriseTime);
            TextView dhuhrTime = rootView.findViewById(R.id.duhrTime);
            TextView asrTime = rootView.findViewById(R.id.asrTime);
            TextView maghriebTime = rootView.findViewById(R.id.mgrbTime);
            TextView ishaTime = rootView.findViewById(R.id.ishaTime);

            // Times are shown first without a mark; the block below overwrites adjusted ones.
            fajrTime.setText(host.formatTime(timeFormat, times.get(0)));
            sunriseTime.setText(host.formatTime(timeFormat, times.get(1)));
            dhuhrTime.setText(host.formatTime(timeFormat, times.get(2)));
            asrTime.setText(host.formatTime(timeFormat, times.get(3)));
            maghriebTime.setText(host.formatTime(timeFormat, times.get(5)));
            ishaTime.setText(host.formatTime(timeFormat, times.get(6)));

            // adjValue entries 0 to 4 pair with times 0, 2, 3, 5 and 6, so sunrise is never
            // marked. A "*" is appended to an adjusted raw time before formatTime, which strips it
            // and adds it back. For example, "0:15" on entry 1 marks dhuhr.
            if (location.adjValue != null) {
                normalizeAdjustments();
                if (!normalizeAdjustment(location.adjValue[0]).split(":")[0].equals("0") ||
                        !normalizeAdjustment(location.adjValue[0]).split(":")[1].equals("9")) {
                    fajrTime.setText(host.formatTime(timeFormat, times.get(0) + "*"));
                }
                if (!normalizeAdjustment(location.adjValue[1]).split(":")[0].equals("0") ||
                        !normalizeAdjustment(location.adjValue[1]).split(":")[1].equals("9")) {
                    dhuhrTime.setText(host.formatTime(timeFormat, times.get(2) + "*"));
                }
                if (!normalizeAdjustment(location.adjValue[2]).split(":")[0].equals("0") ||
                        !normalizeAdjustment(location.adjValue[2]).split(":")[1].equals("9")) {
                    asrTime.setText(host.formatTime(timeFormat, times.get(3) + "*"));
                }
                if (!normalizeAdjustment(location.adjValue[3]).split(":")[0].equals("0") ||
                        !normalizeAdjustment(location.adjValue[3]).split(":")[1].equals("9")) {
                    maghriebTime.setText(host.formatTime(timeFormat, times.get(5) + "*"));
                }
                if (!normalizeAdjustment(location.adjValue[4]).split(":")[0].equals("0") ||
                        !normalizeAdjustment(location.adjValue[4]).split(":")[1].equals("9")) {
                    ishaTime.setText(host.formatTime(timeFormat, times.get(6) + "*"));
                }
            }
            // The badge follows the page currently shown rather than this fragment's page, since
            // refreshView also runs for pages that are not in view.
            host.updateAdjustedBadge(host.getCurrentPageIndex());

            // All five bell icons are hidden first, then shown below according to the notification
            // set. They take long presses too, which onLongClick handles.
            ImageView imageF = rootView.findViewById(R.id.imageF);
            imageF.setOnLongClickListener(this);
            imageF.setVisibility(View.INVISIBLE);
            ImageView imageD = rootView.findViewById(R.id.imageD);
            imageD.setOnLongClickListener(this);
            imageD.setVisibility(View.INVISIBLE);
            ImageView imageA = rootView.findViewById(R.id.imageA);
            imageA.setOnLongClickListener(this);
            imageA.setVisibility(View.INVISIBLE);
            ImageView imageM = rootView.findViewById(R.id.imageM);
            imageM.setOnLongClickListener(this);
            imageM.setVisibility(View.INVISIBLE);
            ImageView imageI = rootView.findViewById(R.id.imageI);
            imageI.setOnLongClickListener(this);
            imageI.setVisibility(View.INVISIBLE);

            // Icons appear only on the default location's page. Set entries "1" to "5" switch on
            // the fajr, dhuhr, asr, maghrib and isha icons.
            Set<String> notifications = pref.getStringSet("notifications", null);
            if (notifications != null && location.isDefaultLocation()) {
                System.out.println("notifications " + notifications.toString());
                if (notifications.contains("1")) imageF.setVisibility(View.VISIBLE);
                if (notifications.contains("2")) imageD.setVisibility(View.VISIBLE);
                if (notifications.contains("3")) imageA.setVisibility(View.VISIBLE);
                if (notifications.contains("4")) imageM.setVisibility(View.VISIBLE);
                if (notifications.contains("5")) imageI.setVisibility(View.VISIBLE);
            }
            System.out.println("end of refresh");
        }

        @Override
        public final boolean onLongClick(View v) {
            // Nothing happens when the page's location cannot be loaded.
            if (!loadLocation()) return false;
            int adjPrayer = -1;

            if (v.getId() == R.id.method) {

                int calcArrayId;
                if (location != null) {
                    // The Syria array is used only when the location has Syria data and pref value
                    // "5". Otherwise umm selects the Umm al-Qura array, and every other case uses
                    // the plain list.
                    if (location.getSyria() != null && location.getPrefValue().equals("5")) {
                        calcArrayId = R.array.methodList_sy;
                    } else if (location.umm) {
                        calcArrayId = R.array.methodList_qura;
                    } else {
                        calcArrayId = R.array.methodList;
                    }
                } else {
                    calcArrayId = R.array.methodList;
                }

                AlertDialog.Builder methodDialog = new AlertDialog.Builder(host);
                methodDialog.setTitle(R.string.calcum);
                // The pref value decides which item starts checked; the choice itself is handled
                // by CalcMethodListener.
                int checked = methodIndexFor(calcArrayId, "" + location.getPrefValue());

                methodDialog.setSingleChoiceItems(calcArrayId, checked, new CalcMethodListener(this));
                methodDialog.create().show();
            } else if (v instanceof TextFitTextView) {
                System.out.println(v.getClass().toString());
                if (location.adjValue != null) {
                    System.out.println(location.adjValue[0]);
                } else {
                    System.out.println("null");
                }
                int vId = v.getId();
                // The prayer index follows the adjValue order: fajr 0, dhuhr 1, asr 2, maghrib 3,
                // isha 4. Any other TextFitTextView leaves it at -1, and no dialog opens.
                if (vId == R.id.fajirTime || vId == R.id.fajirTitle) {
                    adjPrayer = 0;
                } else if (vId == R.id.dhuhrTitle || vId == R.id.duhrTime) {
                    adjPrayer = 1;
                } else if (vId == R.id.asrTime || vId == R.id.asrTitle) {
                    adjPrayer = 2;
                } else if (vId == R.id.mgrbTime || vId == R.id.mgrbTitle) {
                    adjPrayer = 3;
                } else if (vId == R.id.ishaTime || vId == R.id.ishaTitle) {
                    adjPrayer = 4;
                }

                // The adjustment dialog opens with the normalized current value, which
                // AddTimeDialogListener receives along with the prayer index.
                if (adjPrayer >= 0) {
                    normalizeAdjustments();
                    if (isAdjusted(adjPrayer)) {
                        System.out.println(adjustmentAt(adjPrayer));
                        AlertDialog.Builder makeUp = new AlertDialog.Builder(host);
                        String currentAdjustment = adjustmentAt(adjPrayer);

                        makeUp.setTitle(R.string.adjustthis);
                        makeUp.setItems(R.array.longChoice, new AddTimeDialogListener(this, adjPrayer, currentAdjustment));
                        makeUp.create().show();
                    }
                }
            } else if (v instanceof ImageView) {
                // A bell icon opens the same ChoicesDialog as the notification menu item.
                ChoicesDialog choicesDialog = new ChoicesDialog(
                        (PagerFragment) host.getSupportFragmentManager().findFragmentById(R.id.top_page),
                        host
                );
                choicesDialog.show(host.getSupportFragmentManager(), "tag");
            }
            // Always returns false, so the long press is never reported as consumed.
            return false;
        }
    }

}
