/*
 * Builds one benefit report from the caller's numbers plus the channel id and the stored user id,
 * then sends it as a GET request without waiting for it. Nothing comes back to the caller, and
 * neither a network failure nor a server answer ever reaches it. Each call makes an independent
 * request, so repeated calls send repeated reports.
 */
package com.pelnefen.game.base.statistic;

import android.content.Context;

import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.OkHttpUtil;
import com.vallavan.lib.leto.trace.LetoTrace;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 福利日志上报, sent as JSON in "data"; the answer is only logged.
 */
public class GameStatisticManager {
    private static final String TAG = "GameStatisticManager";

    public static void statisticBenefitLog(Context context, String gameId, int type, int coin, int money,
                                           int videoRatio, int scene, int benefitType, int passId) {
        try {
            JSONObject data = new JSONObject();
            data.put("app_id", BaseAppUtil.getChannelID(context));
            // The "mobile" key carries the locally stored user id, which is a generated guest id
            // if none had been saved.
            data.put("mobile", LoginManager.getUserId(context));
            data.put("game_id", gameId);
            data.put("type", type);
            data.put("coin", coin);
            data.put("money", money);
            data.put("video_ratio", videoRatio);
            data.put("scene", scene);
            data.put("benefit_type", benefitType);
            data.put("pass_id", passId);
            Request request = new Request.Builder().get()
                    .url(OkHttpUtil.appendUrlParam(SdkApi.benefitLog(), "data", data.toString())).build();
            // These callbacks run later on OkHttp's thread and only write to the log.
            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LetoTrace.w(TAG, "benefit log failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LetoTrace.d(TAG, "benefit log: " + response.body().string());
                }
            });
        } catch (JSONException e) {
            // Any JSON error drops the whole report before a request is built.
            LetoTrace.w(TAG, e.getMessage());
        }
    }
}
