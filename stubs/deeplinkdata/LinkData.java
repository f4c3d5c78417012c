// Stand-in for the link service's resolved link data (no link-shortening server here).
package deeplinkdata;

public class LinkData {
    public final String deepLink;

    public LinkData(String deepLink) {
        this.deepLink = deepLink;
    }
}
