/*
 * All requests share one OkHttp client with 10-second connect and read timeouts.
 */
package com.pelnefen.game.base.util;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static String appendUrlParam(String url, String key, String value) {
        // The value is URL-encoded; an unparsable url makes HttpUrl.get throw
        // IllegalArgumentException.
        return HttpUrl.get(url).newBuilder().addQueryParameter(key, value).build().toString();
    }

    public static void enqueue(Request request, Callback callback) {
        // Asynchronous: the callback runs later on an OkHttp thread.
        CLIENT.newCall(request).enqueue(callback);
    }
}
