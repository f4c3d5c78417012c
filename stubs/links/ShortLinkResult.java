// Stand-in for the link service's result (no link-shortening server here).
package links;

import android.net.Uri;

public class ShortLinkResult {
    private final Uri shortLink;
    private final Uri previewLink;

    public ShortLinkResult(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public Uri getPreviewLink() {
        return previewLink;
    }
}
