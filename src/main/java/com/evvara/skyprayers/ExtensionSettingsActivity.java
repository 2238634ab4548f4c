package com.evvara.skyprayers;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.Preference;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BasePreferenceFragment;
import unnamed.DrawableLoader;
import unnamed.FragmentManager;
import unnamed.PagerController;
import unnamed.PrefsNameHelper;
import unnamed.ToolbarWrapper;
import unnamed.TransactionRecord;

public class ExtensionSettingsActivity extends BaseActivity
{
    /**
     * Shows the extension preferences and keeps the name preference's summary in step with its
     * value.
     */
    public static class ExtensionPrefsFragment extends BasePreferenceFragment
    {
        public static final PreferenceSummaryUpdater summaryProvider = new PreferenceSummaryUpdater();

        @Override
        public final void onCreatePreferences(String rootKey) {

            // The preference manager is created in super.onCreate; inflating earlier would have
            // nowhere to attach.
            if (preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            setPreferenceScreen(preferenceManager.inflateFromResource(requireContext(), R.xml.extpref, preferenceManager.preferenceScreen));

            // Listen for changes of the name preference
            Preference pref = findPreference("pref_name");
            // The change listener only fires on later edits, so the stored value is shown
            // separately below.
            pref.setOnPreferenceChangeListener(summaryProvider);

            // Show the stored value right away
            Context context = pref.getContext();
            // An unset name is shown as an empty summary.
            summaryProvider.updateSummary(pref, context.getSharedPreferences(PrefsNameHelper.defaultPrefsName(context), 0).getString(pref.getKey(), ""));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate, or the window is created with the old
        // theme.
        AppUtils.applyTheme(this);
        PagerController.prepareWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        PagerController.adjustView(findViewById(R.id.preferences_container));

        //
        // Set the toolbar's up indicator
        //
        if (getSupportActionBar() != null) {
            ToolbarWrapper tb = (ToolbarWrapper) getSupportActionBar().decorToolbar;
            tb.navigationIcon = DrawableLoader.load(tb.toolbar.getContext(), 2131231159);
            tb.updateNavigationIcon();
            // Display option 4 turns on the up indicator, which onOptionsItemSelected handles as
            // home.
            getSupportActionBar().setDisplayOptions(4, 4);
        }

        // Show the preferences fragment
        final FragmentManager transaction = getSupportFragmentManager();
        TransactionRecord ft = new TransactionRecord(transaction);
        ExtensionPrefsFragment fragment = new ExtensionPrefsFragment();
        ft.replace(R.id.preferences_container, fragment);
        // Replacing the container each time keeps a single fragment even if onCreate runs again.
        ft.commitInternal(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
