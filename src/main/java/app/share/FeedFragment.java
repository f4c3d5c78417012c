/*
 * Hosts the article list and keeps it current. A child EntryListFragment is added once, and
 * refresh reads view_mode, sort_by_date and compact_layout on the UI thread. It then queries the
 * articles on the application executor and posts the result back to the child's adapter. refresh
 * runs when the view is created and again each time Room reports a change to the article table.
 * The observer and the preference listener are registered in onCreate and removed in onDestroy.
 */
package app.share;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.room.InvalidationTracker;

import com.norlatra.mjasiriamali.MyApplication;
import com.norlatra.mjasiriamali.R;
import com.norlatra.mjasiriamali.db.AppDatabase;

import java.util.List;
import java.util.Set;

import app.ui.support.PreferenceChangeListener;
import model.Article;

/**
 * The home screen's feed: picks the stored articles per view_mode and sort_by_date for its EntryListFragment,
 * again whenever the article table changes.
 */
public class FeedFragment extends Fragment {
    private PreferenceChangeListener preferenceListener;
    private final InvalidationTracker.Observer articleObserver = new InvalidationTracker.Observer("article") {
        @Override
        public void onInvalidated(Set<String> tables) {
            // Room calls this observer off the main thread; refresh uses requireContext and the
            // fragment's views, so it is moved onto the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                // A change reported after the fragment is detached is ignored, since
                // requireContext would throw.
                if (isAdded()) refresh();
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceListener = new PreferenceChangeListener(this);
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(preferenceListener);
        database().getInvalidationTracker().addObserver(articleObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After recreation the restored child is already there, so adding another would stack two
        // lists.
        if (getChildFragmentManager().findFragmentById(R.id.feed_list_container) == null) {
            // commitNow, rather than commit, makes the child findable by id right away, before
            // refresh's posted block looks it up.
            getChildFragmentManager().beginTransaction().add(R.id.feed_list_container, new EntryListFragment()).commitNow();
        }
        refresh();
    }

    /** Re-reads the stored articles and shows them. */
    public void refresh() {
        // Preferences are read here on the UI thread, so the background query only uses plain
        // values.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String mode = preferences.getString("view_mode", "all");
        boolean byDate = preferences.getBoolean("sort_by_date", true);
        boolean compact = preferences.getBoolean("compact_layout", false);
        MyApplication application = (MyApplication) requireActivity().getApplication();
        application.executor.execute(() -> {
            List<Article> articles = application.getContactsModel().database.articleDao().getList(mode, byDate);
            View view = getView();
            // The view may be gone by the time the query returns, and then the result is dropped.
            if (view != null) view.post(() -> {
                EntryListFragment list = (EntryListFragment) getChildFragmentManager().findFragmentById(R.id.feed_list_container);
                // The child's adapter stays null until its onCreateView has run, so an early
                // result is skipped rather than crashing.
                if (isAdded() && list != null && list.adapter != null) list.adapter.setItems(articles, compact);
            });
        });
    }

    private AppDatabase database() {
        return ((MyApplication) requireActivity().getApplication()).getContactsModel().database;
    }

    @Override
    public void onDestroy() {
        database().getInvalidationTracker().removeObserver(articleObserver);
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }
}
