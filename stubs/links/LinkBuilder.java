// Stand-in for the link service's builder (no link-shortening server here): the service and the
// parameter Bundle.
package links;

import android.net.Uri;
import android.os.Bundle;

import linkimpl.LinkServiceImpl;

public class LinkBuilder {
    public final LinkServiceImpl service;
    public final Bundle parameters;

    public LinkBuilder(LinkServiceImpl service, Bundle parameters) {
        this.service = service;
        this.parameters = parameters;
    }

    /** The builder's check: a long link, when given, must be https. */
    public void checkLink() {
        Uri link = parameters.getParcelable("dynamicLink");
        if (link != null && !"https".equals(link.getScheme())) {
            throw new IllegalArgumentException("dynamic link must be https: " + link);
        }
    }
}
