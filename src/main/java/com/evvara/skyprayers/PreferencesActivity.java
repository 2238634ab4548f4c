package com.evvara.skyprayers;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.google.android.material.color.DynamicColors;

import unnamed.ExactAlarmChecker;
import unnamed.LocationToggler;
import unnamed.WindowInsetsHelper;

/**
 * Hosts the settings screen, opens its nested screens (calc_method, debugging) on the back stack,
 * and receives the answers to the permissions the settings ask for.
 */
public class PreferencesActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback
{
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Both are set before the layout is inflated, so its views take the dynamic theme and draw
        // behind the system bars.
        DynamicColors.applyToActivityIfAvailable(this);
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // Edge-to-edge lets content draw under the system bars, so the container is given their
        // insets.
        WindowInsetsHelper.applyInsets(findViewById(R.id.preferences_container));

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragments, nested screens included, back from the manager.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.preferences_container, new PrefsFragment(), "root").commit();
    }

    @Override
    public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen screen) {
        PrefsFragment fragment = new PrefsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, screen.getKey());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.preferences_container, fragment)
                .addToBackStack(screen.getKey()).commit();
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is POST_NOTIFICATIONS from the notifications list; 102 and 103 are the location
        // permissions LocationToggler asks for when auto location is switched on.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 101) {
            if (!granted) {
                ExactAlarmChecker.showMessage(this, R.string.prayer_notifications_disabled_permission);
            } else if (!ExactAlarmChecker.canScheduleExactAlarms(this)) {
                ExactAlarmChecker.openAlarmSettings(this);
                ExactAlarmChecker.showMessage(this, R.string.prayer_notifications_disabled_alarm);
            } else {
                // Alarms are scheduled only when both permissions are in place.
                new PrayerScheduler(this).scheduleAlarmsSafely();
            }
        } else if (requestCode == 102 || requestCode == 103) {
            if (granted) {
                // Called again so the next step runs: background access after 102, registering
                // updates after 103.
                LocationToggler.enable(this, true);
            } else if (grantResults.length > 0) {
                ExactAlarmChecker.disableAutoLocation(this);
                ExactAlarmChecker.showMessage(this, R.string.auto_location_disabled_permission);
                // The switch was already drawn on, so it is set back from the stored value.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.preferences_container);
                if (fragment instanceof PrefsFragment)
                    ((PrefsFragment) fragment).refreshSwitchStates();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the settings and returns to the activity that opened them.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
