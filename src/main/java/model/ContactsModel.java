package model;

import com.norlatra.mjasiriamali.db.AppDatabase;
import com.norlatra.mjasiriamali.db.ArticleDao;

import java.util.List;

/** The app's data: feed sources and articles in the Room database. Called off the UI thread. */
public class ContactsModel {
    public final AppDatabase database;

    public ContactsModel(AppDatabase database) {
        this.database = database;
    }

    public List<FeedSource> getFeedSources() {
        return database.feedSourceDao().getAll();
    }

    public int countByGuid(int periodicalId, String guid) {
        return database.articleDao().countByGuid(periodicalId, guid);
    }

    public int countByTitle(int periodicalId, String title, long pubdate) {
        return database.articleDao().countByTitle(periodicalId, title, pubdate);
    }

    public Article getArticle(int periodicalId, String guid) {
        return database.articleDao().getByGuid(periodicalId, guid);
    }

    public Article getArticleByTitle(int periodicalId, String title, long pubdate) {
        return database.articleDao().getByTitle(periodicalId, title, pubdate);
    }

    public List<Integer> getArticleIds() {
        return database.articleDao().getIds();
    }

    public List<String> getImageUrls() {
        return database.articleDao().getImageUrls();
    }

    /** Status 0 drops the image from the articles that show it. */
    public void updateImageStatus(int status, List<String> urls) {
        database.articleDao().updateImageStatus(status, urls);
    }

    public List<String> getVideoUrls() {
        return database.articleDao().getVideoUrls();
    }

    /** Video articles play in the YouTube screen, not the reader: status 1 counts them as read. */
    public void updateVideoStatus(int status, List<String> urls) {
        database.articleDao().updateVideoStatus(status, urls);
    }

    public void updateFavorite(int state, List<Article> entries) {
        database.articleDao().updateFavoriteByIds(state, ArticleDao.ids(entries));
    }

    /** Sets the new flag. */
    public void updateEntries(int state, List<Article> entries) {
        database.articleDao().updateNewByIds(state, ArticleDao.ids(entries));
    }
}
