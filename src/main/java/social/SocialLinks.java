/*
 * Static accessors over Firebase Remote Config for the site's address, its feed and search
 * formats, the HTTP client's request limit and its social links. Each read goes to the shared
 * instance's currently active values.
 */
package social;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/** The site's settings, read from remote config. */
public final class SocialLinks {
    /**
     * Every string setting below reads through here by key.
     */
    private static String get(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /** The site's address, ending in "/". */
    public static String baseUrl() {
        return get("base_url");
    }

    public static boolean isJsonFeed() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_json_feed");
    }

    public static boolean isJsonSearch() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_json_search");
    }

    public static boolean hasClientConfig() {
        // True only when the value is all digits. This guards getClientConfig, whose parseInt
        // throws on anything else.
        return get("client_max_requests").matches("\\d+");
    }

    /** How many requests the HTTP client runs at once. */
    public static int getClientConfig() {
        // Meant to be called after hasClientConfig returns true.
        return Integer.parseInt(get("client_max_requests"));
    }

    public static String getGoogleUrl() {
        return get("google_url");
    }

    public static String getInstagramUrl() {
        return get("instagram_url");
    }

    public static String getTwitterUrl() {
        return get("twitter_url");
    }

    public static String getYoutubeUrl() {
        return get("youtube_url");
    }
}
