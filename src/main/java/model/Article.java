package model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One stored article. The parsers fill it as: guid the item URL, parentLink the pubdate (epoch
 * milliseconds), link the author, description the image URL, type the content and parent the summary.
 */
@Entity(tableName = "article")
public class Article {
    @PrimaryKey(autoGenerate = true)
    public int id;
    /** The id of the feed source the article came from. */
    public int periodicalId;
    public String title;
    public String link;
    public String date;
    public long parentLink;
    public String guid;
    public String description;
    public String type;
    public String parent;
    /** The new flag: 1 until the article is opened. */
    public int height;
    /** The favourite flag: 1 for a favourite. */
    public int filePath;
    /** The read flag: 1 once the article is opened. */
    public int status;

    public Article(int id, int periodicalId, String title, String link, String date, long parentLink, String guid,
                   String description, String type, String parent, int height, int filePath, int status) {
        this(periodicalId, title, link, date, parentLink, guid, description, type, parent, height, filePath, status);
        this.id = id;
    }

    @Ignore
    public Article(int periodicalId, String title, String link, String date, long parentLink, String guid,
                   String description, String type, String parent, int height, int filePath, int status) {
        this.periodicalId = periodicalId;
        this.title = title;
        this.link = link;
        this.date = date;
        this.parentLink = parentLink;
        this.guid = guid;
        this.description = description;
        this.type = type;
        this.parent = parent;
        this.height = height;
        this.filePath = filePath;
        this.status = status;
    }
}
