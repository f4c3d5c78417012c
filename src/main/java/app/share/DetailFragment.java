/*
 * Shows one stored article, whose id comes from the entry_id argument. onViewCreated loads the
 * article on the application's executor and keeps it in entry, with its favourite flag in
 * favoriteState. It then posts back to the UI thread to fill the views, post a DetailLoadRunnable
 * with 0 and rebuild the menu, while a DetailLoadRunnable with 2 runs at once on the executor
 * thread. The menu toggles the favourite through a DetailLoadRunnable with 1, and it opens a share
 * dialog or the article's link in a browser. RelatedPostsTask adds up to five other articles from
 * the same source below the text.
 */
package app.share;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norlatra.mjasiriamali.MyApplication;
import com.norlatra.mjasiriamali.R;
import com.norlatra.mjasiriamali.ui.activities.EntryDetailActivity;

import java.util.List;

import utils.AdManager;
import utils.ShareUtils;
import model.Article;

/** One stored article (argument entry_id): its text, extras, favourite state and sharing. */
public class DetailFragment extends Fragment {
    public Article entry;
    public int entryId;
    public int favoriteState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        entryId = requireArguments().getInt("entry_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MyApplication application = (MyApplication) requireActivity().getApplication();
        application.executor.execute(() -> {
            Article article = application.getContactsModel().database.articleDao().getEntry(entryId);
            // An id with no stored row leaves the screen empty and entry null, so
            // onOptionsItemSelected keeps returning false.
            if (article == null) return;
            entry = article;
            favoriteState = article.filePath;
            view.post(() -> {
                // The fragment may have been detached while the query ran; show and
                // requireActivity would fail then.
                if (!isAdded()) return;
                show(view);
                view.post(new DetailLoadRunnable(this, 0));
                requireActivity().invalidateOptionsMenu();
            });
            // This runs on the executor thread after entry is set, and it may run before the
            // posted UI block does.
            new DetailLoadRunnable(this, 2).run();
        });
    }

    private void show(View view) {
        // This is the same font-size index the article list uses, so titles in the list and body
        // text here follow one setting.
        int sizeIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("entry_detail_font_size", "2"));
        float size = getResources().getIntArray(R.array.font_sizes)[sizeIndex];
        ((TextView) view.findViewById(R.id.detail_title)).setText(entry.title);
        ((TextView) view.findViewById(R.id.detail_author)).setText(entry.link);
        ((TextView) view.findViewById(R.id.detail_date)).setText(entry.date);
        TextView content = view.findViewById(R.id.detail_content);
        content.setText(Html.fromHtml(entry.type, Html.FROM_HTML_MODE_COMPACT));
        content.setTextSize(size);
    }

    /** The native ads row, through the ad stand-in. */
    public static void showHorizontalNatives(DetailFragment fragment) {
        // Nothing loads without an attached view, since the ads need its nativesContainer.
        if (fragment != null && fragment.getView() != null) {
            AdManager.loadBanner(fragment.getActivity(), fragment.getView().findViewById(R.id.nativesContainer));
        }
    }

    /** Other stored articles of the same source, listed under the article; a tap opens one. */
    public static class RelatedPostsTask extends AsyncTask<Void, Void, List<Article>> {
        /**
         * doInBackground reads fragment.entry, so the task must only be started once the article
         * has loaded.
         */
        public final DetailFragment fragment;
        private final MyApplication application;

        public RelatedPostsTask(DetailFragment fragment) {
            this.fragment = fragment;
            this.application = (MyApplication) fragment.requireActivity().getApplication();
        }

        @Override
        protected List<Article> doInBackground(Void... voids) {
            Article entry = fragment.entry;
            return application.getContactsModel().database.articleDao().getRelated(entry.periodicalId, entry.id);
        }

        @Override
        protected void onPostExecute(List<Article> related) {
            // By the time the query returns, the fragment may have lost its view.
            if (!fragment.isAdded() || fragment.getView() == null) return;
            LinearLayout container = fragment.getView().findViewById(R.id.relatedContainer);
            for (Article article : related) {
                TextView title = new TextView(fragment.requireContext());
                title.setText(article.title);
                title.setOnClickListener(v -> fragment.startActivity(new Intent(fragment.getActivity(), EntryDetailActivity.class)
                        .putExtra("entry_id", article.id)));
                container.addView(title);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem favorite = menu.findItem(R.id.menu_favorite);
        if (favorite != null) {
            // Only a stored value of 1 counts as a favourite; any other value shows the add
            // action.
            favorite.setChecked(favoriteState == 1);
            favorite.setTitle(favoriteState == 1 ? R.string.menu_unfavorite : R.string.menu_favorite);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the article loads, no item is handled here, so the menu actions do nothing.
        if (entry == null) return false;
        int id = item.getItemId();
        if (id == R.id.menu_favorite) {
            ((MyApplication) requireActivity().getApplication()).executor.execute(new DetailLoadRunnable(this, 1));
        } else if (id == R.id.menu_share) {
            // a YouTube article also opens in the app, through its youtube scheme
            boolean video = entry.guid.contains("youtube.com/") || entry.guid.contains("youtu.be/");
            ShareDetailDialogFragment dialog = new ShareDetailDialogFragment();
            // For a non-video article, the last two arguments are empty strings instead of the
            // link and the youtube scheme.
            dialog.setArguments(ShareUtils.createShareBundle(entry.title, entry.guid, entry.description,
                    video ? entry.guid : "", video ? getString(R.string.scheme_youtube) : ""));
            dialog.show(getParentFragmentManager(), "share_detail");
        } else if (id == R.id.menu_open_in_browser) {
            ShareUtils.openUrl(requireActivity(), entry.guid);
        } else {
            // An unknown item returns false, so the activity or other fragments can still handle
            // it.
            return false;
        }
        return true;
    }
}
