/*
 * Finishes a detail share once the short-link task completes. On failure it shares the long link
 * the caller built; on success it shares the short link, keeping the dialog's body when that link
 * is empty. Either way it writes the link into the dialog's body field, builds a share bundle from
 * the dialog's subject and body, and routes it by target: FACEBOOK and ANDROID have their own
 * ShareUtils calls, and every other target goes through shareViaTarget with its package name.
 */
package app.share;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import enums.ShareTarget;
import links.ShortLinkResult;
import utils.ShareUtils;

public final class DynamicLinkCompleteListener implements OnCompleteListener {
    public final ShareDetailDialogFragment dialog;
    public final Uri uri;
    public final ShareTarget platform;
    public final Activity activity;
    /**
     * Passed as the third argument to the FACEBOOK and generic target calls; the click listener
     * fills it with the dialog's body as it was before the link request.
     */
    public final String chooserTitle;

    public DynamicLinkCompleteListener(ShareDetailDialogFragment dialog, Uri uri, ShareTarget platform, Activity activity, String chooserTitle) {
        this.dialog = dialog;
        this.uri = uri;
        this.platform = platform;
        this.activity = activity;
        this.chooserTitle = chooserTitle;
    }

    @Override
    public final void onComplete(Task task) {
        Bundle bundle = null;
        // On failure the long link replaces the body, so the user still gets a working link.
        if (!task.isSuccessful()) {
            // Fall back to the long link when the short link could not be created
            this.dialog.body = this.uri.toString();
            // Only subject and body are set; the three remaining bundle fields are passed as empty
            // strings.
            bundle = ShareUtils.createShareBundle(this.dialog.subject, this.dialog.body, "", "", "");
            // Targets are compared by enum name without regard to case.
            if (this.platform.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                ShareUtils.shareViaFacebook(this.activity, bundle, this.chooserTitle, this.platform.packageName);
            } else if (this.platform.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                ShareUtils.shareDetailViaAndroid(this.activity, bundle);
            } else {
                ShareUtils.shareViaTarget(this.activity, bundle, this.chooserTitle, this.platform.packageName);
            }
            return;
        }
        String shortLink = ((ShortLinkResult) task.getResult()).getShortLink().toString();
        ((ShortLinkResult) task.getResult()).getPreviewLink().toString();
        // An empty short link leaves the body unchanged, so the share then carries whatever body
        // the dialog already held.
        if (!TextUtils.isEmpty(shortLink)) {
            this.dialog.body = shortLink;
        }
        bundle = ShareUtils.createShareBundle(this.dialog.subject, this.dialog.body, "", "", "");
        if (this.platform.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
            ShareUtils.shareViaFacebook(this.activity, bundle, this.chooserTitle, this.platform.packageName);
        } else if (this.platform.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
            ShareUtils.shareDetailViaAndroid(this.activity, bundle);
        } else {
            ShareUtils.shareViaTarget(this.activity, bundle, this.chooserTitle, this.platform.packageName);
        }
    }
}
