/*
 * Helpers for sharing, opening links and small UI tasks. The share methods build one ACTION_SEND
 * text intent from the dialog bundle and then send it to a chosen app or the system chooser.
 * openDeepLink looks up a stored article on the app's executor, then opens it in
 * EntryDetailActivity or falls back to openUrl. The search URL builders join the remote-config
 * base address with an encoded query.
 */
package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.norlatra.mjasiriamali.MyApplication;
import com.norlatra.mjasiriamali.R;
import com.norlatra.mjasiriamali.ui.activities.EntryDetailActivity;

import social.SocialLinks;
import model.Article;

public final class ShareUtils {

    /**
     * The result is rounded to whole pixels: 8 dp at density 2.75 gives 22 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showMessage(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** The share dialogs' arguments. */
    public static Bundle createShareBundle(String subject, String body, String image, String customUri, String customScheme) {
        // These keys must match the ones sendIntent reads back: shareSubject and shareBody.
        Bundle bundle = new Bundle();
        bundle.putString("shareSubject", subject);
        bundle.putString("shareBody", body);
        bundle.putString("shareImage", image);
        bundle.putString("shareCustomUri", customUri);
        bundle.putString("shareCustomScheme", customScheme);
        return bundle;
    }

    /**
     * The one text intent that all share paths start from.
     */
    private static Intent sendIntent(Bundle bundle, boolean withSubject) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // A null bundle, or a missing key, gives an empty subject and body.
        String subject = bundle == null ? "" : bundle.getString("shareSubject", "");
        String body = bundle == null ? "" : bundle.getString("shareBody", "");
        // The subject is added only when it is asked for and not empty; the Facebook path passes
        // false.
        if (withSubject && !TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent.putExtra(Intent.EXTRA_TEXT, body);
    }

    /** The system chooser, for sharing the app. */
    public static void shareViaAndroid(Activity activity, Bundle bundle) {
        activity.startActivity(Intent.createChooser(sendIntent(bundle, true), activity.getString(R.string.share)));
    }

    /** The system chooser, for sharing an article: its title leads the text. */
    public static void shareDetailViaAndroid(Activity activity, Bundle bundle) {
        Intent intent = sendIntent(bundle, true);
        String subject = bundle == null ? "" : bundle.getString("shareSubject", "");
        // The title leads the text: subject "A" and body "link" give "A\nlink".
        if (!TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_TEXT, subject + "\n" + intent.getStringExtra(Intent.EXTRA_TEXT));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /** Straight to the target's app; the chooser when it is not installed. */
    public static void shareViaTarget(Activity activity, Bundle bundle, String chooserTitle, String packageName) {
        send(activity, sendIntent(bundle, true), chooserTitle, packageName);
    }

    /** Facebook takes the link alone. */
    public static void shareViaFacebook(Activity activity, Bundle bundle, String chooserTitle, String packageName) {
        send(activity, sendIntent(bundle, false), chooserTitle, packageName);
    }

    private static void send(Activity activity, Intent intent, String chooserTitle, String packageName) {
        try {
            // A copy gets the package, so the original intent stays unbound for the chooser
            // fallback.
            activity.startActivity(new Intent(intent).setPackage(packageName));
        } catch (ActivityNotFoundException e) {
            // If no activity in that package can take the intent, the system chooser opens
            // instead.
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }

    /** A stored article opens in the reader (back leads home), any other link in the browser; then the activity ends. */
    public static void openDeepLink(Activity activity, String url) {
        MyApplication application = (MyApplication) activity.getApplication();
        // The database lookup runs on the app's executor, off the UI thread. Starting activities
        // and finishing go back to the UI thread.
        application.executor.execute(() -> {
            Article found = application.getContactsModel().database.articleDao().findByGuid(url);
            activity.runOnUiThread(() -> {
                // is_go_home is set so the reader knows it was opened from a link.
                if (found != null) {
                    activity.startActivity(new Intent(activity, EntryDetailActivity.class)
                            .putExtra("entry_id", found.id).putExtra("is_go_home", true));
                } else {
                    openUrl(activity, url);
                }
                // The calling activity finishes in both branches.
                activity.finish();
            });
        });
    }

    public static void styleMenuItem(Context context, MenuItem item) {
        SpannableString title = new SpannableString(item.getTitle());
        // The color span covers the whole title, from 0 to its length.
        title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.menu_text)), 0, title.length(), 0);
        item.setTitle(title);
    }

    public static void openUrl(Context context, String url) {
        // A null or empty url does nothing.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the link, a short toast shows the url instead.
            showMessage(context, url, false);
        }
    }

    /** The site's search in its JSON posts layout. */
    public static String getSearchUrl(String query) {
        // With base address B and query "a b", this gives B +
        // "?json=get_search_results&search=a%20b".
        return SocialLinks.baseUrl() + "?json=get_search_results&search=" + encode(query);
    }

    /** The site's search in its JSON items layout. */
    public static String getJsonSearchUrl(String query) {
        // Same encoding as getSearchUrl: "a b" gives B + "search?alt=json&q=a%20b".
        return SocialLinks.baseUrl() + "search?alt=json&q=" + encode(query);
    }

    private static String encode(String query) {
        // A null query is encoded as an empty one. Uri.encode turns spaces and reserved characters
        // into percent escapes.
        return Uri.encode(query == null ? "" : query);
    }
}
