/*
 * Shows share targets in a grid inside an alert dialog for sharing text under the app's name.
 * onCreate sets the subject to the app name and takes the body from the "shareBody" argument. The
 * grid's tap listener shares those two fields, and its long-press listener shows the tapped
 * target's label. Unlike the detail dialog, it builds no link and does not parse the subject as
 * HTML.
 */
package app.share;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norlatra.mjasiriamali.R;

import adapters.ShareTargetAdapter;
import utils.ShareUtils;

/**
 * {@link ShareDialogFragment} is a small popup dialog that lets the user pick an app to share with.
 */
public class ShareDialogFragment extends DialogFragment {
    public static final int sourceType = 0;
    public String subject;
    public String body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subject is set before the arguments are checked, so it is the app name even when no
        // arguments were given.
        this.subject = getString(R.string.app_name);

        if (getArguments() != null) {
            // With no default, a missing key leaves the body null, and that null is passed on to
            // the share bundle.
            this.body = getArguments().getString("shareBody");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without an activity, the framework's default dialog is returned with no grid.
        if (getActivity() == null)
            return super.onCreateDialog(savedInstanceState);

        GridView gridView = new GridView(getActivity());
        gridView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setHorizontalSpacing(ShareUtils.dpToPx(getActivity(), 16));
        gridView.setVerticalSpacing(ShareUtils.dpToPx(getActivity(), 16));
        gridView.setColumnWidth(ShareUtils.dpToPx(getActivity(), 42));
        int padding = ShareUtils.dpToPx(getActivity(), 22);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setClipToPadding(false);
        gridView.setSelector(android.R.color.transparent);
        gridView.setGravity(Gravity.CENTER);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setAdapter(new ShareTargetAdapter(getActivity()));
        // Type code 0 routes taps and long presses to the plain-share branches.
        gridView.setOnItemClickListener(new ShareDialogClickListener(this));
        gridView.setOnItemLongClickListener(new ShareDialogLongClickListener(this));

        // Show the share targets in a dialog titled with the subject
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The title is the share string followed by the app name.
            String myTitle = String.format("%s: %s", getString(R.string.share), subject);

            builder.setView(gridView);
            builder.setTitle(myTitle);

            return builder.create();

        }

        return super.onCreateDialog(savedInstanceState);

    }

}
