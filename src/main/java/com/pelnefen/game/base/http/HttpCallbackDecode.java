/*
 * Parses the response on OkHttp's thread before handing the outcome to the main thread. A
 * non-empty loading message shows the shared loading dialog during construction, and onFinish
 * closes it, so every request closes the dialog whatever its outcome. Subclasses must fix T to a
 * concrete type, because the data type is read from the generic superclass.
 */
package com.pelnefen.game.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnefen.game.base.util.DialogUtil;
import com.vallavan.lib.leto.api.ad.MainHandler;
import com.vallavan.lib.leto.trace.LetoTrace;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Decodes {"code":200,"data":{...}} into T and reports on the main thread: onDataSuccess or
 * onFailure(code, msg), then onFinish.
 */
public abstract class HttpCallbackDecode<T> implements Callback {
    private static final String TAG = "HttpCallbackDecode";
    private String loadingMsg;

    public HttpCallbackDecode(Context context, String loadingMsg) {
        this.loadingMsg = loadingMsg;
        if (!TextUtils.isEmpty(loadingMsg)) {
            DialogUtil.showDialog(context, loadingMsg);
        }
    }

    public abstract void onDataSuccess(T data);

    /**
     * Overrides that call super keep this log line.
     */
    public void onFailure(String code, String msg) {
        LetoTrace.w(TAG, "fail " + code + ": " + msg);
    }

    public void onFinish() {
        if (!TextUtils.isEmpty(loadingMsg)) {
            DialogUtil.dismissDialog();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network error is reported as code "-1" with the exception message.
        post(false, null, "-1", e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A missing body becomes "", which fails JSON parsing and is also reported as "-1".
        String body = response.body() == null ? "" : response.body().string();
        try {
            JSONObject json = new JSONObject(body);
            String code = json.optString("code");
            if ("200".equals(code)) {
                // This works only for a subclass that fixes T, such as new
                // HttpCallbackDecode<MgcPropertyResultBean>(...){}. Otherwise the cast fails and
                // the catch reports "-1".
                Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                JSONObject data = json.optJSONObject("data");
                // A success with no data object passes null to onDataSuccess.
                post(true, data == null ? null : new Gson().<T>fromJson(data.toString(), type), code, null);
            } else {
                post(false, null, code, json.optString("msg"));
            }
        } catch (Exception e) {
            post(false, null, "-1", e.getMessage());
        }
    }

    private void post(final boolean ok, final T data, final String code, final String msg) {
        // onFinish always runs after the success or the failure callback, and both run on the main
        // thread.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    onDataSuccess(data);
                } else {
                    onFailure(code, msg);
                }
                onFinish();
            }
        });
    }
}
