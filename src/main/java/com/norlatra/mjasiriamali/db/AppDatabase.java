/*
 * Declares the Room database at schema version 1 over four entity tables, with no exported schema,
 * and exposes the article and feed-source DAOs.
 */
package com.norlatra.mjasiriamali.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import model.Article;
import model.Category;
import model.FeedSource;
import model.YoutubeChannel;

@Database(entities = {Article.class, FeedSource.class, Category.class, YoutubeChannel.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ArticleDao articleDao();

    public abstract FeedSourceDao feedSourceDao();
}
