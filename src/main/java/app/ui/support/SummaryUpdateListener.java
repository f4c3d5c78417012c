/*
 * Keeps a preference's summary in step with its newly chosen value. One stateless shared instance
 * serves any number of preferences.
 */
package app.ui.support;

import android.preference.ListPreference;
import android.preference.Preference;

public final class SummaryUpdateListener implements Preference.OnPreferenceChangeListener {

    public static final SummaryUpdateListener INSTANCE = new SummaryUpdateListener();

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {

        String stringValue = newValue.toString();
        CharSequence charSequence = stringValue;
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int indexOfValue = listPreference.findIndexOfValue(stringValue);
            // For a ListPreference the summary shows the display entry matching the stored value,
            // so with values ["1","2"] and entries ["Small","Medium"] the value "2" shows
            // "Medium"; an unmatched value clears the summary to null.
            charSequence = indexOfValue >= 0 ? listPreference.getEntries()[indexOfValue] : null;
        }
        preference.setSummary(charSequence);
        // Returning true lets the new value be saved.
        return true;
    }
}
