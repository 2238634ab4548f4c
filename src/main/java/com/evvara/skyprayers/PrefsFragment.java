/*
 * Builds and drives the settings screens, which are stored in the "MyPrefsFile" preferences. On
 * creation it fills a calculation-method screen with one list per saved location and a debugging
 * screen with the stored alarm times, then wires click and change listeners on known keys. A
 * method change is written into the matching PrayLocation and saved, then alarms are rescheduled
 * and widgets updated. Location and notification changes go through LocationToggler and through
 * permission and exact-alarm checks. prayLocations holds the list loaded at creation and replaced
 * after each method change, and leaving the screen reschedules alarms.
 */
package com.evvara.skyprayers;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.google.android.material.snackbar.Snackbar;

import unnamed.CopyLogsListener;
import unnamed.DialogClickHandler;
import unnamed.LocationToggler;
import unnamed.ExactAlarmChecker;

public class PrefsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Location list loaded in onCreatePreferences and replaced after each saved method change; the
     * click handler reads its size to block the method screen when it is empty.
     */
    public ArrayList prayLocations;

    @Override
    public final void onPause() {
        // Leaving the settings reschedules alarms, so changes made here take effect even on paths
        // that did not reschedule themselves.
        new PrayerScheduler(getActivity().getBaseContext()).scheduleAlarmsSafely();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Iterator it = this.prayLocations.iterator();
        while (it.hasNext()) {
            PrayLocation prayLocation = (PrayLocation) it.next();
            ListPreference listPreference = new ListPreference(getActivity());
            listPreference.setTitle(prayLocation.getTitle());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Locale-based layout and text direction let right-to-left languages mirror both the
        // settings view and its list.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        view.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        View listView = getListView();
        if (listView != null) {
            listView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            getListView().setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.d("PrefsFragment", "onPreferenceChange: key=" + preference.getKey() + ", value=" + newValue);
        FragmentActivity activity = getActivity();
        if (activity == null)
            return false;

        String pref = preference.getKey();
        int idx = -1;
        // Per-location method lists have keys such as "calc_method_location_3", whose suffix gives
        // index 3 into the saved list; an unparsable suffix leaves idx at -1.
        if (pref != null && pref.startsWith("calc_method_location_")) {
            try {
                idx = Integer.parseInt(pref.substring("calc_method_location_".length()));
            } catch (Exception e) {
            }
        }

        // Only list preferences that carry a location index take this path; other list preferences
        // fall through and are accepted at the end.
        if (preference instanceof ListPreference && idx >= 0) {
            ListPreference whichPreference = (ListPreference) preference;
            // The list is reloaded from storage rather than taken from prayLocations, and an index
            // past its end, as after a location was removed, rejects the change.
            ArrayList<PrayLocation> locs = PrayLocation.loadPrayList(activity);
            if (newValue instanceof CharSequence) {
                CharSequence chaValue = (CharSequence) newValue;
                if (idx >= locs.size())
                    return false;

                PrayLocation loc = locs.get(idx);
                if (loc == null)
                    return false;

                // These lists are not persistent, so value and summary are set by hand and the
                // choice is kept only as the location's saved pref value.
                whichPreference.setValue("" + chaValue);
                whichPreference.setSummary(whichPreference.getEntry());
                loc.setPrefValue(chaValue);

                // The method lists are on a nested screen of their own; the athan list is on the
                // root screen, kept under the "root" tag while the nested one is shown.
                ListPreference ashrAthan = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("root")).findPreference("athanList");
                if (ashrAthan != null) {
                    Context context = ashrAthan.getContext();
                    // The athan choices follow only the default location, or the sole location
                    // when there is just one: value "4" selects one pair of arrays and any other
                    // value selects the other pair.
                    if (loc.isDefaultLocation() || (locs.size() == 1))
                        if ("4".equals("" + chaValue)) {
                            ashrAthan.setEntries(context.getResources().getTextArray(R.array.athanName));
                            ashrAthan.setEntryValues(context.getResources().getTextArray(R.array.athanValues));
                        } else {
                            ashrAthan.setEntries(context.getResources().getTextArray(R.array.athanNameSuni));
                            ashrAthan.setEntryValues(context.getResources().getTextArray(R.array.athanValuesSuni));
                        }
                }

                // Every value except "5" is also stored as "fmethod" in the shared preferences;
                // "5" is only offered to locations whose getSyria is non-null.
                if (!"5".equals("" + chaValue))
                    activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("fmethod", "" + chaValue).apply();

                if (locs.size() == 1)
                    loc.setDefaultLocation(true);

                // The list is saved before alarms and widgets are refreshed, so those steps run
                // after the new method is stored.
                PrayLocation.SavePrayList(activity, locs);
                this.prayLocations = locs;

                PrayerScheduler scheduler = new PrayerScheduler(activity);
                scheduler.scheduleAlarmsSafely();
                scheduler.updateWidgets();

                View view = getView();
                if (view != null) {
                    CharSequence chal = view.getResources().getText(R.string.calChal);
                    Snackbar.make(view, chal, Snackbar.LENGTH_SHORT).show();
                }
            } else
                return false;
        } else if (!(preference instanceof ListPreference)) {
            if ("auto_location".equals(pref)) {
                if (!(newValue instanceof Boolean))
                    return false;

                // Returning true at the end lets the switch persist its new state into the same
                // preferences file.
                if ((Boolean) newValue)
                    LocationToggler.enable(activity, true);
                else
                    LocationToggler.disable(activity);
            } else if ("debug_location".equals(pref)) {
                boolean autoLocationEnabled = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("auto_location", false);
                // Stored before the preference does, as LocationToggler.enable reads it for the interval.
                activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("debug_location", Boolean.TRUE.equals(newValue)).apply();
                if (autoLocationEnabled)
                    LocationToggler.enable(activity, true);
            } else if ("notifications".equals(pref)) {
                if (newValue instanceof Set) {
                    // Copied into a new set so the stored value does not share the object passed
                    // in.
                    Set<String> newValues = new HashSet<>((Set<String>) newValue);
                    if (!newValues.isEmpty()) {
                        // Turning on any notification needs the notification permission on Android
                        // 13 and later; the request is sent and the value is still accepted, so
                        // the preference itself stores the set and nothing is rescheduled here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                            return true;
                        }
                        // Without exact-alarm permission the user is sent to the system setting
                        // and the change is refused; the controls are then reset from stored
                        // values so the shown selection matches what is saved.
                        if (!ExactAlarmChecker.canScheduleExactAlarms(activity)) {
                            ExactAlarmChecker.openAlarmSettings(activity);
                            ExactAlarmChecker.showMessage(activity, R.string.prayer_notifications_disabled_alarm);
                            refreshSwitchStates();
                            return false;
                        }
                    }

                    // The set is written here, ahead of the preference persisting it, so the
                    // scheduler already reads the new selection; an empty set skips both checks
                    // and is stored as it is.
                    activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                            .putStringSet("notifications", newValues).apply();
                    new PrayerScheduler(activity).scheduleAlarmsSafely();
                    return true;
                }
            } else
                return false;
        }

        return true;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String key) {
        // Pointing the preference manager at "MyPrefsFile" makes these preferences persist to the
        // same file the rest of this class reads through getSharedPreferences.
        getPreferenceManager().setSharedPreferencesName("MyPrefsFile");
        setPreferencesFromResource(R.xml.preferences, key);
        // On the top screen the nested screen is found by its key. When key names that nested
        // screen it becomes the root, which findPreference does not return, so the root itself is
        // used when its key matches.
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("calc_method");
        if (preferenceScreen == null && "calc_method".equals(key))
            preferenceScreen = getPreferenceScreen();

        this.prayLocations = PrayLocation.loadPrayList(getActivity());
        boolean shia = false;
        if (preferenceScreen != null) {
            // The screen is rebuilt from scratch so its lists match the saved locations; a null
            // entry is skipped, but later lists keep their own list index in the key.
            preferenceScreen.removeAll();
            for (int i = 0; i < this.prayLocations.size(); i++) {
                PrayLocation prayLocation = (PrayLocation) this.prayLocations.get(i);
                if (prayLocation != null) {
                    ListPreference listPreference = new ListPreference(getActivity());
                    listPreference.setTitle(prayLocation.getTitle());
                    Context context = listPreference.getContext();
                    listPreference.setDialogTitle(context.getString(R.string.calcum));
                    listPreference.setKey("calc_method_location_" + i);
                    listPreference.setPersistent(false);
                    int arrayid = R.array.methodList;
                    // The values grow with the location type: six values "0" to "5" when getSyria
                    // is non-null, five up to "4" for umm, otherwise four up to "3"; the chosen
                    // label array is paired with these values by position.
                    if (prayLocation.getSyria() != null) {
                        arrayid = R.array.methodList_sy;
                    } else if (prayLocation.umm) {
                        arrayid = R.array.methodList_qura;
                    }

                    listPreference.setEntries(context.getResources().getTextArray(arrayid));
                    if (prayLocation.getSyria() != null)
                        listPreference.setEntryValues(new CharSequence[]{"0", "1", "2", "3", "4", "5"});
                    else if (prayLocation.umm)
                        listPreference.setEntryValues(new CharSequence[]{"0", "1", "2", "3", "4"});
                    else
                        listPreference.setEntryValues(new CharSequence[]{"0", "1", "2", "3"});

                    String defVal = "0";
                    if (prayLocation.getPrefValue() != null) {
                        defVal = prayLocation.getPrefValue().toString();
                    }

                    // A stored "4" has no entry in the plain four-value list, so a location with
                    // neither flag saved with "4" opens with "3" selected.
                    if ((prayLocation.getSyria() == null) && !prayLocation.umm && "4".equals(defVal))
                        defVal = "3";

                    listPreference.setValue(defVal);
                    listPreference.setSummary(listPreference.getEntry());
                    listPreference.setOnPreferenceChangeListener(this);
                    preferenceScreen.addPreference(listPreference);
                    // shia is set only when the location that decides the athan list, the default
                    // one or the sole one, reports isShia; otherwise the athan list is switched to
                    // the other arrays below.
                    if ((prayLocation.isDefaultLocation() || this.prayLocations.size() == 1) && prayLocation.isShia())
                        shia = true;
                }
            }
        }

        if (!shia) {
            ListPreference listPreference = (ListPreference) findPreference("athanList");
            if (listPreference != null) {
                Context context = listPreference.getContext();
                listPreference.setEntries(context.getResources().getTextArray(R.array.athanNameSuni));
                listPreference.setEntryValues(context.getResources().getTextArray(R.array.athanValuesSuni));
            }
        }

        // The debugging screen is found the same way as the method screen and refilled with one
        // row per stored alarm time.
        preferenceScreen = (PreferenceScreen) findPreference("debugging");
        if (preferenceScreen == null && "debugging".equals(key))
            preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            preferenceScreen.removeAll();
            PrayerScheduler prayerScheduler;
            prayerScheduler = new PrayerScheduler(getActivity().getApplicationContext());
            // Alarms are rescheduled only when the debugging screen itself is shown, so the times
            // listed below are fresh.
            if ("debugging".equals(key)) {
                prayerScheduler.scheduleAlarmsSafely();
            }

            long[] alarms = prayerScheduler.getStoredAlarmTimes();
            if (alarms != null) {
                for (int i = 0; i < alarms.length; i++) {
                    final Preference pref = new Preference(getActivity());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(alarms[i]);
                    // Keys join the position and the time, so each row gets its own key even when
                    // two stored times are equal.
                    String entry = "debug_entry_" + i + "_" + alarms[i];
                    pref.setKey(entry);
                    // A zero time shows "N/A". Other times show day/month/year and hour:minute,
                    // with one added to the zero-based month and minutes unpadded, so five past
                    // nine prints as 9:5.
                    if (alarms[i] != 0) {
                        entry = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + ", " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
                        pref.setTitle(entry);
                    } else {
                        pref.setTitle("N/A");
                    }

                    preferenceScreen.addPreference(pref);
                }
            } else {
                // When no times are stored, a single non-selectable row says so.
                Preference entryEmpty = new Preference(getActivity());
                entryEmpty.setKey("debug_entry_empty");
                entryEmpty.setTitle("No debugging entries yet");
                entryEmpty.setSelectable(false);
                preferenceScreen.addPreference(entryEmpty);
            }
        }

        // Keys missing from the shown screen are skipped by setClickListenerForKey, so the same
        // calls serve both the root and the nested screens.
        setClickListenerForKey("calc_method");
        setClickListenerForKey("developer");
        setClickListenerForKey("twitter");
        setClickListenerForKey("email");
        setClickListenerForKey("facebook");
        setClickListenerForKey("moon");
        setClickListenerForKey("praytimes");
        setClickListenerForKey("icons");
        setClickListenerForKey("abcalc");

        Preference autoLoc = findPreference("auto_location");
        if (autoLoc != null) {
            autoLoc.setOnPreferenceChangeListener(this);
        }

        Preference notif = findPreference("notifications");
        if (notif != null) {
            notif.setOnPreferenceChangeListener(this);
        }

        Preference debugLoc = findPreference("debug_location");
        if (debugLoc != null) {
            debugLoc.setOnPreferenceChangeListener(this);
        }

        Preference logsPref = findPreference("location_logs");
        if (logsPref != null) {
            logsPref.setOnPreferenceClickListener(this);
        }

        Preference forcePref = findPreference("location_force");
        if (forcePref != null) {
            forcePref.setOnPreferenceClickListener(this);
        }

        // Switches are set from the stored values after every listener is in place.
        refreshSwitchStates();
    }

    /**
     * Returns true when an activity was started for the URL; with showError false a failure stays
     * silent, so a caller can try another link.
     */
    public final boolean openLink(String url, boolean showError) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            if (showError) {
                View view = getView();
                if (view != null) {
                    Snackbar.make(view, "No app can open this link.", Snackbar.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Returning true consumes the click; returning false lets default handling run, which
        // opens the nested screen for a preference that leads to one.
        String key = preference.getKey();
        if (key != null) {
            if (key.equals("location_logs")) {
                SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String logs = prefs.getString("location_debug_logs", "No logs yet.");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Location Debug Logs");
                builder.setMessage(logs);
                builder.setPositiveButton("OK", null);
                builder.setNegativeButton("Clear Logs", new DialogClickHandler(5, prefs));
                builder.setNeutralButton("Copy", new CopyLogsListener(this, logs));
                builder.show();
                return true;
            }

            if (key.equals("location_force")) {
                // A forced update re-enables location updates, sends a broadcast straight to
                // AutoLocationReceiver, and writes a line to the debug log.
                LocationToggler.enable(getActivity(), true);
                Intent intent = new Intent(getActivity(), AutoLocationReceiver.class);
                intent.setAction("com.evvara.skyprayers.LOCATION_UPDATE");
                intent.addFlags(268435456);
                getActivity().sendBroadcast(intent);
                Snackbar.make(getView(), "Location update forced and test intent sent", Snackbar.LENGTH_SHORT).show();
                AutoLocationReceiver.appendDebugLog(getActivity(), "Manual Force Update triggered. Refreshing registration and sending test broadcast.");
                return true;
            }

            if (key.equals("calc_method")) {
                // With no locations, the method screen is blocked with a hint; otherwise the click
                // falls through to return false and the nested screen opens.
                if (this.prayLocations.size() == 0) {
                    Snackbar.make(getView(), R.string.addfirst, Snackbar.LENGTH_LONG).show();
                    return true;
                }
            } else if (key.equals("developer")) {
                openLink("https://twitter.com/devaccount", true);
                return false;
            } else if (key.equals("twitter")) {
                openLink("https://twitter.com/appaccount", true);
                return false;
            } else if (key.equals("email")) {
                // The mail body carries OS version, API level, brand, model and product, so
                // support receives the device details.
                String debugInfo = "Debug-infos:";
                debugInfo += "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.RELEASE + ")";
                debugInfo += "\n OS API Level: " + Build.VERSION.SDK_INT;
                debugInfo += "\n Brand: " + Build.BRAND;
                debugInfo += "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@contact.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "Sky Prayers for Android");
                intent.putExtra("android.intent.extra.TEXT", debugInfo);
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                    Snackbar.make(getView(), "There are no email clients installed.", Snackbar.LENGTH_SHORT).show();
                }
            } else if (key.equals("facebook")) {
                // The Facebook app link is tried first without an error message; the web page is
                // opened only if no app takes that link.
                if (openLink("fb://page/100000000000000", false))
                    return false;

                openLink("https://www.facebook.com/appaccount", true);
                return false;
            } else if (key.equals("abcalc")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.aboutCalcs);
                builder.setMessage(R.string.aboutcalc);
                builder.setNegativeButton(R.string.close, new NoOpClickListener());
                builder.setNeutralButton(null, null);
                builder.show();
            } else
                openLink("" + preference.getTitle(), true);
        }

        return false;
    }

    /**
     * Copies stored switch and notification values into the controls; with no activity nothing
     * changes, and a missing notification set shows as no selection.
     */
    public final void refreshSwitchStates() {
        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

            SwitchPreference autoLocationPref = (SwitchPreference) findPreference("auto_location");
            if (autoLocationPref != null) {
                boolean isAuto = prefs.getBoolean("auto_location", false);
                autoLocationPref.setChecked(isAuto);
            }

            MultiSelectListPreference notifPref = (MultiSelectListPreference) findPreference("notifications");
            if (notifPref != null) {
                Set<String> values = prefs.getStringSet("notifications", null);
                notifPref.setValues(values != null ? new java.util.HashSet<>(values) : new java.util.HashSet<String>());
            }
        }
    }

    /**
     * Attaches this fragment as click listener only when the key exists on the shown screen.
     */
    public final void setClickListenerForKey(String key) {
        Preference pref = findPreference(key);
        if (pref != null) {
            pref.setOnPreferenceClickListener(this);
        }
    }
}
