/*
 * Drives MainActivity under Robolectric against a database seeded with two articles. It checks the
 * article list and how it reacts to preference changes, the toolbar, the theme, share, contact and
 * sync dialogs, a network refresh with search, and the menu's activity launches. setUp inserts
 * rows through the application's executor before the activity is built, then flush lets background
 * work and its main-thread posts finish so the list is loaded before a test looks. Fragment
 * dialogs are reached by tag through dialogView, which walks the dialog's views with find.
 * tearDown clears the static WorkManager delegate that the refresh test installs, so it cannot
 * leak into later tests.
 */
package com.norlatra.mjasiriamali.ui.activities;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.norlatra.mjasiriamali.MyApplication;
import com.norlatra.mjasiriamali.R;
import com.norlatra.mjasiriamali.service.FeedSyncWorker;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import androidx.appcompat.app.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MyApplication app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The parameters bind in order to id, title, parentLink, guid and filePath. The second row
        // gets the larger parentLink and filePath 1, and the tests below expect it first in the
        // list and alone in favorites view.
        article(1, "Older", 1000, 0);
        article(2, "Newer", 2000, 1);
        // setup() takes the activity through create, start and resume before flush lets its first
        // load complete.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        flush();
    }

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Static so other tests can seed rows. It runs the insert on app.executor and blocks on get(),
     * so the row exists before the caller goes on and an SQL failure comes back as an
     * ExecutionException.
     */
    static void article(int id, String title, long pubdate, int favorite) throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.executor.submit(() -> app.getContactsModel().database.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO article (id, periodicalId, title, link, date, parentLink, guid, description, type, parent, height, filePath, status)"
                        + " VALUES (?, 1, ?, 'Ann', 'today', ?, ?, '', '<p>Body</p>', 'Summary', 1, ?, 0)",
                new Object[]{id, title, pubdate, "http://news.example.com/" + id, favorite})).get();
    }

    /**
     * Each round waits for an empty task submitted to app.executor, then idles the main looper so
     * results posted back to the UI run. Three rounds leave room for a result that starts more
     * background work and posts again.
     */
    private void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            app.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ListView list() {
        return controller.get().findViewById(R.id.entry_list);
    }

    /**
     * Depth-first search that returns the root itself when it matches, otherwise the first match
     * in child order, or null when nothing under root has the type.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Idling first lets the pending fragment transaction commit so the dialog exists. A missing
     * tag makes dialog null and the call throws.
     */
    private <T extends View> T dialogView(String tag, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
        return find(dialog.requireDialog().getWindow().getDecorView(), type);
    }

    @Test
    public void listsStoredArticlesOpensOneAndRefreshesOnViewMode() throws Exception {
        ListView list = list();
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds "Newer", so the adapter puts the row seeded second ahead of the first.
        assertEquals("Newer", ((model.Article) list.getAdapter().getItem(0)).title);
        // Position 1 is "Older", seeded with id 1, which is why the started intent must carry
        // entry_id 1.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EntryDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("entry_id", 0));

        // commit() writes synchronously, so the change is stored before flush runs whatever work
        // it triggers.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("entry_detail_font_size", "4").commit();
        flush();
        // A font size of "4" must give the first row's title a text size of 22, within 0.1.
        assertEquals(22f, ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.entry_title)).getTextSize(), 0.1f);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("view_mode", "favorites").commit();
        flush();
        // Favorites view keeps one of the two rows, the one seeded with filePath 1.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void toolbarTapRefreshesToolbar() throws Exception {
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        toolbar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The subtitle counts the two rows seeded in setUp.
        assertEquals("2 articles", toolbar.getSubtitle().toString());
    }

    @Test
    public void themePickStoresNameAndRecreates() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_app", "light").commit();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity first = controller.get();
        // "light" is stored first, so picking position 0 chooses the theme already in use.
        shadowOf(first).clickMenuItem(R.id.menu_theme);
        ListView themes = dialogView("theme", ListView.class);
        assertEquals("light", themes.getAdapter().getItem(0));
        themes.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Re-picking the current theme must not recreate: the controller still holds the same
        // instance and no configuration change is under way.
        assertSame(first, controller.get());
        assertFalse(first.isChangingConfigurations());

        shadowOf(first).clickMenuItem(R.id.menu_theme);
        // Position 1 is a different theme, so the activity must store "dark" and be recreated with
        // the dark style.
        dialogView("theme", ListView.class).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dark", PreferenceManager.getDefaultSharedPreferences(app).getString("theme_app", ""));
        MainActivity recreated = controller.get();
        assertNotSame(first, recreated);
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(recreated).callGetThemeResId());
    }

    @Test
    public void shareTheAppThroughChooserOrTargetPackage() {
        shadowOf(controller.get()).clickMenuItem(R.id.menu_share_app);
        AbsListView grid = dialogView("share", AbsListView.class);
        // The share dialog offers three targets. Position 1 wraps a send intent in a system
        // chooser. Position 2 targets one app package directly.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(controller.get()).clickMenuItem(R.id.menu_share_app);
        grid = dialogView("share", AbsListView.class);
        grid.performItemClick(null, 2, 2);
        // A long click on position 0 is expected to show that target's name as a toast, which the
        // next assertion reads.
        assertEquals("com.whatsapp", shadowOf(controller.get()).getNextStartedActivity().getPackage());
        ((AdapterView.OnItemLongClickListener) grid.getOnItemLongClickListener()).onItemLongClick(grid, null, 0, 0);
        assertEquals("Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactDialogsDialMailAndSync() throws Exception {
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.menu_call);
        AlertDialog calls = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        calls.getListView().performItemClick(null, 0, 0);
        // Call-list positions 0 and 2 must each start an intent whose data is a tel: URI for the
        // matching number.
        assertEquals("tel:+255 700 000 001", shadowOf(activity).getNextStartedActivity().getData().toString());
        calls.getListView().performItemClick(null, 2, 2);
        assertEquals("tel:+255 700 000 003", shadowOf(activity).getNextStartedActivity().getData().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_email);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The e-mail entry at position 1 uses ACTION_SENDTO with a mailto: URI rather than a send
        // intent.
        assertEquals("mailto:editor@example.com", mail.getData().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_sync_status);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppCompatTextView status = activity.findViewById(R.id.sync_status);
        // The status is filled from another thread, so the loop polls up to 50 times at 100 ms,
        // about 5 s, and stops as soon as text appears.
        for (int i = 0; i < 50 && status.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2 sources, 2 unread", status.getText().toString());
    }

    @Test
    public void refreshShowsEverySourceOnTheSameScreenAndSearchEnqueues() throws Exception {
        Configuration configuration = app.getWorkManagerConfiguration();
        // Installs a real WorkManagerImpl built from the application's own configuration and task
        // executor, so WorkManager.getInstance in this test returns it.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        MockWebServer server = new MockWebServer();
        // One RSS response per source, each with a single item, served in request order.
        for (String title : new String[]{"First", "Second"})
            server.enqueue(new MockResponse().setBody("<rss><channel><item><title>" + title + "</title><link>http://site/" + title + "</link></item></channel></rss>"));
        app.executor.submit(() -> {
            SupportSQLiteDatabase db = app.getContactsModel().database.getOpenHelper().getWritableDatabase();
            // Replaces every feed source with two rows that point at the mock server's paths /1
            // and /2.
            db.execSQL("DELETE FROM feed_source");
            for (int i = 1; i <= 2; i++)
                db.execSQL("INSERT INTO feed_source (id, catId, title, url, web) VALUES (?, 1, 's', ?, '')", new Object[]{i, server.url("/" + i).toString()});
        }).get();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_refresh);
        // The refresh runs in the background over the network, so the loop polls up to 200 times
        // at 50 ms, about 10 s, flushing each time until four rows show.
        for (int i = 0; i < 200 && list().getAdapter().getCount() < 4; i++) {
            Thread.sleep(50);
            flush();
        }
        assertEquals(4, list().getAdapter().getCount()); // the two stored before and one of each source
        server.shutdown();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_search);
        AlertDialog search = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        find(search.getWindow().getDecorView(), EditText.class).setText("q");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the search, exactly two work entries must carry FeedSyncWorker's class name as
        // tag.
        assertEquals(2, WorkManager.getInstance(app).getWorkInfosByTag(FeedSyncWorker.class.getName()).get().size());
    }

    @Test
    public void settingsAndYoutubeOpenFromMenu() {
        shadowOf(controller.get()).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(controller.get()).clickMenuItem(R.id.menu_youtube);
        assertEquals(YoutubeSearchActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
