/*
 * YouTube screen. It hosts a single YoutubeInfoFragment and offers two menu actions. One picks a
 * channel through the fragment's choice dialog; the other is a one-time terms item that hides once
 * the youtube_terms_and_privacy flag is stored.
 */
package com.norlatra.mjasiriamali.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.norlatra.mjasiriamali.R;

import app.share.YoutubeInfoFragment;
import app.ui.support.ChoiceDialogClickListener;

/** The YouTube screen: the stored entries (YoutubeInfoFragment). */
public class YoutubeSearchActivity extends BaseActivity {
    private YoutubeInfoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        setSupportActionBar(findViewById(R.id.toolbar));
        // After a recreation, the fragment is already in the container, so it is looked up first.
        // A new one is created only when none is found.
        fragment = (YoutubeInfoFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new YoutubeInfoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_youtube, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The terms item stays visible until the flag is stored. It hides the next time the menu
        // is prepared after onOptionsItemSelected sets the flag.
        menu.findItem(R.id.menu_terms).setVisible(!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("youtube_terms_and_privacy", false));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_select_channel) {
            // The fragment's current selection index goes both to the dialog, as the checked
            // entry, and to the listener.
            int checked = fragment.selection();
            fragment.showChoices(checked, new ChoiceDialogClickListener(this, checked));
            return true;
        } else if (item.getItemId() == R.id.menu_terms) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("youtube_terms_and_privacy", true).apply();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
