/*
 * Builds OkHttp clients. One flag turns redirect following on or off for plain and HTTP-to-HTTPS
 * redirects together, and the connect and read timeouts are given in seconds.
 */
package network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpClientFactory {
    public static OkHttpClient create(boolean followRedirects, int connectTimeoutSeconds, int readTimeoutSeconds) {
        return new OkHttpClient.Builder()
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .build();
    }
}
