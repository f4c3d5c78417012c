/*
 * Turns an RSS, RDF or Atom XML feed into a list of Article objects. parseStream parses raw UTF-8
 * bytes and parseDocument takes an already parsed jsoup Document; both pick the item elements and
 * set the alternteFormat field. For each item they call the resolvers for title, author, date and
 * link, build and clean the HTML body, pick an image, and derive a summary with extractSummary.
 * The field is written at the start of each parse and passed down to the resolvers for every item
 * of that parse.
 */
package app.feed;

import android.text.TextUtils;

import dates.DateParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import model.Article;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import org.jsoup.select.Elements;

import org.jsoup.parser.Parser;

import org.jsoup.Jsoup;

public class FeedParser {

    /**
     * True for RSS and RDF-style items, which use link text, dc:creator, content:encoded and
     * description; false only when the items were found as Atom feed > entry.
     */
    public boolean alternteFormat = true;

    /**
     * Cuts the HTML to its first 2048 characters, so only that prefix is parsed, then takes the
     * plain text and keeps 156 characters plus an ellipsis; a 300-character text comes back as 157
     * characters. Empty or null input gives an empty string, and an exception is printed and
     * returns whatever summary was reached.
     */
    public final String extractSummary(String html) {
        String summery = "";
        try {
            if (TextUtils.isEmpty(html)) return summery;

            if (html.length() > 2048) {
                html = html.substring(0, 2048);
            }
            summery = Parser.htmlParser().parseInput(html, "").text();
            if (summery.length() > 156) {
                summery = summery.substring(0, 156) + "…";
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return summery;
    }

    /**
     * Parses the stream as XML in UTF-8; an IOException from reading reaches the caller, while an
     * exception inside one item is printed and only that item is dropped.
     */
    public List<Article> parseStream(int feedSources, InputStream stream) throws IOException {
        List<Article> entries = new ArrayList();
        Element document = Jsoup.parse(stream, "UTF-8", "", Parser.xmlParser());

        Elements elements;
        // Tries the selectors in turn and stops at the first that finds items: RSS channel > item,
        // then Atom feed > entry, then RDF rdf:rdf > item, then a bare feed > item; if all are
        // empty the loop runs zero times and an empty list is returned.
        elements = document.select("channel > item");
        // Reset on every call, since only the Atom branch clears it.
        alternteFormat = true;
        if (elements.isEmpty()) {
            elements = document.select("feed > entry");//for atom format
            if (elements.isEmpty()) {
                elements = document.select("rdf|rdf > item");//for rss feeds
                if (elements.isEmpty()) {
                    elements = document.select("feed > item");
                }
            } else {
                alternteFormat = false;//for atom format
            }
        }
        for (Element element : elements) {
            try {
                String title = getElementText(element, "title");
                String authorName = resolveAuthor(element,alternteFormat);
                String date = resolveDate(element);
                long pubdate = 0l;
                // pubdate stays 0 when no date element has text; otherwise the raw string is kept
                // in date and its parsed value in pubdate.
                if (!TextUtils.isEmpty(date)) pubdate = DateParser.parse(date,false);
                String url = resolveLink(element,alternteFormat);

                String content = buildContent(element,alternteFormat);
                // The body is parsed as HTML and cleaned before images are collected, so only img
                // tags that survive cleanDocument can become the article image.
                Document doc = Parser.htmlParser().parseInput(content, "");
                Element root = doc.root();
                FeedHelper.cleanDocument(root);


                Elements links = root.select("img");
                content = root.html();
                // html() of an empty document is still its <html><head></head><body></body></html> frame
                if (doc.body().childNodeSize() == 0) content = "";

                String image;

                // The image comes from the content's img tags first, and only when none is found
                // is the item's enclosure tried. Enclosure markup is prepended after cleaning, so
                // it doesn't pass through cleanDocument, and a failure in that lookup is
                // swallowed, leaving the article without an image.
                image = FeedHelper.findImage(links, url);
                if(TextUtils.isEmpty(image)){
                    try {
                        image = FeedHelper.findEnclosure(element,url);
                        if(!TextUtils.isEmpty(image)) {
                            content = FeedHelper.imageMarkup(image) + content;
                        }
                    }catch (Exception err){}
                }

                // An item with neither a title nor body text is skipped; one with either is kept
                // even if its link, author and date are empty.
                if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
                    entries.add(new Article(feedSources, title, authorName, date, pubdate, url, image, content, extractSummary(content), 1, 0, 0));
                }

            } catch (Exception node) {
                node.printStackTrace();
            }
        }

        return entries;
    }

    /**
     * Same selection and per-item steps as parseStream, applied to a Document the caller already
     * parsed, so no IOException can arise here.
     */
    public List<Article> parseDocument(int feedSources, Document document) {
        List<Article> entries = new ArrayList();
        Elements elements;
        elements = document.select("channel > item");
        alternteFormat = true;
        if(elements.isEmpty()) {
            elements = document.select("feed > entry");//for atom format
            if(elements.isEmpty()) {
                elements = document.select("rdf|rdf > item");//for rss feeds
                if(elements.isEmpty()) {
                    elements = document.select("feed > item");
                }
            }else{
                alternteFormat = false;//for atom format
            }
        }
        for (Element element : elements) {
            try {
                String title = getElementText(element, "title");
                String authorName = resolveAuthor(element,alternteFormat);
                String date = resolveDate(element);
                long pubdate = 0l;
                if (!TextUtils.isEmpty(date)) pubdate = DateParser.parse(date,false);
                String url = resolveLink(element,alternteFormat);

                String content = buildContent(element,alternteFormat);
                Document doc = Parser.htmlParser().parseInput(content, "");
                Element root = doc.root();
                FeedHelper.cleanDocument(root);


                Elements links = root.select("img");
                content = root.html();
                // html() of an empty document is still its <html><head></head><body></body></html> frame
                if (doc.body().childNodeSize() == 0) content = "";

                String image;

                image = FeedHelper.findImage(links, url);
                if(TextUtils.isEmpty(image)){
                    try {
                        image = FeedHelper.findEnclosure(element,url);
                        if(!TextUtils.isEmpty(image)) {
                            content = FeedHelper.imageMarkup(image) + content;
                        }
                    }catch (Exception err){}
                }

                if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
                    entries.add(new Article(feedSources, title, authorName, date, pubdate, url, image, content, extractSummary(content), 1, 0, 0));
                }

            } catch (Exception node) {
                node.printStackTrace();
            }
        }

        return entries;
    }

