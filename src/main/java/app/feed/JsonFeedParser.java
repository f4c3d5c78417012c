/*
 * Builds Article lists from JSON feeds. parseJsonStream reads a stream as UTF-8 text and
 * parseJsonDocument takes the text of a jsoup Document; both hand the parsed object to
 * parseJsonPosts, which reads a posts array. parseJsonItems reads an items array with other field
 * names (updated or published, author displayName) and takes its image only from the content. Both
 * item readers clean each HTML body with FeedHelper, drop items without title and content, and
 * summarise with extractSummary.
 */
package app.feed;

import android.text.TextUtils;

import dates.DateParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import social.SocialLinks;

import model.Article;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import org.jsoup.select.Elements;

import org.jsoup.parser.Parser;

import streams.StreamUtils;

public class JsonFeedParser {

    /**
     * Same 2048-character parse limit and 156-character cut as the XML parser's summary, but it
     * returns before parsing on empty input and swallows exceptions silently.
     */
    public final String extractSummary(String html) {
        String summery = "";
        if (TextUtils.isEmpty(html)) return summery;
        try {
            if (html.length() > 2048) {
                html = html.substring(0, 2048);
            }
            summery = Parser.htmlParser().parseInput(html, "").text();
            try {
                if (summery.length() > 156) {
                    summery = summery.substring(0, 156) + "…";
                }
            } catch (Exception err) {
            }
        }catch (Exception err){}

        return summery;
    }

    public final List<Article> parseJsonItems(int feedSources, JSONObject jsonObject) throws JSONException {
        List<Article> entries = new ArrayList<Article>();
        String authorName = "";
        String title= "";
        String date = "";
        String content = "";
        String url = "";
        String image = "";
        long pubdate = 0l;
        // A missing items array throws JSONException out of the whole call; errors inside one item
        // are printed and only that item is skipped.
        JSONArray json_items = jsonObject.getJSONArray("items");
        for(int x = 0;x < json_items.length();x ++){
            try {
                JSONObject json_item = json_items.getJSONObject(x);
                // Every field is reset per item because the variables live outside the loop;
                // without this, a value from the previous item would carry over when a key is
                // absent or null.
                title = "";
                url = "";
                authorName = "";
                date = "";
                content = "";
                pubdate = 0l;
                image = "";

                if(!json_item.isNull("title"))
                    title = json_item.getString("title");
                // updated wins over published; pubdate stays 0 when neither has text.
                if(!json_item.isNull("updated"))
                    date = json_item.getString("updated");
                if(TextUtils.isEmpty(date) && !json_item.isNull("published"))
                    date = json_item.getString("published");
                if(!TextUtils.isEmpty(date))
                    pubdate = DateParser.parse(date,false);

                if(!json_item.isNull("author")){
                    JSONObject json_author = json_item.getJSONObject("author");
                    if(!json_author.isNull("displayName"))
                        authorName = json_author.getString("displayName");
                }

                if(!json_item.isNull("url"))
                    url = json_item.getString("url");
                if(!json_item.isNull("content"))
                    content = json_item.getString("content");
                Document doc = Parser.htmlParser().parseInput(content, "");
                Element root = doc.root();
                FeedHelper.cleanDocument(root);
                content = root.html();
                // html() of an empty document is still its <html><head></head><body></body></html> frame
                if (doc.body().childNodeSize() == 0) content = "";
                // Images are taken from the same cleaned tree that was serialized into content.
                Elements links = root.select("img");
                image = FeedHelper.findImage(links,url);

                if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
                    entries.add(new Article(feedSources, title, authorName, date, pubdate, url, image, content, extractSummary(content), 1, 0, 0));
                }


            }catch(Exception items){
                items.printStackTrace();
            }

        }

