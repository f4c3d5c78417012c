// Stand-in for the link service's builder (no link-shortening server here): a is the service,
// b the parameter Bundle.
package androidx.fragment.app;

import android.net.Uri;
import android.os.Bundle;

public class i0_2 {
    public final Object a;
    public final Object b;

    public i0_2(Object service, Bundle parameters) {
        this.a = service;
        this.b = parameters;
    }

    /** The builder's check: a long link, when given, must be https. */
    public void m() {
        Uri link = ((Bundle) b).getParcelable("dynamicLink");
        if (link != null && !"https".equals(link.getScheme())) {
            throw new IllegalArgumentException("dynamic link must be https: " + link);
        }
    }
}
