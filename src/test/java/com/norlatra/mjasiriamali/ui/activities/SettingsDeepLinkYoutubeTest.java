/*
 * Exercises the settings screen, the deep-link entry activity and the YouTube search screen under
 * Robolectric, each built fresh per test. settle waits on app.executor and idles the main looper
 * so background loads and their UI posts finish before assertions. Deep links go through
 * LinkService and LinkServiceImpl: api.doWrite turns a long link into a short one and remembers
 * the pair in a static map, and getDynamicLink maps a short link back and reads its link=
 * parameter. FirebaseRemoteConfig.getInstance() is one shared instance whose values persist, so
 * tearDown puts is_use_android_job back to false and clears the WorkManager delegate.
 */
package com.norlatra.mjasiriamali.ui.activities;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.*;
import android.view.*;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.work.*;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norlatra.mjasiriamali.MyApplication;
import com.norlatra.mjasiriamali.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import app.ui.support.DeepLinkResultListener;
import linkimpl.LinkServiceImpl;
import linkimpl.ShortLinkRequest;
import links.LinkService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDeepLinkYoutubeTest {
    /**
     * doWrite uses the long link's authority as the short link's domain, so short links made here
     * also start with this prefix.
     */
    private static final String LINKS = "https://links.example.com/";
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
        // setDefaultsAsync merges with putAll, so writing false overwrites the true that the
        // JobScheduler test sets.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("is_use_android_job", false));
    }

    /** Runs the screens' executor work and what it posts back to the UI thread. */
    private void settle() throws Exception {
        app.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsListPreferencesShowTheirEntry() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each list preference must show the entry matching its default value as its summary.
        String[][] shown = {{"sync_interval_minutes", "1 hour"}, {"feeds_limit", "100"}, {"entry_detail_font_size", "Normal"}, {"view_mode", "All articles"}};
        for (String[] row : shown) assertEquals(row[1], activity.findPreference(row[0]).getSummary().toString());

        Preference interval = activity.findPreference("sync_interval_minutes");
        // The change listener is called directly, so nothing is stored, and for "7" the summary
        // must end up null.
        interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "7");
        assertNull(interval.getSummary());
    }

    @Test
    public void syncSwitchSchedulesWorkAndEnablesInterval() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        WorkManager work = WorkManager.getInstance(app);
        Preference interval = activity.findPreference("sync_interval_minutes");
        CheckBoxPreference sync = (CheckBoxPreference) activity.findPreference("synchronization");
        // The interval stays disabled while synchronization is off and follows the checkbox both
        // ways.
        assertFalse(interval.isEnabled());

        sync.setChecked(true);
        assertTrue(interval.isEnabled());
        // Turning sync on must enqueue one unfinished unique work named feed_periodic_sync.
        // Turning it off must leave that work CANCELLED.
        List<WorkInfo> infos = work.getWorkInfosForUniqueWork("feed_periodic_sync").get();
        assertEquals(1, infos.size());
        assertFalse(infos.get(0).getState().isFinished());

        sync.setChecked(false);
        assertFalse(interval.isEnabled());
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("feed_periodic_sync").get().get(0).getState());
    }

    @Test
    public void syncSwitchUsesJobSchedulerWhenRemoteConfigSaysSo() throws Exception {
        // The flag is set before the activity is built, so whatever reads it during this test sees
        // true.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("is_use_android_job", true));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        CheckBoxPreference sync = (CheckBoxPreference) activity.findPreference("synchronization");

        sync.setChecked(true);
        // Job 1 must repeat every 60 × 60,000 = 3,600,000 ms, the one hour shown as the interval's
        // default summary.
        assertEquals(60 * 60_000L, scheduler.getPendingJob(1).getIntervalMillis());
        assertTrue(activity.findPreference("sync_interval_minutes").isEnabled());
        sync.setChecked(false);
        assertNull(scheduler.getPendingJob(1));
        assertFalse(activity.findPreference("sync_interval_minutes").isEnabled());
    }

    @Test
    public void deepLinksOpenTheStoredArticleOrTheHttpPage() throws Exception {
        ContentValues values = new ContentValues();
        for (String column : new String[]{"periodicalId", "parentLink", "height", "filePath", "status"}) values.put(column, 1);
        values.put("guid", "https://news.example.com/a1");
        // The listed columns get 1 and guid gets the article URL. Conflict algorithm 0 is SQLite's
        // plain insert, and the returned row id is what the deep link must resolve to.
        long id = app.getContactsModel().database.getOpenHelper().getWritableDatabase().insert("article", 0, values);
        // getDynamicLink reads the link= parameter directly, giving the encoded article URL.
        String longLink = LINKS + "?link=" + Uri.encode("https://news.example.com/a1");
        Bundle parameters = LinkService.getInstance().createLinkBuilder().parameters; // as the share dialog does
        parameters.putParcelable("dynamicLink", Uri.parse(longLink));
        // doWrite takes the authority of longLink, links.example.com, adds a base-36 code from the
        // link's hash, and maps the code back to longLink. getDynamicLink later finds no link= on
        // the short link, looks up its last path segment and recovers longLink.
        Uri shortLink = new LinkServiceImpl().api.doWrite(new ShortLinkRequest(parameters)).getResult().getShortLink();
        // This link names a URL that matches no stored article's guid.
        String appLink = LINKS + "?link=" + Uri.encode(app.getString(R.string.scheme_youtube) + "://www.youtube.com/watch?v=abc");

        for (String link : new String[]{longLink, shortLink.toString(), appLink}) {
            Activity activity = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            settle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Every link, resolved or not, must leave the activity finishing after it starts the
            // next screen.
            assertTrue(activity.isFinishing());
            if (link.equals(appLink)) { // not stored: the page opens, as http
                assertEquals("http://www.youtube.com/watch?v=abc", started.getDataString());
                continue;
            }
            assertEquals(EntryDetailActivity.class.getName(), started.getComponent().getClassName());
            // getIntExtra's int widens to long here, to compare with the row id that insert
            // returned.
            assertEquals(id, started.getIntExtra("entry_id", -1));
            assertTrue(started.getBooleanExtra("is_go_home", false));
        }
    }

    @Test
    public void missingLinkAndFailureGoHome() throws Exception {
        // One intent has no data, and one has neither a link= parameter nor a path segment known
        // to LinkServiceImpl, so getDynamicLink yields a null result for both.
        for (Intent intent : new Intent[]{new Intent(), new Intent(Intent.ACTION_VIEW, Uri.parse(LINKS + "nothing"))}) {
            Activity activity = Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
            settle();
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        // a failed lookup, while the activity's own one is still pending
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(LINKS + "?link=x"))).setup().get();
        // The failure callback is invoked by hand while the activity's own lookup for link=x is
        // still pending, and it alone must send the user to MainActivity and finish.
        new DeepLinkResultListener(activity, 0).onFailure(new Exception("offline"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void youtubeScreenListsEntriesAndStoresAChangedSelection() throws Exception {
        YoutubeSearchActivity activity = Robolectric.buildActivity(YoutubeSearchActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(R.id.youtube_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Example Playlist", list.getAdapter().getItem(1));

        // menu (0) or button (1), the entry checked when it opens, the one picked, what is stored then
        int[][] steps = {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 1, 0}};
        // Traced: picking the already-checked entry 0 stores nothing, whether the dialog is opened
        // from the menu or the button. Picking 1 stores "1". The next opening then checks 1, and
        // picking 0 stores "0".
        String[] stored = {null, null, "1", "0"};
        for (int i = 0; i < steps.length; i++) {
            if (steps[i][0] == 0) shadowOf(activity).clickMenuItem(R.id.menu_select_channel);
            else activity.findViewById(R.id.choose_button).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(steps[i][1], dialog.getListView().getCheckedItemPosition());
            dialog.getListView().performItemClick(null, steps[i][2], steps[i][2]);
            // The dialog must close after any pick, including one that leaves the selection
            // unchanged.
            assertFalse(dialog.isShowing());
            assertEquals(stored[i], prefs.getString("youtube_selection", null));
        }
    }

    @Test
    public void acceptingTermsHidesNoticeAndMenuItem() throws Exception {
        YoutubeSearchActivity activity = Robolectric.buildActivity(YoutubeSearchActivity.class).setup().get();
        settle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.terms_notice).getVisibility());
        assertTrue(menu.findItem(R.id.menu_terms).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_terms);
        // settle runs the executor work the terms click starts and its post-back, after which both
        // the notice and the menu item must be hidden.
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.terms_notice).getVisibility());
        assertFalse(menu.findItem(R.id.menu_terms).isVisible());
    }
}
