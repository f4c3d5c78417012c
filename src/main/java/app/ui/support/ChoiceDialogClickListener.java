/*
 * A single dialog click listener for three kinds of screens; the constructor overload used sets a
 * type code that onClick switches on. value holds the index that was checked when the dialog
 * opened. A click on the same index changes nothing, and a click on a different index is saved as
 * its decimal string. For the detail screen the index goes to the entry_detail_font_size
 * preference; the other two hosts save through SettingsUtils.saveSelection.
 */
package app.ui.support;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import app.share.YoutubeInfoFragment;

import com.norlatra.mjasiriamali.ui.activities.YoutubeSearchActivity;

import utils.SettingsUtils;

import java.util.Objects;

public final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Held as Object and cast back in onClick according to type, so target and type must always
     * come from the same constructor.
     */
    public final Object target;
    public final int type;
    /**
     * The index that was checked when the dialog was built, compared against which on each click.
     */
    public final int value;

    public ChoiceDialogClickListener(BaseDetailActivity activity, int id) {
        this.type = 0;
        this.target = activity;
        this.value = id;
    }

    public ChoiceDialogClickListener(YoutubeSearchActivity activity, int id) {
        this.type = 1;
        this.target = activity;
        this.value = id;
    }

    public ChoiceDialogClickListener(YoutubeInfoFragment fragment, int id) {
        this.type = 2;
        this.target = fragment;
        this.value = id;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0:
                BaseDetailActivity activity = (BaseDetailActivity) target;
                Objects.requireNonNull(activity);
                // For example, value 2 and which 3 stores "3"; which 2 just cancels without
                // writing anything.
                if (value == which) {
                    dialogInterface.cancel();
                } else {
                    String fontSize = String.valueOf(which);
                    try {
                        // apply() writes asynchronously; a listener registered on these
                        // preferences, such as PreferenceChangeListener, then reacts to this key.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("entry_detail_font_size", fontSize).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialogInterface.dismiss();
                }
                break;
            case 1:
                YoutubeSearchActivity searchActivity = (YoutubeSearchActivity) target;
                Objects.requireNonNull(searchActivity);
                // Saving happens only on a change, but the dialog closes by cancel on either path.
                if (value != which) {
                    SettingsUtils.saveSelection(searchActivity, String.valueOf(which));
                }
                dialogInterface.cancel();
                break;
            default:
                YoutubeInfoFragment infoFragment = (YoutubeInfoFragment) target;
                Objects.requireNonNull(infoFragment);
                if (value != which) {
                    // getActivity() is passed as-is, so the fragment must still be attached for
                    // the save to have a context.
                    SettingsUtils.saveSelection(infoFragment.getActivity(), String.valueOf(which));
                }
                dialogInterface.cancel();
                break;
        }
    }
}
