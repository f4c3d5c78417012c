/*
 * Reacts to shared preference changes for one of seven screens, picked by a type code that each
 * constructor overload fixes. Each branch checks the changed key against its own small key list
 * and then refreshes, recreates or reschedules its target. The entry list and toolbar fragments
 * first require being added, not detached and not removing. The settings branch reads a Remote
 * Config flag to pick which scheduler reschedules feed sync.
 */
package app.ui.support;

import android.content.SharedPreferences;

import app.share.EntryListFragment;
import app.share.FeedFragment;
import app.share.ToolbarFragment;
import app.share.YoutubeInfoFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norlatra.mjasiriamali.service.FeedPeriodicSyncWorker;
import com.norlatra.mjasiriamali.service.SyncScheduler;
import com.norlatra.mjasiriamali.ui.activities.EntryDetailActivity;
import com.norlatra.mjasiriamali.ui.activities.MainActivity;
import com.norlatra.mjasiriamali.ui.activities.SettingsActivity;

import utils.SettingsUtils;

import adapters.ListAdapterHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Cast back in the callback according to type, so the pairing set by the constructor must
     * hold.
     */
    public final Object target;
    /**
     * The codes do not follow constructor order: 0 detail activity, 1 main, 2 settings, 3 entry
     * list, 4 toolbar, 5 feed, and 6 for the YouTube info fragment, handled by the default branch.
     */
    public final int type;

    public PreferenceChangeListener(EntryListFragment entryListFragment) {
        this.type = 3;
        this.target = entryListFragment;
    }

    public PreferenceChangeListener(EntryDetailActivity entryDetailActivity) {
        this.type = 0;
        this.target = entryDetailActivity;
    }


    public PreferenceChangeListener(MainActivity mainActivity) {
        this.type = 1;
        this.target = mainActivity;
    }

    public PreferenceChangeListener(SettingsActivity settingsActivity) {
        this.type = 2;
        this.target = settingsActivity;
    }

    public PreferenceChangeListener(ToolbarFragment toolbarFragment) {
        this.type = 4;
        this.target = toolbarFragment;
    }

    public PreferenceChangeListener(FeedFragment feedFragment) {
        this.type = 5;
        this.target = feedFragment;
    }

    public PreferenceChangeListener(YoutubeInfoFragment youtubeInfoFragment) {
        this.type = 6;
        this.target = youtubeInfoFragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (type) {
            case 3:
                EntryListFragment fragment = (EntryListFragment) target;
                // Changes that arrive while the fragment is not attached, or is leaving, are
                // dropped, since its views may be gone.
                if (!fragment.isAdded()) return;

                if (fragment.isDetached()) return;

                if (fragment.isRemoving()) return;

                String[] entryKeys = {
                        "entry_detail_font_size",
                };

                List entryKeysList = Arrays.asList(entryKeys);
                // A null key matches no listed key, so indexOf returns -1 and the string switch,
                // which would throw on null, is never reached.
                if (entryKeysList.indexOf(key) != -1) {
                    switch (key) {
                        case "entry_detail_font_size":

                            // Needs both the container and the adapter; if either is null the
                            // change is ignored.
                            if (fragment.container != null && fragment.adapter != null) {
                                fragment.container.invalidate();

                                // reflects changes in the preferences
                                ListAdapterHolder holder = fragment.adapter;
                                // The observer is read and called while holding the holder's lock,
                                // so it cannot change mid-call; the general observable is then
                                // notified as well.
                                synchronized (holder) {
                                    if (holder.observer != null) {
                                        holder.observer.onChanged();
                                    }
                                }
                                holder.observable.notifyChanged();
                            }

                            break;
                    }
                }

                break;
            case 0:
                EntryDetailActivity activity = (EntryDetailActivity) target;
                String[] entryDetailkeys = {
                        "entry_detail_font_size"
                };
                List entryDetailKeysList = Arrays.asList(entryDetailkeys);
                // A finishing activity is not recreated; otherwise recreate rebuilds it so the new
                // font size is applied.
                if (!activity.isFinishing() && entryDetailKeysList.indexOf(key) != -1) {
                    switch (key) {
                        case "entry_detail_font_size":
                            activity.recreate();
                            break;
                    }
                }
                break;
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                Objects.requireNonNull(mainActivity);
                String[] mainActkeys = {
                        "theme_app"
                };
                List mainActKeysList = Arrays.asList(mainActkeys);
                if (mainActKeysList.indexOf(key) != -1) {
                    switch (key) {

                        case "theme_app":

                            // Recreating rebuilds the activity so the new theme takes effect.
                            mainActivity.recreate();

                            break;
                    }
                }
                break;
            case 2:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                Objects.requireNonNull(settingsActivity);
                String[] setActkeys = {
                        "synchronization",
                        "sync_interval_minutes"
                };
                List setActKeysList = Arrays.asList(setActkeys);
                if (setActKeysList.indexOf(key) != -1) {
                    switch (key) {
                        case "synchronization":
                        case "sync_interval_minutes":

                            // Starts false, so an unset flag or a Remote Config failure schedules
                            // through FeedPeriodicSyncWorker.
                            boolean isUseAndroidJob = false;
                            try {
                                isUseAndroidJob = FirebaseRemoteConfig.getInstance()
                                        .getBoolean("is_use_android_job");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // schedule sync
                            if (isUseAndroidJob) {
                                SyncScheduler.schedule(settingsActivity);
                            } else {
                                FeedPeriodicSyncWorker.schedule(settingsActivity);
                            }

                            // The interval preference is enabled only while sync is on; this runs
                            // after every change to either key.
                            boolean enabled = SettingsUtils.isSyncEnabled(settingsActivity);
                            settingsActivity.findPreference(
                                    "sync_interval_minutes")
                                    .setEnabled(enabled);
                            break;
                    }
                }
                break;
            case 4:
                ToolbarFragment toolbarFragment = (ToolbarFragment) target;
                String[] toolbarKeys = {
                        "toolbar_clicked",
                };

                List toolbarKeysList = Arrays.asList(toolbarKeys);
                if (!toolbarFragment.isAdded()) return;

                if (toolbarFragment.isDetached()) return;

                if (toolbarFragment.isRemoving()) return;

                if (toolbarKeysList.indexOf(key) != -1) {
                    switch (key) {
                        case "toolbar_clicked":
                            // The refresh runs only after the same attached, not detached, not
                            // removing checks as the entry list.
                            toolbarFragment.refreshToolbar(false);
                            break;
                    }
                }
                break;
            case 5:
                FeedFragment feedFragment = (FeedFragment) target;
                Objects.requireNonNull(feedFragment);
                String[] feedsActkeys = {
                        "compact_layout",
                        "view_mode",
                        "sort_by_date"
                };
                List feedKeysList = Arrays.asList(feedsActkeys);
                if (feedKeysList.indexOf(key) != -1) {
                    switch (key) {
                        case "compact_layout":
                        case "sort_by_date":
                        case "view_mode":

                            // Any of the three layout or sort keys triggers the same full refresh.
                            feedFragment.refresh();

                            break;
                    }
                }
                break;

            default:
                YoutubeInfoFragment infoFragment = (YoutubeInfoFragment) target;
                Objects.requireNonNull(infoFragment);
                String[] infoFragmentKeys = {
                        "youtube_terms_and_privacy"
                };
                List infoKeysList = Arrays.asList(infoFragmentKeys);
                if (infoKeysList.indexOf(key) != -1) {
                    switch (key) {
                        case "youtube_terms_and_privacy":

                            if (infoFragment.getActivity() != null) {
                                // The options menu is rebuilt only while the fragment has an
                                // activity; refresh runs either way.
                                infoFragment.getActivity().invalidateOptionsMenu();
                            }

                            infoFragment.refresh();
                            break;
                    }
                }
                break;
        }
    }
}
