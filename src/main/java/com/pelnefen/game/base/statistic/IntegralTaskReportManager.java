/*
 * Reports integral-wall task events to a statistics endpoint. Each send helper fills an
 * IntegralTaskLog with channel id, user id, ckey, game id and a fixed login_type code, then passes
 * it to sendReportLog. sendReportLog turns the log into JSON with Gson, puts it in a "data" query
 * parameter and sends an asynchronous OkHttp GET. A response whose JSON "code" is 200 counts as
 * success. The helpers pass no callback, so their outcome is only seen in the trace log.
 */
package com.pelnefen.game.base.statistic;

import android.content.Context;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.bean.IntegralTaskLog;
import com.pelnefen.game.base.bean.IntegralWallInfo;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class IntegralTaskReportManager {

    private static final String TAG = IntegralTaskReportManager.class.getSimpleName();

    public static void sendReportLog(final Context context, final IntegralTaskLog integralTaskLog,
                                     final StatisticCallBack callback) {
        // A null log returns at once, and neither callback method runs.
        if (integralTaskLog == null) {
            return;
        }
        // Anything thrown while building or enqueuing the request is caught, and the callback then
        // gets no call.
        try {
            LetoTrace.d(TAG,"report: " + new Gson().toJson(integralTaskLog));
            // The whole log, as JSON, becomes the "data" parameter on the statistics URL.
            Request request = new Request.Builder().get()
                    .url(OkHttpUtil.appendUrlParam(SdkApi.sendStatisticLog(), "data", new Gson().toJson(integralTaskLog)))
            .build();
            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        // A transport failure reports code "-1" with the exception's localized
                        // message.
                        callback.onFail("-1", e.getLocalizedMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.body() != null) {
                        // The body is read once as a string, both for tracing and for parsing.
                        String json = response.body().string();
                        LetoTrace.d(TAG, "resp: " + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Code 200 gives onSuccess(""), any other code gives onFail("-1", ""),
                            // and a missing "code" or bad JSON throws JSONException, which gives
                            // onFail with its message.
                            if (jsonObject.getInt("code") == 200) {
                                if (callback != null) {
                                    callback.onSuccess("");
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFail("-1", "");
                                }
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onFail("-1", e.getMessage());
                            }
                        }
                    } else {
                        if (callback != null) {
                            // A response with no body fails with a fixed message.
                            callback.onFail("-1", "服务器无响应");
                        }
                    }
                }
            });
        } catch (Throwable ex) {
        }
    }

    /**
     * Every failure from sendReportLog uses code "-1"; the message depends on the cause.
     */
    @Keep
    public interface StatisticCallBack {
        void onSuccess(String data);

        void onFail(String code, String msg);
    }

    /**
     * Shared builder for the fixed-code helpers: integralWallInfo is set only when it is not null,
     * fail is passed through, and the report goes out without a callback.
     */
    public static void sendIntegralTask(Context context, int login_type, String ckey, String game_id, int ad_from, int integralwall_type, IntegralWallInfo integralWallInfo, int integralWallFrom, int fail) {
        IntegralTaskLog integralTaskLog = new IntegralTaskLog();
        integralTaskLog.setApp_id(BaseAppUtil.getChannelID(context));
        integralTaskLog.setMobile(LoginManager.getUserId(context));
        integralTaskLog.setCkey(ckey);
        integralTaskLog.setGame_id(game_id);
        integralTaskLog.setLogin_type(login_type);
        integralTaskLog.setIntegralwall_type(integralwall_type);
        integralTaskLog.setIntegralwall_from(integralWallFrom);
        integralTaskLog.setAd_from(ad_from);
        if (integralWallInfo != null) {
            integralTaskLog.setIntegralwall_info(integralWallInfo);
        }
        integralTaskLog.setFail(fail);
        sendReportLog(context,integralTaskLog,null);
    }

    /**
     * Uses login_type 46 with ad_from 4 and the caller's fail value. The next five helpers use
     * codes 47 through 51, also with ad_from 4, but fix fail at 0.
     */
    public static void sendLoadedIntegralTask(Context context, String ckey, String game_id,int integralwall_type,
                                              IntegralWallInfo integralWallInfo,int integralWallFrom,int fail) {
        int login_type = 46;
        int ad_from = 4;
        sendIntegralTask(context,login_type,ckey,game_id,ad_from,integralwall_type,integralWallInfo,integralWallFrom,fail);
    }

    public static void sendDownloadStart(Context context, String ckey, String game_id,int integralwall_type,
                                         IntegralWallInfo integralWallInfo, int integralWallFrom) {
        int login_type = 47;
        int ad_from = 4;
        int fail = 0;
        sendIntegralTask(context,login_type,ckey,game_id,ad_from,integralwall_type,integralWallInfo,integralWallFrom,fail);
    }

    public static void sendDownloadSucceed(Context context, String ckey, String game_id,int integralwall_type,
                                           IntegralWallInfo integralWallInfo, int integralWallFrom) {
        int login_type = 48;
        int ad_from = 4;
        int fail = 0;
        sendIntegralTask(context,login_type,ckey,game_id,ad_from,integralwall_type,integralWallInfo,integralWallFrom,fail);
    }

    public static void sendInstallSucceed(Context context, String ckey, String game_id,int integralwall_type,
                                          IntegralWallInfo integralWallInfo, int integralWallFrom) {
        int login_type = 49;
        int ad_from = 4;
        int fail = 0;
        sendIntegralTask(context,login_type,ckey,game_id,ad_from,integralwall_type,integralWallInfo,integralWallFrom,fail);
    }

    public static void sendOpenApp(Context context, String ckey, String game_id,int integralwall_type,
                                   IntegralWallInfo integralWallInfo, int integralWallFrom) {
        int login_type = 50;
        int ad_from = 4;
        int fail = 0;
        sendIntegralTask(context,login_type,ckey,game_id,ad_from,integralwall_type,integralWallInfo,integralWallFrom,fail);
    }

    //领取奖励
    public static void sendGetReward(Context context, String ckey, String game_id,int integralwall_type,
                                     IntegralWallInfo integralWallInfo, int integralWallFrom) {
        int login_type = 51;
        int ad_from = 4;
        int fail = 0;
        sendIntegralTask(context,login_type,ckey,game_id,ad_from,integralwall_type,integralWallInfo,integralWallFrom,fail);
    }

    /**
     * 看视频点击区域
     * */
    public static void sendVideoClick(Context context, String ckey, String game_id,int integralwall_type) {
        // Builds its log directly with login_type 52, leaving integralwall_from, ad_from, info and
        // fail unset.
        IntegralTaskLog integralTaskLog = new IntegralTaskLog();
        integralTaskLog.setApp_id(BaseAppUtil.getChannelID(context));
        integralTaskLog.setMobile(LoginManager.getUserId(context));
        integralTaskLog.setCkey(ckey);
        integralTaskLog.setGame_id(game_id);
        int login_type = 52;
        integralTaskLog.setLogin_type(login_type);
        integralTaskLog.setIntegralwall_type(integralwall_type);
        sendReportLog(context,integralTaskLog,null);
    }
}
