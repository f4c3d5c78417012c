/*
 * Syncs articles for one category, or for a search, as a WorkManager job and stores them through
 * the application's ContactsModel. doWork picks the sources, fetches the first one synchronously
 * with OkHttp and queues the rest on OkHttp with a FeedResultCallback. parseResponse picks a feed
 * or JSON parser for each response and calls saveFeeds. If an OkHttp call throws IOException, the
 * same URL is retried through runFetch and fetchFeed, which load it with Jsoup. saveFeeds inserts
 * new articles, updates known ones and trims the table to the configured limit, reading the
 * context field that doWork sets first.
 */
package com.norlatra.mjasiriamali.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.norlatra.mjasiriamali.MyApplication;

import network.HttpClientFactory;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import social.SocialLinks;
import model.ContactsModel;
import model.Article;
import model.FeedSource;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import streams.StreamUtils;
import utils.SettingsUtils;
import utils.ShareUtils;
import app.feed.FeedParser;
import app.feed.JsonFeedParser;
import network.FeedResultCallback;

public class FeedSyncWorker extends Worker {
    /**
     * Set at the start of doWork; saveFeeds reads the feeds limit through it, so saving depends on
     * doWork having run on this instance.
     */
    public Context context;

    public FeedSyncWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Blocks the current thread until the response arrives. A URL that HttpUrl cannot parse makes
     * requireNonNull throw NullPointerException, which is not caught here. Only IOException starts
     * the Jsoup fallback, which also runs synchronously.
     */
    public final void requestFeed(ContactsModel model, OkHttpClient okHttpClient, int cat_id, String url, boolean isSearch) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(Objects.requireNonNull(HttpUrl.parse(url)));
            Request request = builder.build();
            Response response = (okHttpClient.newCall(request)).execute();
            parseResponse(response, model, cat_id, isSearch);
        } catch (IOException e) {
            e.printStackTrace();
            runFetch(model, cat_id, url, isSearch, false);
        }
    }

    /**
     * Jsoup downloads the URL with a desktop browser user agent and a 10 s (10000 ms) timeout.
     * Every exception, parse errors included, is printed and dropped, so a failed attempt stores
     * nothing.
     */
    public final void fetchFeed(ContactsModel model, int cat_id, String url, boolean isSearch) {
        try {
            Connection validateConnection = Jsoup.connect(url);
            // Without this, Jsoup rejects responses whose content type is not HTML, such as JSON.
            validateConnection.ignoreContentType(true);
            validateConnection.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36");
            validateConnection.timeout( (int) TimeUnit.SECONDS.toMillis(10));
            Document validate = validateConnection.get();
            List<Article> feedList;
            // Uses the same parser rules as parseResponse: JSON search results parse the body text
            // as a JSONObject, other searches and JSON feeds use parseJsonDocument, and everything
            // else uses FeedParser.
            if (isSearch) {
                JsonFeedParser parser = new JsonFeedParser();
                if (SocialLinks.isJsonSearch())
                    feedList = parser.parseJsonItems(cat_id, new JSONObject(validate.body().text()));
                else feedList = parser.parseJsonDocument(cat_id, validate);
            }
            else if (!SocialLinks.isJsonFeed()) {
                FeedParser parser = new FeedParser();
                feedList = parser.parseDocument(cat_id, validate);
            }
            else {
                JsonFeedParser parser = new JsonFeedParser();
                feedList = parser.parseJsonDocument(cat_id, validate);
            }
            saveFeeds(model, feedList, cat_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When useExecutor is false, the fetch runs on the caller's thread. Otherwise a new
     * single-thread executor is created for this one call and the method returns at once.
     */
    public final void runFetch(ContactsModel model, int cat_id, String url, boolean isSearch, boolean useExecutor) {
        if (!useExecutor)
            fetchFeed(model, cat_id, url, isSearch);
        else {
            Executor networkExecutor = Executors.newSingleThreadExecutor();
            networkExecutor.execute(() -> {
                fetchFeed(model, cat_id, url, isSearch);
            });
        }
    }

    /**
     * Success is returned once the first source has been fetched and the rest queued, whatever
     * their outcome. Failure is returned only when no sources are found or when setup throws, for
     * example if the application is not a MyApplication.
     */
    @Override
    public Result doWork() {

        try {
            context = getApplicationContext();
            MyApplication application = (MyApplication) context;
            ContactsModel model = application.getContactsModel();

            int cat_id = 1;
            // A missing or non-Integer "id" leaves cat_id at 1.
            Object idValue = getInputData().getKeyValueMap().get("id");
            if (idValue instanceof Integer)
                cat_id = (Integer) idValue;
            
            boolean isSearch = getInputData().getBoolean("is_search", false);
            String searchQuery = getInputData().getString("search_query");
            
            OkHttpClient okHttpClient = HttpClientFactory.create(true,15, 20);

            if (SocialLinks.hasClientConfig())
            {
                // OkHttp's dispatcher limits how many queued calls run at once, so this applies to
                // the sources queued below, not to the first synchronous request.
                okHttpClient.dispatcher().setMaxRequests(SocialLinks.getClientConfig());
            }
            
            if (isSearch) {
                // Search results are always saved under category 1.
                requestFeed(model, okHttpClient, 1, SocialLinks.isJsonSearch() ? ShareUtils.getJsonSearchUrl(searchQuery) : ShareUtils.getSearchUrl(searchQuery), true);
            }
            else {
                List<FeedSource> streams;
                if (cat_id == 1)
                    streams = model.getFeedSources();
                else
                    streams = model.database.feedSourceDao().getByCategory(cat_id);

                if (streams != null && !streams.isEmpty()) {
                    // the first feed is fetched right away, the rest are enqueued
                    boolean useExecutor = false;
                    for( FeedSource url: streams) {
                        try {
                            // Articles are stored under the source's own id, not under the
                            // category id read from the input.
                            int cat_id_ = url.id;

                            // Characters that shape a URL, plus % so existing escapes stay intact,
                            // are kept; others, such as spaces, are percent-encoded.
                            String url_path = Uri.encode(url.url, "@=&*+-_.,:!?()/~'%");
                            if (TextUtils.isEmpty(url_path))
                                continue;

                            if (!useExecutor) {
                                try {
                                    requestFeed(model, okHttpClient, cat_id_, url_path, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                useExecutor = true;
                            }
                            else {
                                Request.Builder builder = new Request.Builder();
                                builder.url(Objects.requireNonNull(HttpUrl.parse(url_path)));
                                Request request = builder.build();
                                Call call = okHttpClient.newCall(request);
                                // Queued calls finish on OkHttp's threads and may still be running
                                // after doWork has returned Success.
                                FeedResultCallback responseCallback = new FeedResultCallback(this, url_path, model, cat_id_);
                                (call).enqueue(responseCallback);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                    return new Result.Failure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new Result.Failure();
        }
        return new Result.Success();
    }

    /**
     * Matches each article by guid, then by title plus parentLink, both within its periodicalId. A
     * lookup that throws counts as no match, so the article is inserted. An empty list does
     * nothing.
     */
    public final void saveFeeds(ContactsModel model, List<Article> feeds, int cat_id) {

        if (!feeds.isEmpty()) {

            List<Article> articles = new ArrayList<>();
            List<Article> articles_ = new ArrayList<>();

            boolean newEntries = false;
            for (Article feed : feeds) {
                int c = 0;
                try {
                    c = model.countByGuid(feed.periodicalId, feed.guid);
                } catch (Exception e) {
                    c = 0;
                    e.printStackTrace();
                }

                if (c < 1 ) {
                    try {
                        c = model.countByTitle(feed.periodicalId, feed.title, feed.parentLink);
                    } catch (Exception e) {
                        c = 0;
                        e.printStackTrace();
                    }
                }

                if (c < 1) {
                    articles.add(feed);
                    newEntries = true;
                }
                else {
                    Article article = model.getArticle(feed.periodicalId, feed.guid);
                    if (article == null) article = model.getArticleByTitle(feed.periodicalId, feed.title, feed.parentLink);
                    // update old data
                    Article up_article = new Article(article.id, article.periodicalId, feed.title,
                            feed.link, feed.date, feed.parentLink, article.guid, feed.description,
                            feed.type, feed.parent, article.height, article.filePath, article.status);
                    // The replacement keeps the stored id, periodicalId, guid, height, filePath
                    // and status, and takes the other fields from the fetched copy.
                    articles_.add(up_article);
                }
            }

            if (!articles.isEmpty()) {
                model.database.articleDao().insertAll(articles);
                // newEntries is true whenever articles is non-empty, so only the category check
                // decides here.
                if (newEntries && cat_id == 1) {
                    try {
                        Map<String, Boolean> objectMap = new HashMap<>();
                        objectMap.put("hasNewEntries", true);
                        Data data = new Data(objectMap);
                        Data.toByteArrayInternal(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!articles_.isEmpty())
                model.database.articleDao().updateAll(articles_);

            // A non-numeric limit setting throws NumberFormatException out of saveFeeds, after the
            // inserts and updates have already run.
            int feeds_limit = Integer.parseInt(SettingsUtils.getFeedsLimit(context));

            try {
                List<Integer> ids = model.getArticleIds();
                if (ids != null && !ids.isEmpty()) {
                    // Keeps the first feeds_limit ids in the order getArticleIds returns them.
                    // With a limit of 50 and 60 ids, the limit drops to 49, indices 50 to 59 pass
                    // i > 49, and 10 ids are deleted.
                    if (ids.size() > feeds_limit) {
                        feeds_limit--;
                        List<Integer> dr_ids = new ArrayList<>();
                        for (int i = 0; i < ids.size(); i++) {
                            int val = ids.get(i);
                            if (i > feeds_limit)
                                dr_ids.add(val);
                        }
                        model.database.articleDao().deleteByIds(dr_ids);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List<String> urls = model.getImageUrls();
                if (urls != null && !urls.isEmpty())
                {
                    model.updateImageStatus(0, urls);
                }

                List<String> vid_urls = model.getVideoUrls();
                if (vid_urls != null && !vid_urls.isEmpty())
                {
                    model.updateVideoStatus(1, vid_urls);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A response that is not successful returns without parsing, and the outer finally still
     * closes the body. Parse and save errors are printed and dropped, so they never start the
     * Jsoup fallback.
     */
    public final void parseResponse(Response response, ContactsModel articleModel, int cat_id, boolean isSearch) {

        try {
            if (!response.isSuccessful()) {
                return;
            }
            //get stream and parse
            List<Article> feedList;
            try {
                if (isSearch) {
                    JsonFeedParser parser = new JsonFeedParser();
                    if (SocialLinks.isJsonSearch()) {
                        InputStream inputStream = response.body().byteStream();
                        // JSON search responses are read fully into a UTF-8 string because
                        // parseJsonItems takes a JSONObject; the other branches parse the stream
                        // directly.
                        feedList = parser.parseJsonItems(cat_id,new JSONObject(StreamUtils.readString(inputStream, StandardCharsets.UTF_8)));
                    }
                    else {
                        InputStream inputStream = response.body().byteStream();
                        feedList = parser.parseJsonStream(cat_id, inputStream);
                    }
                }
                else if (!SocialLinks.isJsonFeed()) {
                    FeedParser parser = new FeedParser();
                    feedList = parser.parseStream(cat_id, response.body().byteStream());
                }
                else {
                    JsonFeedParser parser = new JsonFeedParser();
                    InputStream inputStream = response.body().byteStream();
                    feedList = parser.parseJsonStream(cat_id, inputStream);
                }
                saveFeeds(articleModel, feedList, cat_id);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    response.body().byteStream().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
