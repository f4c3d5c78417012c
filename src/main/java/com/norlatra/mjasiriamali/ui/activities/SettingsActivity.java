/*
 * Settings screen. It loads the preference tree from XML and keeps the summaries of four list
 * preferences up to date. It enables the interval setting only while sync is on, and listens for
 * preference changes until it is destroyed.
 */
package com.norlatra.mjasiriamali.ui.activities;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.norlatra.mjasiriamali.R;

import app.ui.support.DelegatePreferenceActivity;
import app.ui.support.PreferenceChangeListener;
import app.ui.support.SummaryUpdateListener;
import utils.SettingsUtils;

public class SettingsActivity extends DelegatePreferenceActivity {
    private PreferenceChangeListener preferenceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Each of these list preferences gets the shared summary listener. The listener is also
        // called once with the current value, so summaries show before any change is made.
        for (String key : new String[]{"sync_interval_minutes", "feeds_limit", "entry_detail_font_size", "view_mode"}) {
            Preference preference = findPreference(key);
            preference.setOnPreferenceChangeListener(SummaryUpdateListener.INSTANCE);
            // The cast relies on each of these four keys being a ListPreference in the settings
            // XML.
            SummaryUpdateListener.INSTANCE.onPreferenceChange(preference, ((ListPreference) preference).getValue());
        }
        // This enabled state is read once, at creation, from the stored synchronization flag.
        findPreference("sync_interval_minutes").setEnabled(SettingsUtils.isSyncEnabled(this));
        preferenceListener = new PreferenceChangeListener(this);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }
}