    /**
     * Selects matches at any depth, then returns the text of the first whose parent has the same
     * tag name as element, so a title nested inside a child element is passed over. Because tag
     * names are compared rather than identity, a match under a nested element of the same kind
     * also counts. Returns an empty string when nothing qualifies or the lookup throws.
     */
    public final String getElementText(Element element, String path){
        String result = "";
        try {
            Elements nodes = element.select(path);
            if (!nodes.isEmpty()) {
                for (Element node : nodes) {
                    if (node == null) continue;
                    // only direct children of the element's kind count
                    if (node.parent().tagName().equals(element.tagName())) {
                        result = node.text();
                        break;
                    }
                }
            }
        }catch (Exception err){
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Takes the first non-empty of fulltext, then content:encoded for RSS or content for Atom,
     * then description for RSS or summary for Atom. It then appends what FeedHelper.findMediaUrl
     * returns for audio and then for video whenever that is not blank; a failure in either lookup
     * is printed and keeps the text built so far.
     */
    public final String buildContent(Element element,boolean alternteFormat){
        String content = getElementText(element, "fulltext");
        if (TextUtils.isEmpty(content)) {
            // content|encoded is jsoup's selector form for the namespaced content:encoded tag; the
            // same form is used for dc|creator, feedburner|origLink and the prefixed date tags.
            content = getElementText(element, (alternteFormat ? "content|encoded" : "content"));
            if (TextUtils.isEmpty(content)) {
                content = getElementText(element, (alternteFormat ? "description" : "summary"));
            }
        }
        content += "";
        String media = "";
        try {
            media = FeedHelper.findMediaUrl(element, "audio");
            if(media != null && media.trim().length()>0)
                content+= media;
        }catch (Exception err){err.printStackTrace();}
        try {
            media = FeedHelper.findMediaUrl(element, "video");
            if (media != null && media.trim().length() > 0)
                content += media;
        }catch (Exception err){err.printStackTrace();}

        return content;
    }

    /**
     * RSS takes the text of a link child. Atom takes the href of the first direct link child found
     * by rel=alternate, then by type=text/html, then by any href. An empty result falls back to
     * feedburner:origLink, then guid, then id.
     */
    public final String resolveLink(Element element,boolean alternteFormat){
        String link = "";
        if(alternteFormat) {
            link = getElementText(element, "link");
        }else {
            Elements linkNodes = element.select("link[rel=alternate]");
            if (linkNodes.isEmpty()) {
                linkNodes = element.select("link[type=text/html]");
                if (linkNodes.isEmpty()) {
                    linkNodes = element.select("link[href]");
                }
            }
            if (!linkNodes.isEmpty()) {
                for (Element node : linkNodes) {
                    if (node == null) continue;
                    if (node.parent().tagName().equals(element.tagName())) {
                        link = node.attr("href");
                        break;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(link)) {
            link = getElementText(element, "feedburner|origLink"); // feedburer feeds
            if (TextUtils.isEmpty(link)) {
                try {
                    link = getElementText(element, "guid");
                    if(TextUtils.isEmpty(link)) {
                        link = getElementText(element, "id");
                    }
                    // Only a guid or id fallback has to look like an http or https URL, checked
                    // against the whole string; an id such as urn:uuid:1234 fails and the link
                    // becomes empty, while an origLink or regular link is kept unchecked.
                    if (!link.matches("^http(s{0,1})://[a-zA-Z0-9_/\\-\\.]+\\.([A-Za-z/]{2,5})[a-zA-Z0-9_/\\&\\?\\=\\-\\.\\~\\%]*"))
                    {
                        link = "";
                    }
                }catch (Exception err){err.printStackTrace();}
            }
        }
        return link;
    }

    /**
     * RSS reads dc:creator, and Atom reads the name inside the entry's direct author child. If
     * that gives nothing, the text of an author child is used, which for Atom is all text inside
     * it, not only the name.
     */
    public final String resolveAuthor(Element element,boolean alternteFormat){
        String authorName = "";
        if(alternteFormat) {
            authorName = getElementText(element,"dc|creator");
        }else {
            Element author_item = element.select("> author").first();
            if(author_item != null){
                Element author_name = author_item.select("> name").first();
                if (author_name != null) {
                    authorName = author_name.text();
                }
            }
        }
        if(TextUtils.isEmpty(authorName)){
            authorName = getElementText(element,"author");
        }
        return authorName;
    }

    /**
     * Returns as raw text the first non-empty of nine date tags in fixed order, pubDate first and
     * publishedDate last, for callers to parse.
     */
    public final String resolveDate(Element element){
        String date = getElementText(element,"pubDate");
        if(TextUtils.isEmpty(date)){
            date = getElementText(element,"dc|date");
            if(TextUtils.isEmpty(date)){
                date = getElementText(element,"published");
                if(TextUtils.isEmpty(date)){
                    date = getElementText(element,"updated");
                    if(TextUtils.isEmpty(date)){
                        date = getElementText(element,"atom|updated");
                        if(TextUtils.isEmpty(date)){
                            date = getElementText(element,"atom|published");
                            if(TextUtils.isEmpty(date)){
                                date = getElementText(element,"a10|updated");
                                if(TextUtils.isEmpty(date)){
                                    date = getElementText(element,"date");
                                    if(TextUtils.isEmpty(date)){
                                        date = getElementText(element,"publishedDate");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return date;
    }
}
