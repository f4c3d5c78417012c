/*
 * Shows the label of a long-pressed share target as a message for the plain or the detail share
 * dialog. Both branches do the same work and differ only in how the owner is cast.
 */
package app.share;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import enums.ShareTarget;
import utils.ShareUtils;

public final class ShareDialogLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int type;
    public final Object owner;

    public ShareDialogLongClickListener(ShareDialogFragment owner) {
        type = 0;
        this.owner = owner;
    }

    public ShareDialogLongClickListener(ShareDetailDialogFragment owner) {
        type = 1;
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        switch (this.type) {
            case 0: {
                Fragment fragment = (ShareDialogFragment) this.owner;
                // position indexes the enum's declared order, as in the tap listener.
                ShareTarget target = ShareTarget.values()[position];
                ShareUtils.showMessage(fragment.getActivity(), fragment.getString(target.labelRes), false);
                // Returning false reports the long press as not consumed.
                return false;
            }
            // Covers type 1, the detail dialog.
            default: {
                Fragment fragment = (ShareDetailDialogFragment) this.owner;
                ShareTarget target = ShareTarget.values()[position];
                ShareUtils.showMessage(fragment.getActivity(), fragment.getString(target.labelRes), false);
                return false;
            }
        }
    }
}
