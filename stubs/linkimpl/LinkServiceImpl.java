// Stand-in for the link-shortening service (no server here): a short link is the long link's domain
// plus a code derived from the long link, remembered in memory so that it resolves back.
package linkimpl;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import links.ShortLinkResult;

public class LinkServiceImpl {
    /** code -> long link, for every short link made. */
    public static final Map<String, Uri> LINKS = new ConcurrentHashMap<>();

    public final Api api = new Api();

    public static final class Api {
        public Task<ShortLinkResult> doWrite(ShortLinkRequest request) {
            Bundle parameters = request.bundle;
            Uri longLink = parameters.getParcelable("dynamicLink");
            String domain = longLink == null ? parameters.getString("domainUriPrefix") : longLink.getAuthority();
            if (longLink == null || TextUtils.isEmpty(domain)) {
                return Tasks.forException(new IllegalArgumentException("no link domain"));
            }
            String code = Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36);
            LINKS.put(code, longLink);
            Uri shortLink = new Uri.Builder().scheme("https").authority(domain).path(code).build();
            return Tasks.forResult(new ShortLinkResult(shortLink, shortLink.buildUpon().appendQueryParameter("d", "1").build()));
        }
    }
}