        return entries;
    }

    public final List<Article> parseJsonPosts(int feedSources, JSONObject jsonObject) throws JSONException {
        List<Article> entries = new ArrayList<Article>();
        String authorName = "";
        String title= "";
        String date = "";
        String content = "";
        String url = "";
        String image = "";
        String id = "";
        long pubdate = 0l;
        // A missing posts array throws JSONException to the caller, while a failure inside one
        // post only drops that post.
        JSONArray json_items = jsonObject.getJSONArray("posts");
        for(int x = 0;x < json_items.length();x ++){
            try {
                JSONObject json_item = json_items.getJSONObject(x);
                id = "";
                title = "";
                url = "";
                authorName = "";
                date = "";
                content = "";
                pubdate = 0l;
                image = "";
                // getInt also accepts a numeric string; any other value throws and drops the post
                // through the per-item catch.
                if(!json_item.isNull("id"))
                    id = String.valueOf(json_item.getInt("id"));
                if(!json_item.isNull("title"))
                    title = json_item.getString("title");

                 if(!json_item.isNull("date"))
                     date = json_item.getString("date");
                 if(TextUtils.isEmpty(date) && !json_item.isNull("modified"))
                     date = json_item.getString("modified");
                 if(!TextUtils.isEmpty(date))
                     pubdate = DateParser.parse(date,false);

                 if(!json_item.isNull("author")){
                     JSONObject json_author = json_item.getJSONObject("author");
                     if(!json_author.isNull("name"))
                         authorName = json_author.getString("name");
                 }

                 if(!json_item.isNull("url"))
                     url = json_item.getString("url");
                 // Without a url, a link is built from SocialLinks.baseUrl() and the id, so id 42
                 // gives the base followed by ?p=42; an absent id leaves ?p= with nothing after
                 // it.
                 if(TextUtils.isEmpty(url)){
                     url = String.format(SocialLinks.baseUrl() + "?p=%s",id);
                 }
                 if(!json_item.isNull("content"))
                     content = json_item.getString("content");
                Document doc = Parser.htmlParser().parseInput(content, "");
                Element root = doc.root();
                FeedHelper.cleanDocument(root);
                content = root.html();
                // html() of an empty document is still its <html><head></head><body></body></html> frame
                if (doc.body().childNodeSize() == 0) content = "";

                // The image comes first from the first entry of the image array, then from the
                // first attachment's url, and only then from img tags in the cleaned content.
                if(!json_item.isNull("image")){
                    JSONArray images = json_item.getJSONArray("image");
                    if(images.length()>0)
                        image = images.getString(0);
                }
                if(TextUtils.isEmpty(image)) {
                    if (!json_item.isNull("attachments")) {
                        JSONArray attachments = json_item.getJSONArray("attachments");
                        if (attachments.length() > 0 && !attachments.getJSONObject(0).isNull("url"))
                            image = attachments.getJSONObject(0).getString("url");
                    }
                }
                Elements links = root.select("img");

                if(TextUtils.isEmpty(image)) {
                    image = FeedHelper.findImage(links, url);
                }else{
                    // Matches img tags whose src contains the image URL as a substring; any markup
                    // added is prepended after cleaning, so it doesn't pass through cleanDocument.
                    Elements imageLinks = root.select("img[src*="+image+"]");
                    if(links.isEmpty() || imageLinks.isEmpty()){
                        //prepend the image when the content doesn't show it
                        content = FeedHelper.imageMarkup(image) + content;
                    }
                }
                if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
                    entries.add(new Article(feedSources, title, authorName, date, pubdate, url, image, content, extractSummary(content), 1, 0, 0));
                }


            }catch(Exception items){
                items.printStackTrace();
            }

        }

        return entries;
    }

    /**
     * An IOException from reading, or a JSONException from malformed text or a missing posts
     * array, reaches the caller.
     */
    public List<Article> parseJsonStream(int feedSources, InputStream is) throws JSONException, IOException {
        String json = StreamUtils.readString(is, StandardCharsets.UTF_8);
        JSONObject jObj = new JSONObject(json);
        return parseJsonPosts(feedSources, jObj);
    }

    /**
     * Treats all text of the document as one JSON object and reads its posts array.
     */
    public List<Article> parseJsonDocument(int feedSources,Document document) throws JSONException {
        String json = document.root().text();
        JSONObject jObj = new JSONObject(json);
        return parseJsonPosts(feedSources, jObj);
    }

}
