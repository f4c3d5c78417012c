/*
 * Base for detail screens: on creation it inflates the subclass layout, hooks up an optional
 * toolbar with an up button, reads the is_go_home extra, and reads Firebase Remote Config flags to
 * decide whether AdManager loads an interstitial and a banner. The options menu styles its font
 * size, share and browser items. Font size opens a single-choice dialog, and
 * ChoiceDialogClickListener writes the chosen index to default shared preferences. Back shows an
 * interstitial if one is ready, then may relaunch MainActivity as a fresh task.
 */
package app.ui.support;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norlatra.mjasiriamali.R;
import com.norlatra.mjasiriamali.ui.activities.BaseActivity;

import utils.AdManager;
import utils.ShareUtils;

import intents.IntentFactory;

import com.norlatra.mjasiriamali.ui.activities.MainActivity;
import social.SocialLinks;

import logging.Logger;

public abstract class BaseDetailActivity extends BaseActivity {

    /**
     * Assigned in onCreate only when the layout id is positive; it stays null if neither a toolbar
     * nor the theme supplies a support action bar.
     */
    public ActionBar actionBar;
    /**
     * Set from the "is_go_home" extra. When true, leaving through back starts MainActivity and
     * finishes this screen.
     */
    public boolean isGoHome;

    /**
     * Return zero or less to skip all of onCreate's setup: no content view, toolbar, extras or
     * ads, so isGoHome stays false.
     */
    public abstract int getLayoutResId();

    @Override
    public void onBackPressed() {
        // The ad is shown before the normal back handling, and only when AdManager reports it
        // loaded; otherwise back proceeds with no ad.
        if (AdManager.interstitialAd.isReady()) {
            AdManager.interstitialAd.showAd();
        }
        // Exceptions from the superclass back handling are caught so that the isGoHome relaunch
        // below still runs.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isGoHome) {
            Intent intent = new Intent();
            // CLEAR_TASK with NEW_TASK discards the current task, so MainActivity becomes its only
            // activity and back from there exits rather than returning here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(BaseDetailActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything below depends on a real layout, so a subclass with no layout gets only the
        // BaseActivity creation.
        if (getLayoutResId() > 0) {
            setContentView(getLayoutResId());

            // The layout may omit a view with this id; the activity then keeps whatever action bar
            // its theme provides.
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }

            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            Intent intent = getIntent();
            // The extras check keeps isGoHome false when the screen is opened with no extras at
            // all.
            if (intent != null && intent.getExtras() != null) {
                isGoHome = intent.getBooleanExtra("is_go_home", false);
            }


            // Starts false, so a Remote Config failure means no interstitial is loaded on this
            // screen.
            boolean isInterstitialEntryDetail = false;

            try {
                isInterstitialEntryDetail = FirebaseRemoteConfig.getInstance().
                        getBoolean("show_interstitial_entry_detail");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isInterstitialEntryDetail) {
                boolean isFacebookInterstitialEntryDetail = false;
                try {
                    isFacebookInterstitialEntryDetail = FirebaseRemoteConfig.getInstance().
                            getBoolean("show_fb_interstitial_entry_detail");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String facebookInterstitialEntryDetail = "";
                try {
                    facebookInterstitialEntryDetail = FirebaseRemoteConfig.getInstance().
                            getString("facebook_interstitial_entry_detail").trim();
                } catch (Exception e) {
                    Logger.log("getFbInterstitialEntryDetail() error= %s", e.getMessage());
                }

                try {
                    // handler is not declared here, so it is inherited; created during onCreate,
                    // it is bound to the main thread's looper. Failures in this block or in the ad
                    // load are ignored, and creation continues.
                    handler = new Handler();
                    AdManager.loadInterstitial(this);
                } catch (Exception e) {

                }

            }

            // Starts true, but getBoolean returns false for an unset key, so the true default
            // matters only when the Remote Config call itself throws.
            boolean isBannerAdsEntryDetail = true;

            try {
                isBannerAdsEntryDetail = FirebaseRemoteConfig.getInstance().
                        getBoolean("show_banner_ads_entry_detail");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (isBannerAdsEntryDetail) {
                    AdManager.loadBanner(this, null);
                }
            } catch (Exception e) {

            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // If inflation fails, the menu simply lacks these items; the superclass result is still
        // returned.
        try {
            // add menu items
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_entry_detail, menu);
        } catch (Exception e) {

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each item is looked up and styled only if present, so a subclass menu that removes one
        // of them does not fail here.
        MenuItem fontSizeMenuItem = menu.findItem(R.id.menu_font_size);
        if (fontSizeMenuItem != null) {
            ShareUtils.styleMenuItem(this, fontSizeMenuItem);
        }


        MenuItem menuItem = menu.findItem(R.id.menu_share);
        if (menuItem != null) {
            ShareUtils.styleMenuItem(this, menuItem);
        }

        MenuItem browserItem = menu.findItem(R.id.menu_open_in_browser);
        if (browserItem != null) {
            ShareUtils.styleMenuItem(this, browserItem);
            // The browser item is forced visible whatever its state in the menu resource.
            browserItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) return false;

        // Only the font size item is handled here; every other id, including home/up, goes to the
        // superclass.
        if (item.getItemId() != R.id.menu_font_size) {
            return super.onOptionsItemSelected(item);
        }

        // The stored value is the index into the font size titles array; "2" is used when nothing
        // is stored or the read throws, so the third title starts checked.
        String fontSizeIndex = "2";

        try {
            fontSizeIndex = PreferenceManager.getDefaultSharedPreferences(this).
                    getString("entry_detail_font_size", "2");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, a stored "0" marks the first title in the dialog as checked.
        int checkedItem = Integer.parseInt(fontSizeIndex);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pref_title_item_font_size);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.pref_font_size_titles), checkedItem,
                new ChoiceDialogClickListener(BaseDetailActivity.this, checkedItem));
        builder.show();
        return true;
    }

    /**
     * The appcompat call throws IllegalStateException when the window decor already supplies an
     * action bar; that is caught here so onCreate keeps going.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        try {
            super.setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the clicked view's id to a social URL and opens it; an unknown id returns without
     * opening anything.
     */
    public void onSocialItemClick(View view) {

        String uri = "";

        switch (view.getId()) {
            case R.id.google_btn:
                uri = SocialLinks.getGoogleUrl();
                break;
            case R.id.instagram_btn:
                uri = SocialLinks.getInstagramUrl();
                break;
            case R.id.twitter_btn:
                uri = SocialLinks.getTwitterUrl();
                break;
            case R.id.youtube_btn:
                try {
                    // Stripping the channel path prefix, under either scheme, leaves only the
                    // channel id for the channel intent. If building or starting that intent
                    // throws, the full URL is opened instead.
                    startActivity(IntentFactory.createChannelIntent(this,
                            SocialLinks.getYoutubeUrl().replace(
                                    "http://www.youtube.com/channel/", "").replace("https://www.youtube.com/channel/", "")
                    ));
                    return;
                } catch (Exception e) {
                    uri = SocialLinks.getYoutubeUrl();
                }
                break;
            default:
                return;
        }

        // Reached by the Google, Instagram and Twitter cases, and by the YouTube fallback.
        ShareUtils.openUrl(BaseDetailActivity.this, uri);

    }

    /**
     * These lifecycle overrides only defer to BaseActivity and add no behaviour of their own.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
