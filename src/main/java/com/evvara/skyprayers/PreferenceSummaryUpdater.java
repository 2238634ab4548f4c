/*
 * Keeps a preference's summary in step with its new value: a list preference shows the entry label
 * that matches the value, or no summary when none matches, and any other preference shows the
 * value's text; every change is accepted.
 */
package com.evvara.skyprayers;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceChangeListener;

public final class PreferenceSummaryUpdater implements OnPreferenceChangeListener {

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            CharSequence[] entries = listPreference.getEntries();
            preference.setSummary(index >= 0 ? entries[index] : null);
            return true;
        }

        preference.setSummary(stringValue);
        return true;
    }
}
