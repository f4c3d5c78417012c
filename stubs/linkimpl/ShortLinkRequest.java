// Stand-in for the link service's write request (no link-shortening server here): the parameters.
package linkimpl;

import android.os.Bundle;

public class ShortLinkRequest {
    public final Bundle bundle;

    public ShortLinkRequest(Bundle bundle) {
        this.bundle = bundle;
    }
}
