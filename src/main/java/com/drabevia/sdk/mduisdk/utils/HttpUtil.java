/*
 * Sends form-encoded POSTs to the platform host, choosing test or production from
 * AdManager.isTestEnv on every call. request runs post on a new thread and reports through the
 * callback on that same thread. reportEvent and report first build the body with form, which adds
 * the cid and cuid identifiers.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.content.Context;

import com.drabevia.sdk.mduisdk.AdKeys;
import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

// 幂动平台接口：表单 POST，HTTP 200 时 onSuccess(应答)，否则 onFailure
public class HttpUtil {
    public static final String EVENT_PATH = "/api/report/event";
    public static final String ERROR_PATH = "/api/report/error";

    public static String host() {
        // The host is read at call time, so changing isTestEnv affects later requests only.
        return AdManager.isTestEnv ? "https://testad.adplatform.example" : "https://ad.adplatform.example";
    }

    public static void request(final String url, final String params, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = post(url, params);
                } catch (Exception e) {
                    LogUtil.d("HttpUtil", url + " " + e);
                    // A null exception message arrives as the text "null". The no-argument
                    // onFailure is never called here.
                    if (callback != null) {
                        callback.onFailure(String.valueOf(e.getMessage()));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }).start();
    }

    public static String post(String url, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 10,000 ms, which ends in the failure callback.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(params.getBytes("UTF-8"));
        out.close();
        int code = conn.getResponseCode();
        // Any status other than 200, including 201 or 204, is a failure. The error stream may be
        // null, and when present its body is added to the exception text.
        InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
        }
        conn.disconnect();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + code + " " + bytes.toString("UTF-8"));
        }
        return bytes.toString("UTF-8");
    }

    // 事件上报(分享点击、cpl 等)
    public static void reportEvent(Map<String, Object> params, Context context, ResponseCallback callback) {
        request(host() + EVENT_PATH, form(params, context), callback);
    }

    // 错误码上报
    public static void report(Map<String, Object> params, Context context, ResponseCallback callback) {
        request(host() + ERROR_PATH, form(params, context), callback);
    }

    private static String form(Map<String, Object> params, Context context) {
        StringBuilder sb = new StringBuilder();
        AdManager adManager = AdManager.getInstance(context);
        // The identifiers are added only when the caller gave no cid, and they are written into
        // the caller's own map.
        if (!params.containsKey("cid")) {
            params.put("cid", adManager.getValue(AdKeys.CID));
            params.put("cuid", adManager.getValue(AdKeys.CUID));
        }
        try {
            // Keys are written as given and values are UTF-8 encoded, with null written as "null".
            // Pair order follows the map's iteration, e.g. type, adid, cid and cuid in whatever
            // order a HashMap yields.
            for (Map.Entry<String, Object> e : params.entrySet()) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }
}
