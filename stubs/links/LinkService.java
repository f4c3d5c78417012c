// Stand-in for the link-shortening service's entry point (no server here): makes the builder and
// resolves an incoming intent's link back to its deep link.
package links;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import deeplink.DynamicLinkResult;
import deeplinkdata.LinkData;
import linkimpl.LinkServiceImpl;

public class LinkService {
    private static final LinkService INSTANCE = new LinkService();
    private final LinkServiceImpl impl = new LinkServiceImpl();

    public static LinkService getInstance() {
        return INSTANCE;
    }

    public LinkBuilder createLinkBuilder() {
        return new LinkBuilder(impl, new Bundle());
    }

    /** A long link's link= parameter, or a short link made here, gives the deep link; anything else none. */
    public Task<DynamicLinkResult> getDynamicLink(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null && uri.isHierarchical() && uri.getQueryParameter("link") == null && uri.getLastPathSegment() != null) {
            Uri longLink = LinkServiceImpl.LINKS.get(uri.getLastPathSegment());
            if (longLink != null) uri = longLink;
        }
        String link = uri != null && uri.isHierarchical() ? uri.getQueryParameter("link") : null;
        return Tasks.forResult(link == null ? null : new DynamicLinkResult(new LinkData(link)));
    }
}
