/*
 * Turns a JSON defaults string into seed lists of categories, feed sources and YouTube entries.
 * Each parser reads only the first object of the "defaults" array. The category and feed parsers
 * walk the same "category_feeds" array in the same order, so the category ids set in parseFeeds
 * match each category's position in parseCategories' result. A missing key or wrong type makes
 * org.json throw JSONException to the caller, and no partial list is returned.
 */
package com.norlatra.mjasiriamali.db;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Category;
import model.FeedSource;
import model.YoutubeChannel;

public class DefaultsParser {

    public static List<Category> parseCategories(String feeds) throws JSONException {
        List<Category> defaultsList = new ArrayList<>();
        JSONObject data = new JSONObject(feeds);
        JSONArray defaults = data.getJSONArray("defaults");
        JSONArray feedCategories = defaults.getJSONObject(0).getJSONArray("category_feeds");

        for (int a = 0; a < feedCategories.length(); a++) {
            Category category = new Category();
            JSONObject categoryObject = feedCategories.getJSONObject(a);
            // Only the name is filled in here; feeds refer to a category by its 1-based position
            // instead.
            category.name = categoryObject.getString("category");
            defaultsList.add(category);
        }
        return defaultsList;
    }

    public static List<FeedSource> parseFeeds(String feeds) throws JSONException {
        List<FeedSource> defaultsList = new ArrayList<>();
        JSONObject data = new JSONObject(feeds);
        JSONArray defaults = data.getJSONArray("defaults");
        JSONArray feedCategories = defaults.getJSONObject(0).getJSONArray("category_feeds");

        for (int categoryId = 0; categoryId < feedCategories.length(); categoryId++) {
            // Category ids are 1-based array positions, so feeds under the second entry of
            // "category_feeds" get catId 2.
            int catId = categoryId + 1;
            JSONObject categoryObject = feedCategories.getJSONObject(categoryId);
            JSONArray categoryFeeds = categoryObject.getJSONArray("feeds");
            for (int b = 0; b < categoryFeeds.length(); b++) {
                FeedSource feedSource = new FeedSource();
                JSONObject feedObject = categoryFeeds.getJSONObject(b);
                feedSource.catId = catId;
                feedSource.title = feedObject.getString("name");
                feedSource.url = feedObject.getString("url");
                feedSource.web = feedObject.getString("web");
                defaultsList.add(feedSource);
            }
        }
        return defaultsList;
    }

    public static List<YoutubeChannel> parseYoutubeChannels(String feeds) throws JSONException {
        List<YoutubeChannel> defaultsList = new ArrayList<>();
        JSONObject data = new JSONObject(feeds);
        JSONArray defaults = data.getJSONArray("defaults");
        JSONArray channels = defaults.getJSONObject(0).getJSONArray("youtube");
        for (int b = 0; b < channels.length(); b++) {
            JSONObject feedObject = channels.getJSONObject(b);
            String id = feedObject.getString("id");
            String name = feedObject.getString("name");
            // An id starting with "PL" is stored with the channel flag 0 and any other id with 1;
            // the last constructor argument is always 0.
            boolean isChannel = !id.startsWith("PL");
            defaultsList.add(new YoutubeChannel(id, name, isChannel ? 1 : 0, 0));
        }
        return defaultsList;
    }
}
