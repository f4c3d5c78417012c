/*
 * Home screen. It applies the stored theme and installs the feed list plus a toolbar fragment. It
 * also dispatches the options menu: manual or search syncs through FeedSyncWorker, dialogs for
 * theme, sharing, contacts and sync status, and the settings and YouTube screens. A toolbar tap
 * writes a timestamp preference, and the toolbar fragment reacts to that change.
 */
package com.norlatra.mjasiriamali.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.norlatra.mjasiriamali.MyApplication;
import com.norlatra.mjasiriamali.R;
import com.norlatra.mjasiriamali.service.FeedSyncWorker;

import app.share.FeedFragment;
import app.share.ShareDialogFragment;
import app.share.ThemePickerDialogFragment;
import app.share.ToolbarFragment;
import app.ui.support.ContactDialogClickListener;
import app.ui.support.MainActivityClickListener;
import app.ui.support.PreferenceChangeListener;
import social.SocialLinks;
import theme.ThemeUtils;

/** The launcher and home screen: the feed list, its toolbar and the app's menu. */
public class MainActivity extends BaseActivity {
    /**
     * Exposes the toolbar-tap action to the click listener attached in onCreate.
     */
    public final Controller controller = new Controller();
    private PreferenceChangeListener preferenceListener;

    public final class Controller {
        /** A tap on the toolbar: stores the time under toolbar_clicked, and ToolbarFragment refreshes the toolbar. */
        public void handleClick() {
            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                    .putLong("toolbar_clicked", System.currentTimeMillis()).apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so views inflate with it.
        // A stored name equal to "dark" or "light" selects that style. Any other value, including
        // the default, matches neither and leaves the manifest theme.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String themeName = preferences.getString("theme_app", "");
        for (int theme : ThemeUtils.themeValues()) {
            if (ThemeUtils.themeName(theme).equals(themeName)) setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Taps on the toolbar go through MainActivityClickListener.
        toolbar.setOnClickListener(new MainActivityClickListener(this));
        // These fragments are added only on first creation, because after a recreation the
        // fragment manager restores them.
        if (savedInstanceState == null) {
            // FeedFragment fills the container. ToolbarFragment is added by tag only, with no
            // container, so it has no view of its own.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new FeedFragment())
                    .add(new ToolbarFragment(), "toolbar")
                    .commitNow();
        }
        // The listener stays registered for the activity's whole life and is removed in onDestroy.
        preferenceListener = new PreferenceChangeListener(this);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh enqueues a sync whose input data carries id 1.
        if (id == R.id.menu_refresh) {
            sync(new Data.Builder().putInt("id", 1).build());
        } else if (id == R.id.menu_search) {
            // The query is read when the positive button is pressed, not when the dialog opens.
            // The sync input marks the run as a search and carries that text.
            EditText query = new EditText(this);
            new AlertDialog.Builder(this).setTitle(R.string.menu_search).setView(query)
                    .setPositiveButton(R.string.menu_search, (dialog, which) -> sync(new Data.Builder()
                            .putBoolean("is_search", true).putString("search_query", query.getText().toString()).build()))
                    .show();
        } else if (id == R.id.menu_theme) {
            new ThemePickerDialogFragment().show(getSupportFragmentManager(), "theme");
        } else if (id == R.id.menu_share_app) {
            ShareDialogFragment dialog = new ShareDialogFragment();
            Bundle arguments = new Bundle();
            // The share text is formatted with the site's base address from remote config.
            arguments.putString("shareBody", getString(R.string.share_app_body, SocialLinks.baseUrl()));
            dialog.setArguments(arguments);
            dialog.show(getSupportFragmentManager(), "share");
        } else if (id == R.id.menu_call || id == R.id.menu_email) {
            // Call and email share one branch. The string array shown and the listener's mode (0
            // for phones, 1 for emails) both follow which item was chosen.
            boolean call = id == R.id.menu_call;
            String[] items = getResources().getStringArray(call ? R.array.contact_phones : R.array.contact_emails);
            new AlertDialog.Builder(this).setTitle(item.getTitle())
                    .setItems(items, new ContactDialogClickListener(this, items, call ? 0 : 1)).show();
        } else if (id == R.id.menu_sync_status) {
            // The sync status view and the app's model go to the dialog's positive-button
            // listener, which fills in the status.
            AppCompatTextView status = findViewById(R.id.sync_status);
            new AlertDialog.Builder(this).setTitle(R.string.menu_sync_status).setMessage(R.string.sync_status_message)
                    .setPositiveButton(R.string.menu_sync_status,
                            new ContactDialogClickListener(((MyApplication) getApplication()).getContactsModel(), status))
                    .show();
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.menu_youtube) {
            startActivity(new Intent(this, YoutubeSearchActivity.class));
        } else {
            // Unknown ids are left to the superclass, which decides the result; every branch
            // handled here returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Each call enqueues a new one-time request, so repeated taps queue separate runs.
     */
    private void sync(Data input) {
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(FeedSyncWorker.class).setInputData(input).build());
    }
}
