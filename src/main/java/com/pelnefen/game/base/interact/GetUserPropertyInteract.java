/*
 * Builds a GET request whose data parameter holds the token. The listener is wrapped in an
 * HttpCallbackDecode typed to MgcPropertyResultBean, so that class handles decoding and
 * main-thread delivery.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;

import com.pelnefen.game.base.bean.MgcPropertyResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

/**
 * 获取用户属性: asks the server for the user's property; the listener hears it on the main thread.
 */
public class GetUserPropertyInteract {

    /**
     * Exactly one of these two methods is called for each request.
     */
    public interface PropertyListener {
        void onSuccess(MgcPropertyResultBean propertyResult);

        void onFail(String code, String msg);
    }

    public void getProperty(Context context, String token, final PropertyListener listener) {
        JSONObject data = new JSONObject();
        try {
            // The token goes under the "mobile" key; with a fixed non-null key, put does not throw
            // here.
            data.put("mobile", token);
        } catch (JSONException e) {
            // unlikely
        }
        // The JSON travels URL-encoded as the single "data" query parameter.
        Request request = new Request.Builder().get()
                .url(OkHttpUtil.appendUrlParam(SdkApi.getUserProperty(), "data", data.toString())).build();
        // A null loading message means no dialog is shown.
        OkHttpUtil.enqueue(request, new HttpCallbackDecode<MgcPropertyResultBean>(context, null) {
            @Override
            public void onDataSuccess(MgcPropertyResultBean data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                listener.onFail(code, msg);
            }
        });
    }
}
