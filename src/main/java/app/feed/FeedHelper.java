package app.feed;

import android.text.TextUtils;

import java.net.URI;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/** Markup helpers shared by the feed parsers. */
public final class FeedHelper {

    /** Drops what a reader never shows: scripts, styles, forms and 1-pixel tracking images. */
    public static void cleanDocument(Element root) {
        root.select("script, style, noscript, form, img[width=1], img[height=1]").remove();
    }

    /** The first image with a source, made absolute against the article URL; "" when there is none. */
    public static String findImage(Elements images, String url) {
        for (Element image : images) {
            String src = image.attr("src").trim();
            if (!TextUtils.isEmpty(src)) return resolve(url, src);
        }
        return "";
    }

    /** An image enclosure or media:content / media:thumbnail of the item; "" when there is none. */
    public static String findEnclosure(Element item, String url) {
        Elements found = item.select("enclosure[type^=image], media|content[medium=image], media|content[type^=image], media|thumbnail");
        for (Element enclosure : found) {
            String src = enclosure.attr("url").trim();
            if (!TextUtils.isEmpty(src)) return resolve(url, src);
        }
        return "";
    }

    public static String imageMarkup(String image) {
        return "<p><img src=\"" + image.replace("\"", "&quot;") + "\"></p>";
    }

    /** A player for the item's first audio or video enclosure (kind "audio" or "video"); "" when there is none. */
    public static String findMediaUrl(Element item, String kind) {
        for (Element media : item.select("enclosure[type^=" + kind + "], media|content[type^=" + kind + "], media|content[medium=" + kind + "]")) {
            String src = media.attr("url").trim();
            if (!TextUtils.isEmpty(src)) {
                return "<p><" + kind + " controls src=\"" + src.replace("\"", "&quot;") + "\"></" + kind + "></p>";
            }
        }
        return "";
    }

    private static String resolve(String base, String src) {
        try {
            return TextUtils.isEmpty(base) ? src : new URI(base).resolve(src).toString();
        } catch (Exception e) {
            return src;
        }
    }
}
