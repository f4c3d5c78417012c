package model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "feed_source")
public class FeedSource {
    @PrimaryKey(autoGenerate = true)
    public int id;
    /** The category's 1-based position in the defaults. */
    public int catId;
    public String title;
    public String url;
    public String web;
}
