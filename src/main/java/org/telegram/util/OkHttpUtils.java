/*
 * Lazily builds one OkHttpClient (15 s connect, 60 s read and write timeouts) and returns that
 * same instance on every later call.
 */
package org.telegram.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** One shared OkHttpClient for uploads and image loading. */
public class OkHttpUtils {

    private static volatile OkHttpClient client;

    public static OkHttpClient getInstance() {
        if (client == null) {
            synchronized (OkHttpUtils.class) {
                // Rechecked under the lock so that threads which both saw null still build only
                // one client.
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
