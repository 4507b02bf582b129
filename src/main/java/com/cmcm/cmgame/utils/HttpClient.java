/*
 * Makes blocking HTTP calls on the calling thread through one shared OkHttp client. get builds on
 * getString, which appends params as query parameters and returns the body only for a 2xx answer.
 * post instead reports both outcomes to a callback. Because every call blocks, Android needs them
 * to run off the main thread, e.g. through TaskRunner.
 */
package com.cmcm.cmgame.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 游戏服务器的 GET/POST（OkHttp），应答用 Gson 解析
 */
public class HttpClient {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client for all calls, so connections are pooled and the 10-second connect and read
     * timeouts apply everywhere.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * GET 并解析为 type；请求失败或不是合法 json 时返回 null
     */
    public static <T> T get(String url, Map<String, Object> params, Class<T> type) {
        String body = getString(url, params, null);
        if (body == null) {
            return null;
        }
        try {
            // Any parse exception is logged and turned into null, the same result as a failed
            // request.
            return new Gson().fromJson(body, type);
        } catch (Exception e) {
            Log.e("gamesdk_HttpClient", "parse " + url + " error", e);
            return null;
        }
    }

    /**
     * GET 的应答内容；请求失败或状态码不是 2xx 时返回 null
     */
    public static String getString(String url, Map<String, Object> params, Map<String, String> headers) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparseable url returns null before any request is made.
        if (httpUrl == null) {
            return null;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Values are turned into text with String.valueOf, so a null value is sent as
                // "null". The builder percent-encodes keys and values.
                urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces any earlier value for the same name.
                request.header(header.getKey(), header.getValue());
            }
        }
        // try-with-resources closes the response, which releases the connection even on the early
        // return.
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.e("gamesdk_HttpClient", "GET " + url + " code: " + response.code());
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            Log.e("gamesdk_HttpClient", "GET " + url + " error", e);
            return null;
        }
    }

    /**
     * 同步 POST，结果交给 callback
     */
    public static void post(String url, RequestBody body, RequestCallback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // The body is read before the status is checked, so a failure can carry the server's
            // text, e.g. "HTTP 500: busy".
            String text = response.body() == null ? "" : response.body().string();
            if (response.isSuccessful()) {
                callback.onSuccess(text);
            } else {
                callback.onFailure(new IOException("HTTP " + response.code() + ": " + text));
            }
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    public interface RequestCallback {
        void onSuccess(String retString);

        void onFailure(Throwable t);
    }
}
