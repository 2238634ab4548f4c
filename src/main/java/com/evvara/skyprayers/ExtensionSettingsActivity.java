/*
 * Shows a settings screen whose PreferenceFragmentCompat loads the extpref XML. The activity
 * applies dynamic colors and edge-to-edge, sets up the toolbar's up button and swaps the fragment
 * into the container. Pressing up finishes the activity.
 */
package com.evvara.skyprayers;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.color.DynamicColors;

import unnamed.WindowInsetsHelper;

public class ExtensionSettingsActivity extends AppCompatActivity
{
    public static class ExtensionPrefsFragment extends PreferenceFragmentCompat
    {
        /**
         * One static listener is shared by every fragment instance.
         */
        public static final PreferenceSummaryUpdater summaryProvider = new PreferenceSummaryUpdater();

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            addPreferencesFromResource(R.xml.extpref);

            // Listen for changes of the name preference
            Preference pref = findPreference("pref_name");
            // findPreference returns null if the key is missing, so extpref must define
            // "pref_name" or this line throws.
            pref.setOnPreferenceChangeListener(summaryProvider);

            // Show the stored value right away
            Context context = pref.getContext();
            // The change listener fires only on user edits, so it is called once by hand with the
            // stored value, or "" when nothing is stored.
            summaryProvider.onPreferenceChange(pref, PreferenceManager.getDefaultSharedPreferences(context).getString(pref.getKey(), ""));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        DynamicColors.applyToActivityIfAvailable(this);
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        WindowInsetsHelper.applyInsets(findViewById(R.id.preferences_container));

        //
        // Set the toolbar's up indicator
        //
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.app_logo);
            // Mask and value 4 are ActionBar.DISPLAY_HOME_AS_UP, so only the up option is switched
            // on and the other display options stay as they were.
            getSupportActionBar().setDisplayOptions(4, 4);
        }

        // Show the preferences fragment
        ExtensionPrefsFragment fragment = new ExtensionPrefsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.preferences_container, fragment).commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Up closes this screen rather than navigating to a declared parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
