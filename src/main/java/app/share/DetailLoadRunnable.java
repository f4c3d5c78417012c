/*
 * Runs one of several deferred jobs for a DetailFragment, chosen by the type code given at
 * construction. Type 0 reads three remote config flags and shows the social buttons, starts the
 * horizontal natives and launches the related-posts task. Type 1 flips the entry's favorite flag
 * in the database, re-reads it and then posts a type 3 instance to the UI thread. Type 2 reloads
 * the entry and pushes it through the contacts model and the article DAO. Any other type,
 * including that posted type 3, refreshes the activity's options menu, so case 1 and the default
 * case work as a pair.
 */
package app.share;

import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norlatra.mjasiriamali.MyApplication;
import com.norlatra.mjasiriamali.R;

import java.util.Collections;
import java.util.List;

import model.ContactsModel;

public final class DetailLoadRunnable implements Runnable {
    /**
     * Picks the branch of run(): 0, 1, 2, or any other value for the options menu refresh.
     */
    public final int type;
    public final DetailFragment fragment;

    public DetailLoadRunnable(DetailFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0: {
                // Each flag is handled in its own try block, so a failure in one block does not
                // skip the blocks after it.
                try {
                    boolean showSocialButtons;
                    try {
                        showSocialButtons = FirebaseRemoteConfig.getInstance().getBoolean("show_entry_detail_social_buttons");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When the flag cannot be read, the buttons are shown by default.
                        showSocialButtons = true;
                    }
                    // The view is touched only while the fragment is added, not being removed and
                    // has a view; otherwise getView() could return null and findViewById would
                    // throw.
                    if (showSocialButtons && fragment != null && fragment.isAdded() && !fragment.isRemoving() && fragment.getView() != null) {
                        fragment.getView().findViewById(R.id.socialButtonsContainer).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    boolean showNatives;
                    try {
                        showNatives = FirebaseRemoteConfig.getInstance().getBoolean("show_entry_detail_horizontal_natives");
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNatives = true;
                    }
                    if (showNatives) {
                        // The static helper is called whenever the flag is on, even if fragment is
                        // null.
                        DetailFragment.showHorizontalNatives(fragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Starts as true, so the related posts stay enabled when the remote config
                    // read throws.
                    boolean showRelated = true;
                    try {
                        showRelated = FirebaseRemoteConfig.getInstance().getBoolean("is_show_related_post");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (showRelated && fragment != null) {
                        // A new task is created each time, and only when the fragment is non-null.
                        new DetailFragment.RelatedPostsTask(fragment).execute(new Void[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 1: {
                // Toggle the favorite state, then refresh the menu on the UI thread
                if (this.fragment.getActivity() != null) {
                    try {
                        ContactsModel model = ((MyApplication) this.fragment.getActivity().getApplicationContext()).getContactsModel();
                        // A stored state of 1 writes 0 and any other state writes 1; for example,
                        // favoriteState 0 becomes 1.
                        model.updateFavorite(this.fragment.favoriteState == 1 ? 0 : 1, Collections.singletonList(this.fragment.entry));
                        int entryId = this.fragment.entryId;
                        // Re-reads the stored value so the field matches the database rather than
                        // the value just written.
                        this.fragment.favoriteState = model.database.articleDao().getEntryState(entryId).favorite;
                        // The activity is checked again because the fragment can detach while the
                        // database work runs.
                        if (this.fragment.getActivity() != null) {
                            // Type 3 falls into the default branch, and runOnUiThread makes the
                            // menu refresh run on the UI thread whatever thread this case runs on.
                            this.fragment.getActivity().runOnUiThread(new DetailLoadRunnable(this.fragment, 3));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 2: {
                try {
                    if (this.fragment.getActivity() != null) {
                        ContactsModel model = ((MyApplication) this.fragment.getActivity().getApplicationContext()).getContactsModel();
                        int entryId = this.fragment.entryId;
                        // The entry is loaded fresh by id and wrapped as a one-item list for both
                        // update calls that follow.
                        List entries = Collections.singletonList(model.database.articleDao().getEntry(entryId));
                        model.updateEntries(0, entries);
                        model.database.articleDao().updateStatus(1, entries);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            default: {
                // Every type other than 0, 1 and 2 lands here; the activity check avoids a call on
                // a detached fragment.
                if (this.fragment.getActivity() != null)
                    this.fragment.getActivity().invalidateOptionsMenu();
            }
        }
    }
}
