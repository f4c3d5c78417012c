/*
 * Callback pair for a pending dynamic link lookup in DeepLinkActivity. On success it pulls the
 * deep link string out of the result, rewrites a link in the app's YouTube scheme to plain http,
 * and opens it through ShareUtils. A failed lookup, a null result, null data, a null link or an
 * empty link all end in handleMissingLink instead.
 */
package app.ui.support;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.norlatra.mjasiriamali.R;
import com.norlatra.mjasiriamali.ui.activities.DeepLinkActivity;

import utils.ShareUtils;

import java.util.Objects;

import deeplink.DynamicLinkResult;
import deeplinkdata.LinkData;

public final class DeepLinkResultListener implements OnSuccessListener, OnFailureListener {
    public final DeepLinkActivity activity;

    @Override
    public void onFailure(Exception e) {
        DeepLinkActivity deepLinkActivity = this.activity;
        deepLinkActivity.handleMissingLink();

    }

    @Override
    public void onSuccess(Object pendingDynamicLinkData) {
        DeepLinkActivity deepLinkActivity = this.activity;
        DynamicLinkResult dynamicLinkResult = (DynamicLinkResult) pendingDynamicLinkData;
        Objects.requireNonNull(deepLinkActivity);
        // uri stays null unless the result, its data and its deepLink string are all non-null.
        Uri uri = null;
        if (dynamicLinkResult != null) {
            LinkData linkData = dynamicLinkResult.data;
            if (linkData != null) {
                String str = linkData.deepLink;
                if (str != null) {
                    uri = Uri.parse(str);
                }
            }
        }
        if ((uri != null) && !TextUtils.isEmpty(uri.toString())) {
            String uriStr = uri.toString();

            String youTubeAppScheme = uri.toString().startsWith(deepLinkActivity.getString(R.string.scheme_youtube) + "://") ?
                    uriStr.replace(deepLinkActivity.getString(R.string.scheme_youtube) + "://", "http://") : uriStr;

            ShareUtils.openDeepLink(deepLinkActivity, youTubeAppScheme);
            return;
        }
        deepLinkActivity.handleMissingLink();
    }

    /**
     * The index argument is not stored; only the activity is kept.
     */
    public DeepLinkResultListener(DeepLinkActivity deepLinkActivity, int index) {
        this.activity = deepLinkActivity;
    }

}
