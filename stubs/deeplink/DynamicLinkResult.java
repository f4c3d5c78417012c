// Stand-in for the link service's pending-link result (no link-shortening server here).
package deeplink;

import deeplinkdata.LinkData;

public class DynamicLinkResult {
    public final LinkData data;

    public DynamicLinkResult(LinkData data) {
        this.data = data;
    }
}
