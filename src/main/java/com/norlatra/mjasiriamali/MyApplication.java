/*
 * Holds the app-wide objects: a single-thread executor for database work and a ContactsModel
 * around the Room database news.db, which is built on first request. The first time Room creates
 * the database file, its callback calls seed, which fills the category, feed_source and
 * youtube_channel tables from the raw defaults resource. It also sets the WorkManager
 * configuration through Configuration.Provider.
 */
package com.norlatra.mjasiriamali;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.Configuration;

import com.norlatra.mjasiriamali.db.AppDatabase;
import com.norlatra.mjasiriamali.db.DefaultsParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.ContactsModel;
import streams.StreamUtils;
import model.Category;
import model.FeedSource;
import model.YoutubeChannel;

public class MyApplication extends Application implements Configuration.Provider {
    /** Where the screens run their database work, off the UI thread. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only getContactsModel reads or writes this field, under the object lock.
     */
    private ContactsModel contactsModel;

    /**
     * The lock makes sure concurrent first calls build only one database.
     */
    public synchronized ContactsModel getContactsModel() {
        if (contactsModel == null) {
            contactsModel = new ContactsModel(Room.databaseBuilder(this, AppDatabase.class, "news.db")
                    .addCallback(new RoomDatabase.Callback() {
                        @Override
                        public void onCreate(@NonNull SupportSQLiteDatabase db) {
                            // Room calls onCreate only when it creates a new database file, so the
                            // defaults are inserted once, not on every launch.
                            seed(db);
                        }
                    }).build());
        }
        return contactsModel;
    }

    /** First run: the categories, feed sources and YouTube entries of res/raw/defaults.json. */
    void seed(SupportSQLiteDatabase db) {
        try (InputStream in = getResources().openRawResource(R.raw.defaults)) {
            String json = StreamUtils.readString(in, StandardCharsets.UTF_8);
            for (Category category : DefaultsParser.parseCategories(json)) {
                ContentValues values = new ContentValues();
                values.put("name", category.name);
                // CONFLICT_NONE is passed as the conflict mode, so a constraint violation makes
                // the insert fail rather than replacing or ignoring the row.
                db.insert("category", SQLiteDatabase.CONFLICT_NONE, values);
            }
            for (FeedSource source : DefaultsParser.parseFeeds(json)) {
                ContentValues values = new ContentValues();
                values.put("catId", source.catId);
                values.put("title", source.title);
                values.put("url", source.url);
                values.put("web", source.web);
                db.insert("feed_source", SQLiteDatabase.CONFLICT_NONE, values);
            }
            for (YoutubeChannel channel : DefaultsParser.parseYoutubeChannels(json)) {
                ContentValues values = new ContentValues();
                values.put("id", channel.id);
                values.put("name", channel.name);
                values.put("isChannel", channel.isChannel);
                values.put("status", channel.status);
                db.insert("youtube_channel", SQLiteDatabase.CONFLICT_NONE, values);
            }
        } catch (Exception e) {
            // Any read, parse or insert failure is rethrown as unchecked, since the callback
            // cannot throw checked exceptions.
            throw new IllegalStateException("defaults", e);
        }
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager's own jobs keep clear of SyncScheduler.JOB_ID
        return new Configuration.Builder().setJobSchedulerJobIdRange(1000, 100000).build();
    }
}
