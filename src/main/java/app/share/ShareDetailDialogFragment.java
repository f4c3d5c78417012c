/*
 * Shows a grid of share targets for a detail entry inside an alert dialog titled with the entry's
 * subject. onCreate copies the subject and body from the arguments, and onCreateDialog builds the
 * grid, strips HTML from the subject and attaches the tap and long-press listeners. The tap
 * listener and DynamicLinkCompleteListener read this fragment's public subject and body fields, so
 * the text-only subject set while building the dialog is what ends up in shared bundles.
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
import org.jsoup.parser.Parser;
import utils.ShareUtils;

/**
 * {@link ShareDetailDialogFragment} is a small popup dialog that lets the user pick an app to share with.
 */
public class ShareDetailDialogFragment extends DialogFragment {
    public static final int sourceType = 0;
    public String subject;
    public String body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, subject and body stay null.
        if (getArguments() == null) {
            return;
        }
        // Missing keys fall back to empty strings, so later string handling gets "" rather than
        // null.
        this.subject = getArguments().getString("shareSubject", "");
        this.body = getArguments().getString("shareBody", "");
        getArguments().getString("shareImage", "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without an activity, the framework's default dialog is returned with no grid and no
        // listeners.
        if (getActivity() == null)
            return super.onCreateDialog(savedInstanceState);

        GridView gridView = new GridView(getActivity());
        gridView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Spacing, column width and padding are given in dp and converted to pixels for the
        // current screen density.
        gridView.setHorizontalSpacing(ShareUtils.dpToPx(getActivity(), 16));
        gridView.setVerticalSpacing(ShareUtils.dpToPx(getActivity(), 16));
        gridView.setColumnWidth(ShareUtils.dpToPx(getActivity(), 42));
        int padding = ShareUtils.dpToPx(getActivity(), 22);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setClipToPadding(false);
        gridView.setSelector(android.R.color.transparent);
        gridView.setGravity(Gravity.CENTER);
        // With AUTO_FIT and a fixed column width, the column count follows the available width.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setAdapter(new ShareTargetAdapter(getActivity()));
        // Taps and long presses are routed by type code 1, the detail-dialog branch of each
        // listener.
        gridView.setOnItemClickListener(new ShareDialogClickListener(this));
        gridView.setOnItemLongClickListener(new ShareDialogLongClickListener(this));

        // Show the share targets in a dialog titled with the subject
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            try {
                String firstDescr = this.subject;
                // The jsoup parser reduces markup to plain text, for example "<b>News</b> &amp;
                // more" becomes "News & more"; the field itself is overwritten.
                this.subject = Parser.htmlParser().parseInput(firstDescr, "").text();
            } catch (Exception parseException) {
                // keep the subject as it is when it cannot be parsed
            }
            // The title reads as the share string, a colon and the plain subject.
            String myTitle = String.format("%s: %s", getString(R.string.share), subject);

            builder.setView(gridView);
            builder.setTitle(myTitle);

            return builder.create();

        } else {
            return super.onCreateDialog(savedInstanceState);
        }

    }
}
