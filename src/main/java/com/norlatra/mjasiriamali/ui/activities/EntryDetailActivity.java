/*
 * Detail screen for one stored article. On first creation it builds a DetailFragment from the
 * entry_id extra. For its whole lifetime it listens for preference changes through a
 * PreferenceChangeListener.
 */
package com.norlatra.mjasiriamali.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.norlatra.mjasiriamali.R;

import app.share.DetailFragment;
import app.ui.support.BaseDetailActivity;
import app.ui.support.PreferenceChangeListener;

/** One stored article (extra entry_id) in a DetailFragment. */
public class EntryDetailActivity extends BaseDetailActivity {
    /**
     * Kept in a field so onDestroy can unregister the same instance it registered.
     */
    private PreferenceChangeListener preferenceListener;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_entry_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation, the fragment manager restores the fragment itself. Adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            DetailFragment fragment = new DetailFragment();
            Bundle arguments = new Bundle();
            // A missing extra gives an id of 0.
            arguments.putInt("entry_id", getIntent().getIntExtra("entry_id", 0));
            fragment.setArguments(arguments);
            // commitNow adds the fragment synchronously, before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        }
        preferenceListener = new PreferenceChangeListener(this);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /** The toolbar's Up arrow leaves as back does. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // This unregistration pairs with the registration in onCreate.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }
}
