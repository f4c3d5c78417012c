/*
 * Runs FeedSyncWorker through a real WorkManager instance against a MockWebServer and checks the
 * outcome with raw SQL on the app's database. Each test first rewrites feed_source through
 * sources(), so every source points at a server path with a canned response in routes. run()
 * enqueues one work request and polls until it has finished. rows() flattens query results into
 * "|"-joined strings that are compared with expected lists. Remote-config defaults choose the feed
 * and search layouts and are reset before and after each test, since the remote-config instance
 * outlives a test. The last two tests cover periodic scheduling through WorkManager and
 * JobScheduler under the "synchronization" preference.
 */
package com.norlatra.mjasiriamali.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norlatra.mjasiriamali.MyApplication;

import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The feed-sync jobs, run as the app runs them: FeedSyncWorker through WorkManager, sources on a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class FeedSyncWorkerTest {
    /**
     * Three items: R1 has dc:creator, both dc:date and pubDate, and content with a relative image
     * and a script; R2 has only a guid and no date; the third has no title and is expected not to
     * be stored.
     */
    private static final String RSS = "<?xml version=\"1.0\"?><rss xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>C</title><link>http://site/</link>"
            + "<item><title>R1</title><link>https://site/r1</link><dc:creator>Ann</dc:creator><dc:date>2020-01-01</dc:date>"
            + "<pubDate>Mon, 01 Jan 2024 10:00:00 +0000</pubDate><description>short</description>"
            + "<content:encoded><![CDATA[<p>Body <img src=\"/i.png\"><script>x()</script></p>]]></content:encoded></item>"
            + "<item><title>R2</title><guid>http://site.com/r2</guid><description>no date</description></item>"
            + "<item><link>http://site/empty</link></item></channel></rss>";
    /**
     * Expected ARTICLES rows: R1 takes its date from pubDate rather than dc:date, and resolves its
     * relative image against the link's host; R2 has date 0 and an empty image.
     */
    private static final String R1 = "R1|1|https://site/r1|Ann|1704103200000|https://site/i.png", R2 = "R2|1|http://site.com/r2||0|";
    /**
     * One Atom entry with both a self and an alternate link, both updated and published, and
     * HTML-escaped content.
     */
    private static final String ATOM = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>F</title><entry><title>A1</title>"
            + "<link rel=\"self\" href=\"http://site/self\"/><link rel=\"alternate\" href=\"https://site/a1\"/>"
            + "<author><name>Bob</name></author><updated>2024-02-02T00:00:00Z</updated><published>2024-01-02T03:04:05Z</published>"
            + "<summary>sum</summary><content>&lt;p&gt;Atom body&lt;/p&gt;</content></entry></feed>";
    /**
     * RSS 1.0 in RDF, with the item outside the channel; its only date is dc:date, which the
     * expected row turns into epoch milliseconds.
     */
    private static final String RDF = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>C</title></channel><item><title>D1</title>"
            + "<link>http://site/d1</link><dc:creator>Cy</dc:creator><dc:date>2024-03-01</dc:date><description>rdf</description></item></rdf:RDF>";
    /** The article columns the tests compare: the parsers put the URL in guid, the author in link, the image in description. */
    private static final String ARTICLES = "SELECT title, periodicalId, guid, link, parentLink, description FROM article ORDER BY title";

    private MyApplication app;
    private MockWebServer server;
    /**
     * The dispatcher reads this map on the server's threads while tests write it, hence a
     * concurrent map.
     */
    private final Map<String, MockResponse> routes = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // WorkManager's default instance is static and would keep the previous test's app: a fresh one per test
        Configuration configuration = app.getWorkManagerConfiguration();
        // The task executor wraps the one from the app's own WorkManager configuration, so workers
        // run as the app would run them.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        // No base URL and both JSON switches off: the feed-layout tests start from plain XML
        // parsing.
        config("", false, false);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // okhttp always loses the connection to /flaky; jsoup's retry (its browser user agent) gets the feed
                if (request.getPath().equals("/flaky") && !request.getHeader("User-Agent").startsWith("Mozilla"))
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                // Any path without a route answers 404.
                MockResponse response = routes.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the delegate stops a finished test's instance from serving the next one.
        WorkManagerImpl.setDelegate(null);
        // Remote-config defaults live in a shared instance, so they are reset here as well as in
        // setUp.
        config("", false, false);
        server.shutdown();
    }

    @Test
    public void firstRunSeedsDefaults() throws Exception {
        // The database seeds itself on first use: two categories, two feed sources and two YouTube
        // entries (one channel, one playlist).
        assertEquals(List.of("All news", "Sports"), rows("SELECT name FROM category ORDER BY id"));
        assertEquals(List.of("Example News|1|http://news.example.com/feed/|http://news.example.com/",
                "Example Sports|2|http://sports.example.com/feed/|http://sports.example.com/"),
                rows("SELECT title, catId, url, web FROM feed_source ORDER BY id"));
        assertEquals(2, (int) app.executor.submit(() -> app.getContactsModel().getFeedSources().size()).get());
        assertEquals(List.of("UCexamplechannel000000001|Example Channel|1", "PLexampleplaylist00000001|Example Playlist|0"),
                rows("SELECT id, name, isChannel FROM youtube_channel ORDER BY rowid"));
    }

    @Test
    public void syncFetchesAllSourcesOrOneCategoryAndParsesRssAtomRdf() throws Exception {
        routes.put("/rss", ok(RSS));
        routes.put("/bad", new MockResponse().setResponseCode(500).setBody(RSS));
        routes.put("/atom", ok(ATOM));
        routes.put("/rdf", ok(RDF));
        routes.put("/junk", ok("garbage <<< not a feed"));
        // Source ids 1 to 5 in this order: /rss and /bad in category 1; /atom, /rdf and /junk in
        // category 2.
        sources(1, "/rss", 1, "/bad", 2, "/atom", 2, "/rdf", 2, "/junk");

        // Category id 1 makes the worker fetch all five sources, not just the two filed under it
        // (five requests, below).
        assertEquals(WorkInfo.State.SUCCEEDED, run(1, false, null).getState());
        // the first source is stored before doWork returns; the enqueued ones (the 500 and the garbage stop none) later
        assertTrue(rows(ARTICLES).containsAll(List.of(R1, R2)));
        // Four articles come from /rss, /atom and /rdf; the 500 response and the garbage body add
        // nothing, yet all five requests are made.
        waitUntil(() -> rows(ARTICLES).size() == 4 && server.getRequestCount() == 5);
        // source id as periodicalId; Atom: rel=alternate link, author/name, published before updated
        assertEquals(List.of("A1|3|https://site/a1|Bob|1704164645000|", "D1|4|http://site/d1|Cy|1709251200000|", R1, R2), rows(ARTICLES));
        // For R1: the new flag (height) is 1, favourite (filePath) and read (status) are 0. The
        // HTML body is kept in type with its script removed, and its plain text in parent. A1's
        // escaped Atom content is stored unescaped.
        assertEquals(List.of("1|0|0|1|1|0|1"), rows("SELECT height, filePath, status, type LIKE '%Body%',"
                + " parent LIKE 'Body%', type LIKE '%script%', (SELECT type LIKE '%Atom body%' FROM article WHERE title = 'A1')"
                + " FROM article WHERE title = 'R1'"));
        // Draining the five recorded requests makes the next takeRequest calls return only the
        // second run's requests.
        for (int i = 0; i < 5; i++) server.takeRequest();

        // Category 2 fetches only its own three sources: the request count rises from 5 to 8.
        assertEquals(WorkInfo.State.SUCCEEDED, run(2, false, null).getState());
        waitUntil(() -> server.getRequestCount() == 8);
        Set<String> paths = new TreeSet<>();
        for (int i = 0; i < 3; i++) paths.add(server.takeRequest().getPath());
        assertEquals(Set.of("/atom", "/rdf", "/junk"), paths);
        // A pause, then an unchanged count, show that no late fetch of category 1 follows.
        Thread.sleep(300);
        assertEquals(8, server.getRequestCount());
        assertEquals(4, rows(ARTICLES).size()); // the same items again are updated, not stored twice
    }

    @Test
    public void jsonFeedUsesPostsLayout() throws Exception {
        // JSON feed layout with the server's /site/ as base URL; feed searches stay in posts
        // layout.
        config(server.url("/site/").toString(), true, false);
        // P1 has url, date and modified, an author object, script-bearing content and an image
        // array; P2 has no url or date, only modified, and an attachment; the third post has no
        // title and is expected not to be stored.
        routes.put("/posts", ok("{\"posts\":[{\"id\":7,\"title\":\"P1\",\"url\":\"https://site/p1\",\"date\":\"2024-01-02 03:04:05\","
                + "\"modified\":\"2020-01-01\",\"author\":{\"name\":\"Dee\"},\"content\":\"<p>Hi<script>x()</script></p>\",\"image\":[\"http://img/p1.jpg\"]},"
                + "{\"id\":42,\"title\":\"P2\",\"modified\":\"2024-01-01\",\"content\":\"<p>x</p>\",\"attachments\":[{\"url\":\"http://img/a.jpg\"}]},"
                + "{\"id\":9}]}"));
        sources(1, "/posts");
        run(1, false, null);
        // P1 takes "date" over "modified". P2's guid is built from the base URL plus "?p=" and its
        // id, and its date comes from "modified" at midnight UTC. Its image comes from the first
        // attachment.
        assertEquals(List.of("P1|1|https://site/p1|Dee|1704164645000|http://img/p1.jpg",
                "P2|1|" + server.url("/site/") + "?p=42||1704067200000|http://img/a.jpg"), rows(ARTICLES));
        // The stored HTML starts with an img tag for the post image ahead of the body; parent
        // holds just "Hi"; the script is removed.
        assertEquals(List.of("1|1|0"), rows("SELECT type LIKE '%<img src=\"http://img/p1.jpg\">%Hi%', parent = 'Hi',"
                + " type LIKE '%script%' FROM article WHERE title = 'P1'"));
    }

    @Test
    public void searchUsesPostsOrItemsLayoutOnBaseUrl() throws Exception {
        // With no arguments the sources table is just emptied; search requests go to the base URL,
        // not to any source.
        sources();
        // The query is URL-encoded: the space becomes %20 and the ampersand %26, so it cannot
        // split the query string.
        String posts = "/site/?json=get_search_results&search=news%20%26%20more", items = "/site/search?alt=json&q=news%20%26%20more";
        config(server.url("/site/").toString(), false, false);
        routes.put(posts, ok("{\"posts\":[{\"id\":1,\"title\":\"S1\",\"url\":\"http://site/s1\",\"date\":\"2024-05-05\"}]}"));
        routes.put(items, ok("{\"items\":[{\"title\":\"S2\",\"url\":\"https://site/s2\","
                + "\"updated\":\"2024-06-01T00:00:00Z\",\"published\":\"2020-01-01\",\"author\":{\"displayName\":\"Eve\"},"
                + "\"content\":\"<p>c <img src='/x.png'></p>\"},{\"title\":null}]}"));

        // A negative id puts no "id" into the input; with is_json_search false, the search uses
        // the posts layout.
        assertEquals(WorkInfo.State.SUCCEEDED, run(-1, true, "news & more").getState());
        assertEquals(posts, server.takeRequest().getPath());
        // A date-only value becomes midnight UTC in epoch milliseconds; a missing author gives an
        // empty column.
        assertEquals(List.of("S1|1|http://site/s1||1714867200000|"), rows(ARTICLES));

        // is_json_search true switches the same search to the items layout.
        config(server.url("/site/").toString(), false, true);
        run(-1, true, "news & more");
        assertEquals(items, server.takeRequest().getPath());
        // S1 from the previous run is kept. S2 takes "updated" over "published" and
        // author.displayName, and resolves its relative image against its URL's host. The item
        // with a null title is skipped.
        assertEquals(List.of("S1|1|http://site/s1||1714867200000|", "S2|1|https://site/s2|Eve|1717200000000|https://site/x.png"),
                rows(ARTICLES));
    }

    @Test
    public void saveFeedsInsertsUpdatesKnownAndTrimsOldest() throws Exception {
        // At most three articles are kept; the value is stored as a string.
        prefs().edit().putString("feeds_limit", "3").commit();
        sources(1, "/rss");
        // Placeholders fill id, title, date (parentLink), guid and favourite (filePath); every
        // seeded row is not new (height 0) and read (status 1).
        String insert = "INSERT INTO article (id, periodicalId, title, link, date, parentLink, guid, description, type, parent,"
                + " height, filePath, status) VALUES (?, 1, ?, 'a', 'd', ?, ?, '', 'c', 's', 0, ?, 1)";
        sql(insert, 10, "Old", 1000, "http://site/k1", 1);
        // Same date as the feed's "Same" item but a different URL, so it can only match by title
        // and date.
        sql(insert, 11, "Same", 1704153600000L, "http://site/old-url", 0);
        // Date 5 makes this the oldest of the four rows that exist once the new item is stored.
        sql(insert, 12, "Ancient", 5, "http://site/ancient", 0);
        routes.put("/rss", ok("<rss><channel>"
                + "<item><title>Renamed</title><link>http://site/k1</link><pubDate>Mon, 01 Jan 2024 10:00:00 +0000</pubDate></item>"
                + "<item><title>Same</title><link>http://site/new-url</link><pubDate>Tue, 02 Jan 2024 00:00:00 +0000</pubDate><description>fresh</description></item>"
                + "<item><title>New</title><link>http://site/n</link><pubDate>Wed, 03 Jan 2024 00:00:00 +0000</pubDate></item>"
                + "</channel></rss>"));
        run(1, false, null);
        // known by guid (10) or by title and pubdate (11): id, guid, new/favourite/read flags kept, the rest refreshed;
        // past the limit of 3 the oldest ("Ancient") is deleted
        assertEquals(List.of("1|New|http://site/n|1704240000000|1|0|0|",
                "0|Renamed|http://site/k1|1704103200000|0|1|1|", "0|Same|http://site/old-url|1704153600000|0|0|1|fresh"),
                rows("SELECT id > 12, title, guid, parentLink, height, filePath, status, parent FROM article ORDER BY id > 12 DESC, id"));
    }

    @Test
    public void ioExceptionOnFirstSourceIsRetriedThroughJsoup() throws Exception {
        // The dispatcher cuts okhttp's connection to /flaky, so the first fetch fails with an
        // IOException.
        routes.put("/flaky", ok(RSS));
        sources(1, "/flaky");
        // The work still succeeds, and the rows below show the feed was parsed from the retried
        // fetch.
        assertEquals(WorkInfo.State.SUCCEEDED, run(1, false, null).getState());
        assertEquals(List.of(R1, R2), rows(ARTICLES));
    }

    @Test
    public void periodicSyncFollowsSynchronizationSetting() throws Exception {
        sources(); // nothing to fetch should the periodic work start
        prefs().edit().putBoolean("synchronization", true).commit();
        FeedPeriodicSyncWorker.schedule(app);
        // The periodic work is unique under this name, so scheduling again addresses the same
        // entry.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("feed_periodic_sync").get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        // The periodic work carries FeedSyncWorker's class name as a tag, so it runs that worker.
        assertTrue(infos.get(0).getTags().contains(FeedSyncWorker.class.getName()));
        prefs().edit().putBoolean("synchronization", false).commit();
        FeedPeriodicSyncWorker.schedule(app);
        infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("feed_periodic_sync").get();
        // Turning synchronization off and scheduling again cancels the existing unique work
        // instead of leaving it enqueued.
        assertEquals(WorkInfo.State.CANCELLED, infos.get(0).getState());
    }

    @Test
    public void jobSchedulerSyncFollowsSynchronizationSetting() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        prefs().edit().putBoolean("synchronization", true).putString("sync_interval_minutes", "30").commit();
        SyncScheduler.schedule(app);
        // The job is registered under id 1.
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(SyncScheduler.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // The interval preference is a string of minutes: "30" gives 30 × 60,000 = 1,800,000 ms.
        assertEquals(30 * 60_000L, job.getIntervalMillis());
        prefs().edit().putBoolean("synchronization", false).commit();
        SyncScheduler.schedule(app);
        // With synchronization off, the same call removes the pending job.
        assertNull(scheduler.getPendingJob(1));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void config(String baseUrl, boolean jsonFeed, boolean jsonSearch) {
        // These are only defaults, used while no fetched values exist; every test sets all three
        // keys together.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("base_url", baseUrl, "is_json_feed", jsonFeed, "is_json_search", jsonSearch));
    }

    /** A feed answer: JSON, else RSS (an XML type makes jsoup's retry parse it as XML). */
    private static MockResponse ok(String body) {
        return new MockResponse().setBody(body).setHeader("Content-Type", body.startsWith("{") ? "application/json" : "application/rss+xml");
    }

    private void sql(String statement, Object... args) {
        // Bind arguments go through execSQL on the app's own Room database, bypassing its DAOs.
        app.getContactsModel().database.getOpenHelper().getWritableDatabase().execSQL(statement, args);
    }

    /** Each row's columns joined with "|" (a comparison reads 1 or 0). */
    private List<String> rows(String query) {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the cursor even when a read fails.
        try (Cursor c = app.getContactsModel().database.getOpenHelper().getReadableDatabase().query(query)) {
            while (c.moveToNext()) {
                // String.valueOf and append both render a null column as the text "null", so null
                // and empty values stay distinguishable.
                StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
                for (int i = 1; i < c.getColumnCount(); i++) row.append('|').append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Replaces the seeded sources: pairs of catId and server path; source ids are 1, 2, ... in that order. */
    private void sources(Object... catAndPath) {
        // Every existing source is removed first, including the two seeded ones.
        sql("DELETE FROM feed_source");
        for (int i = 0; i < catAndPath.length; i += 2)
            sql("INSERT INTO feed_source (id, catId, title, url, web) VALUES (?, ?, ?, ?, '')",
                    i / 2 + 1, catAndPath[i], "s" + i, server.url((String) catAndPath[i + 1]).toString());
    }

    private WorkInfo run(int id, boolean search, String query) throws Exception {
        // search_query may be null; the worker gets the key either way.
        Data.Builder input = new Data.Builder().putBoolean("is_search", search).putString("search_query", query);
        // id is put only when positive, so run(-1, …) sends input without it.
        if (id > 0) input.putInt("id", id);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FeedSyncWorker.class).setInputData(input.build()).build();
        WorkManager.getInstance(app).enqueue(request);
        // Polls for up to 30 s every 20 ms; each pass idles the paused main looper, so callbacks
        // posted there can run.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
            if (info != null && info.getState().isFinished()) return info;
        }
        // Reached only when the work never reached a finished state in time.
        throw new AssertionError("the sync did not finish");
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Re-checks every 50 ms and fails after 15 s; unlike run(), it does not idle the main
        // looper.
        for (long end = System.currentTimeMillis() + 15_000; !condition.call(); Thread.sleep(50))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
    }
}
