/*
 * Builds coin requests for the server. Each public method fills a JSONObject and hands it to send,
 * which adds the app and user ids and enqueues a GET with the JSON text in the data query
 * parameter. Replies reach the given HttpCallbackDecode asynchronously through OkHttpUtil.
 */
package com.vallavan.lib.leto.mgc.util;

import android.content.Context;

import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.OkHttpUtil;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

/**
 * 金币接口: the user's coins and adding coins, each sent as JSON in "data".
 */
public class MGCApiUtil {

    public static void getUserCoin(Context context, HttpCallbackDecode<GetUserCoinResultBean> callback) {
        // Sends only app_id and mobile, which send adds to the empty object.
        send(context, SdkApi.getUserCoin(), new JSONObject(), callback);
    }

    public static void addCoin(Context context, String gameId, int coin, String openId, int scene,
                               HttpCallbackDecode<AddCoinResultBean> callback) {
        // This short form sends order_id 0.
        addCoin(context, gameId, coin, openId, scene, 0, callback);
    }

    public static void addCoin(Context context, String gameId, int coin, String openId, int scene, int orderId,
                               HttpCallbackDecode<AddCoinResultBean> callback) {
        JSONObject data = new JSONObject();
        // put fails only for a null key or a non-finite number, so these puts do not throw, and a
        // null openId or credit is simply left out.
        try {
            data.put("game_id", gameId);
            data.put("coin", coin);
            data.put("open_id", openId);
            data.put("scene", scene);
            data.put("order_id", orderId);
        } catch (JSONException e) {
            // unlikely
        }
        send(context, SdkApi.addCoin(), data, callback);
    }

    public static void addCoinByCredit(Context context, String gameId, int coin, int scene, String credit,
                                       HttpCallbackDecode<AddCoinResultBean> callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("game_id", gameId);
            data.put("coin", coin);
            data.put("scene", scene);
            data.put("credit", credit);
        } catch (JSONException e) {
            // unlikely
        }
        send(context, SdkApi.addCoinByCredit(), data, callback);
    }

    private static void send(Context context, String url, JSONObject data, HttpCallbackDecode<?> callback) {
        // Every request carries app_id and mobile, and since put replaces, these win over any
        // same-named keys already in data.
        try {
            data.put("app_id", BaseAppUtil.getChannelID(context));
            data.put("mobile", LoginManager.getUserId(context));
        } catch (JSONException e) {
            // unlikely
        }
        // The JSON text goes only into the URL of a GET, and no request body is sent.
        Request request = new Request.Builder().get()
                .url(OkHttpUtil.appendUrlParam(url, "data", data.toString())).build();
        OkHttpUtil.enqueue(request, callback);
    }
}
