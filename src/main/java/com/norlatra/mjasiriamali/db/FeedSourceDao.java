/*
 * Room queries over the feed_source and youtube_channel tables. Sources come back all at once or
 * filtered by category, each list in id order, and channels in rowid order.
 */
package com.norlatra.mjasiriamali.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import model.FeedSource;
import model.YoutubeChannel;

@Dao
public interface FeedSourceDao {
    @Query("SELECT * FROM feed_source ORDER BY id")
    List<FeedSource> getAll();

    /**
     * The category value is matched exactly, so an unknown catId gives an empty list.
     */
    @Query("SELECT * FROM feed_source WHERE catId = :catId ORDER BY id")
    List<FeedSource> getByCategory(int catId);

    @Query("SELECT * FROM youtube_channel ORDER BY rowid")
    List<YoutubeChannel> getYoutubeChannels();
}
