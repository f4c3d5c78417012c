/*
 * Room data access for the article table. It inserts and updates articles, checks for duplicates
 * by guid or by title plus pubdate, and loads single entries, lists and related articles. It also
 * rewrites the status, favourite and other flag columns in bulk by id or by URL. The favourite
 * flag lives in filePath and the pubdate in parentLink, and several queries rely on that mapping.
 */
package com.norlatra.mjasiriamali.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.ArrayList;
import java.util.List;

import model.Article;

@Dao
public abstract class ArticleDao {

    /** What DetailLoadRunnable reads back after a favourite toggle. */
    public static class EntryState {
        /**
         * Filled from the filePath column through the alias in getEntryState.
         */
        public int favorite;
    }

    @Insert
    public abstract void insertAll(List<Article> articles);

    @Update
    public abstract void updateAll(List<Article> articles);

    @Query("DELETE FROM article WHERE id IN (:ids)")
    public abstract void deleteByIds(List<Integer> ids);

    @Query("SELECT * FROM article WHERE id = :id")
    public abstract Article getEntry(int id);

    @Query("SELECT filePath AS favorite FROM article WHERE id = :id")
    public abstract EntryState getEntryState(int id);

    /**
     * A nonzero count means this source already stores an item with that guid.
     */
    @Query("SELECT COUNT(*) FROM article WHERE periodicalId = :periodicalId AND guid = :guid")
    public abstract int countByGuid(int periodicalId, String guid);

    /**
     * This is a fallback duplicate check for items without a guid: the same title and pubdate, the
     * latter stored in parentLink, within one source.
     */
    @Query("SELECT COUNT(*) FROM article WHERE periodicalId = :periodicalId AND title = :title AND parentLink = :pubdate")
    public abstract int countByTitle(int periodicalId, String title, long pubdate);

    @Query("SELECT * FROM article WHERE periodicalId = :periodicalId AND guid = :guid LIMIT 1")
    public abstract Article getByGuid(int periodicalId, String guid);

    @Query("SELECT * FROM article WHERE periodicalId = :periodicalId AND title = :title AND parentLink = :pubdate LIMIT 1")
    public abstract Article getByTitle(int periodicalId, String title, long pubdate);

    /**
     * Unlike getByGuid, this searches every source.
     */
    @Query("SELECT * FROM article WHERE guid = :guid LIMIT 1")
    public abstract Article findByGuid(String guid);

    /** Newest first, so a trim past the limit deletes the oldest. */
    @Query("SELECT id FROM article ORDER BY parentLink DESC, id DESC")
    public abstract List<Integer> getIds();

    /** view_mode "unread" or "favorites" narrows the list; sort_by_date orders by pubdate, else newest stored first. */
    @Query("SELECT * FROM article WHERE (:mode = 'unread' AND status = 0) OR (:mode = 'favorites' AND filePath = 1)"
            + " OR :mode NOT IN ('unread', 'favorites') ORDER BY CASE WHEN :byDate THEN parentLink ELSE id END DESC")
    public abstract List<Article> getList(String mode, boolean byDate);

    /**
     * Returns the newest five of the same source by pubdate, leaving out the article itself.
     */
    @Query("SELECT * FROM article WHERE periodicalId = :periodicalId AND id <> :id ORDER BY parentLink DESC LIMIT 5")
    public abstract List<Article> getRelated(int periodicalId, int id);

    /** Image URLs that no image loader can fetch: neither http nor https. */
    @Query("SELECT DISTINCT description FROM article WHERE description <> '' AND description NOT LIKE 'http%'")
    public abstract List<String> getImageUrls();

    /**
     * With any status other than 0 the WHERE clause is false and nothing changes; with 0, the
     * matching image URLs are blanked.
     */
    @Query("UPDATE article SET description = '' WHERE :status = 0 AND description IN (:urls)")
    public abstract void updateImageStatus(int status, List<String> urls);

    /** Unread articles that are YouTube videos. */
    @Query("SELECT guid FROM article WHERE status = 0 AND (guid LIKE '%youtube.com/watch%' OR guid LIKE '%youtu.be/%')")
    public abstract List<String> getVideoUrls();

    /**
     * Matches on the exact guid, so each URL must be stored exactly as written.
     */
    @Query("UPDATE article SET status = :status WHERE guid IN (:urls)")
    public abstract void updateVideoStatus(int status, List<String> urls);

    /**
     * filePath holds the favourite flag that getEntryState and getList read.
     */
    @Query("UPDATE article SET filePath = :state WHERE id IN (:ids)")
    public abstract void updateFavoriteByIds(int state, List<Integer> ids);

    @Query("UPDATE article SET height = :state WHERE id IN (:ids)")
    public abstract void updateNewByIds(int state, List<Integer> ids);

    @Query("UPDATE article SET status = :status WHERE id IN (:ids)")
    public abstract void updateStatusByIds(int status, List<Integer> ids);

    /**
     * Helper that maps the articles to their ids and updates status in one statement.
     */
    public void updateStatus(int status, List<Article> entries) {
        updateStatusByIds(status, ids(entries));
    }

    /**
     * Keeps the input order; an empty list gives an empty IN list, and the update then matches no
     * rows.
     */
    public static List<Integer> ids(List<Article> entries) {
        List<Integer> ids = new ArrayList<>();
        for (Article entry : entries) ids.add(entry.id);
        return ids;
    }
}
