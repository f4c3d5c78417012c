/*
 * Robolectric tests of the article detail screen, opened with remote-config defaults from the
 * config map for a stored article. Each test may change map entries before calling open(), which
 * applies them and starts the activity. open() waits until the related-posts list has filled in.
 * await() alternates between draining app.executor and idling the main looper, and stored() reads
 * the article back through its DAO to check what the screen wrote. shareTo() opens the share
 * dialog and picks one grid entry, returning the intent that was started.
 */
package com.norlatra.mjasiriamali.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norlatra.mjasiriamali.MyApplication;
import com.norlatra.mjasiriamali.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import linkimpl.LinkServiceImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import model.Article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryDetailActivityTest {
    private MyApplication app;
    private ActivityController<EntryDetailActivity> controller;
    /**
     * Values are strings, even the boolean flags, and are given to remote config as defaults each
     * time a screen is opened.
     */
    private final Map<String, Object> config = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        for (String key : new String[]{"show_entry_detail_social_buttons", "is_show_related_post", "is_use_in_app_deep_link"}) config.put(key, "true");
        config.put("app_dynamic_link_domain", "links.example.com");
        // Two articles, ids 1 and 2, so the screen for article 1 has article 2 to list as a
        // related post.
        MainActivityTest.article(1, "Title", 1000, 0);
        MainActivityTest.article(2, "Second", 2000, 0);
    }

    private EntryDetailActivity open(int id, boolean goHome) throws Exception {
        // Reapplied on every open, so map changes made between opens take effect.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        Intent intent = new Intent(app, EntryDetailActivity.class).putExtra("entry_id", id).putExtra("is_go_home", goHome);
        controller = Robolectric.buildActivity(EntryDetailActivity.class, intent).setup();
        // Related posts appear asynchronously; waiting for them means the screen's background
        // loading has been delivered.
        await(() -> ((LinearLayout) controller.get().findViewById(R.id.relatedContainer)).getChildCount() > 0);
        return controller.get();
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 50 rounds without failing; callers assert afterwards.
        for (int i = 0; i < 50 && !condition.call(); i++) {
            // Waiting on an empty task lets earlier executor work reach this point; idling then
            // runs what that work posted to the main thread.
            app.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Article stored(int id) throws Exception {
        // DAO access runs on app.executor and is awaited, keeping it off the main thread.
        return app.executor.submit(() -> app.getContactsModel().database.articleDao().getEntry(id)).get();
    }

    private Intent shareTo(int position) {
        shadowOf(controller.get()).clickMenuItem(R.id.menu_share);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("share_detail");
        // The share grid is the first child of the dialog's custom-view container.
        View content = dialog.requireDialog().findViewById(androidx.appcompat.R.id.custom);
        AbsListView grid = (AbsListView) ((android.view.ViewGroup) content).getChildAt(0);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the intent of the activity that the chosen share entry started.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void showsArticleMarksItReadWithExtras() throws Exception {
        EntryDetailActivity activity = open(1, false);
        assertEquals("Title", ((TextView) activity.findViewById(R.id.detail_title)).getText().toString());
        TextView content = activity.findViewById(R.id.detail_content);
        assertEquals("Body", content.getText().toString().trim());
        // 16 is the text size with the default font-size choice, which the dialog shows as
        // position 2.
        assertEquals(16f, content.getTextSize(), 0.1f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.socialButtonsContainer).getVisibility());
        LinearLayout related = activity.findViewById(R.id.relatedContainer);
        assertEquals("Second", ((TextView) related.getChildAt(0)).getText().toString());
        Article article = stored(1);
        // Opening clears the new flag (height) and marks the article read (status 1).
        assertEquals(0, article.height);
        assertEquals(1, article.status);
    }

    @Test
    public void favouriteToggleIsStoredAndShownInMenu() throws Exception {
        EntryDetailActivity activity = open(1, false);
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        // Clicking the favourite item sets filePath to 1 in the database.
        await(() -> stored(1).filePath == 1);
        // Always runs the full 50 rounds, giving the menu refresh time to run after the write.
        await(() -> false);
        assertEquals(1, stored(1).filePath);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_favorite).isChecked());

        shadowOf(activity).clickMenuItem(R.id.menu_favorite); // the screen is left before the menu refresh runs
        app.executor.submit(() -> { }).get();
        // The activity is destroyed right after the write is queued, yet the stored value must
        // still change.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stored(1).filePath);
    }

    @Test
    public void fontSizePickIsStoredAndRecreates() throws Exception {
        EntryDetailActivity activity = open(1, false);
        shadowOf(activity).clickMenuItem(R.id.menu_font_size);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 is checked when no size has been chosen.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Picking the size already in use only closes the dialog; the same activity stays.
        assertSame(activity, controller.get());

        shadowOf(activity).clickMenuItem(R.id.menu_font_size);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(app).getString("entry_detail_font_size", ""));
        // A different size is stored as its index string and recreates the activity.
        assertNotSame(activity, controller.get());
    }

    @Test
    public void shareMakesShortLinkFallsBackToLongOrGoesStraight() throws Exception {
        open(1, false);
        // Entry 1 wraps the real share intent in a chooser, whose text is the title, a newline and
        // the short link.
        String text = shareTo(1).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Title\nhttps://links.example.com/"));
        // substring(6) skips "Title\n"; the short link's last path segment keys the long link in
        // LinkServiceImpl.LINKS.
        Uri longLink = LinkServiceImpl.LINKS.get(Uri.parse(text.substring(6)).getLastPathSegment());
        assertEquals("http://news.example.com/1", longLink.getQueryParameter("link"));
        assertNull(longLink.getQueryParameter("st")); // no image: no st/si

        config.put("app_dynamic_link_domain", "");
        open(1, false);
        text = shareTo(1).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // With no link domain, the share falls back to the long link, whose host is then empty.
        assertTrue(text, text.startsWith("Title\nhttps:///?link=http"));

        config.put("is_use_in_app_deep_link", "false");
        open(1, false);
        // With in-app deep links off, entry 2 starts a direct intent to a fixed app package,
        // carrying only the article URL.
        Intent direct = shareTo(2);
        assertEquals("com.whatsapp", direct.getPackage());
        assertEquals("http://news.example.com/1", direct.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void browserAndSocialButtonsOpenTheirLinks() throws Exception {
        config.put("google_url", "http://social.example.com/g");
        config.put("youtube_url", "https://www.youtube.com/channel/UC1");
        EntryDetailActivity activity = open(1, false);
        shadowOf(activity).clickMenuItem(R.id.menu_open_in_browser);
        assertEquals("http://news.example.com/1", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.google_btn).performClick();
        assertEquals("http://social.example.com/g", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.youtube_btn).performClick();
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals("https://www.youtube.com/channel/UC1", channel.getDataString());
        // The YouTube URL is opened in the app with that package name.
        assertEquals("com.google.android.youtube", channel.getPackage());
        // A view that is not a social button starts nothing.
        activity.onSocialItemClick(activity.findViewById(R.id.detail_title));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // From here, intents that no activity resolves cannot be started.
        shadowOf(app).checkActivities(true); // neither the YouTube app nor a browser: the URL is shown
        activity.findViewById(R.id.youtube_btn).performClick();
        assertEquals("https://www.youtube.com/channel/UC1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upArrowWithGoHomeStartsHomeOnClearedTaskElseCloses() throws Exception {
        EntryDetailActivity activity = open(1, true);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home screen starts on a cleared task, so no earlier screens remain behind it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());

        activity = open(1, false);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Without is_go_home, up starts nothing and only finishes the screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
