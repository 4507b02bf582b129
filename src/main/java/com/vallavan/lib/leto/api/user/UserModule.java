/*
 * Bridges the mini-program's user and session calls to the game SDK's HTTP endpoints and to
 * Android runtime permissions, answering each call with status 0 or 1 through the supplied
 * callback. The network calls share one pattern: fill a request bean, serialize it with Gson into
 * a single "data" query parameter on a GET, enqueue it with OkHttp, then parse a JSON reply whose
 * "code" must be 200. State passes between calls through appConfig: login stores the server-issued
 * code, getUserInfo and code2Session send that code back, and code2Session stores the returned
 * session key as the user token. Login therefore has to succeed before getUserInfo or code2Session
 * can send a code from this module.
 */
package com.vallavan.lib.leto.api.user;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.api.PendingPermissionRequest;
import com.vallavan.lib.leto.api.bean.JsCode2SessionRequestBean;
import com.vallavan.lib.leto.api.bean.UserInfoRequestBean;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.SharePreferencesUtil;
import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.bean.LoginRequestBean;
import com.pelnefen.game.base.bean.MgcPropertyResultBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.interact.GetUserPropertyInteract;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls this module answers by name.
 */
@LetoApi(names = {
        "login",
        "getUserInfo",
        "webapi_getuserinfo",
        "checkSession",
        "code2Session",
        "refreshSession",
        "exitMiniProgram",
        "authorize",
        "getUserProperty"
})
public class UserModule extends AbsModule {
    // Shared across calls: it supplies the app id and holds the code written by login and the
    // session key written by code2Session.
    private AppConfig appConfig;
    // Resolved once in the constructor; login, getUserInfo and checkSession fail at once with
    // status 1 when it is empty.
    private String miniAppTempPath;

    public UserModule(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
        this.miniAppTempPath = appConfig.getMiniAppTempPath(context);
    }

    /**
     * opt the mic permission from user
     */
    public void authorize(final String callbackId, final String optionStr, final IApiCallback callback) {
        // Only the "scope.record" scope is checked against a runtime permission; any other scope
        // is answered with success without checking anything, and option text that is not valid
        // JSON yields status 1.
        try {
            JSONObject option =new JSONObject(optionStr);
            String scope = option.optString("scope");
            if("scope.record".equalsIgnoreCase(scope)){
                // If RECORD_AUDIO is already granted, the call is answered at once with status 0
                // and no permission prompt is shown.
                if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) ==  PackageManager.PERMISSION_GRANTED){
                    callback.onResult(packageResultData(0, null));
                }else{
                    // Otherwise the callback id, the original option string and the callback are
                    // kept in a pending request, so the container can answer the call after the
                    // permission prompt; this method itself returns without calling the callback.
                    PendingPermissionRequest permissionRequest = new PendingPermissionRequest();
                    permissionRequest.callbackId = callbackId;
                    permissionRequest.params = optionStr;
                    permissionRequest.callback = callback;
                    mLetoContainer.onPermissionRequested(new String[]{Manifest.permission.RECORD_AUDIO}, permissionRequest);
                }
            }else{
                callback.onResult(packageResultData(0, null));
            }
        }catch (JSONException e){
            callback.onResult(packageResultData(1, null));
        }


    }


    // Sends the stored user id and token with the app id; a 200 reply carries a code that is saved
    // to appConfig for later getUserInfo and code2Session calls.
    public void login(final String callbackId, String paramsString, final IApiCallback callback) {
        String url = SdkApi.getCode();

        // Without a temp path or a configured endpoint no request is sent, and the call fails with
        // status 1.
        if (TextUtils.isEmpty(this.miniAppTempPath)
                || TextUtils.isEmpty(url)) {
            callback.onResult(packageResultData(callbackId, 1, null));
            return;
        }
        try {
            LoginRequestBean data = new LoginRequestBean();
            String mobile = LoginManager.getUserId(mContext);
            String user_token= LoginManager.getUserToken(mContext);
            data.setMobile(mobile);
            data.setUser_token(user_token);
            data.setApp_id(this.appConfig.getAppId());
            // The whole bean becomes one JSON string, which appendUrlParam adds as the value of
            // the "data" query parameter of the GET URL.
            String requestBean=new Gson().toJson(data);
            LetoTrace.d("UserModule", "login req");
            Request request = new Request.Builder()
                    .get()
                    .url(OkHttpUtil.appendUrlParam(url, "data", requestBean))
                    .build();

            // The request runs asynchronously, so this method returns before any result; both
            // handlers below run on OkHttp's callback thread.
            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    final JSONObject errData = new JSONObject();
                    try {
                        String errStr = e != null ? e.getMessage() : "login onFailure";
                        errData.put("fail", errStr);
                    } catch (Exception ex) {
                        LetoTrace.w("UserModule", "login failed, assemble exception message to json error!");
                    }
                    // The failure result is posted through HANDLER, while onResponse below calls
                    // handlerCallBackResult directly on the callback thread.
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            handlerCallBackResult(callback, callbackId, 1, errData);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // on error the message is added to the parsed data object, if there is one
                    JSONObject resultData = null;
                    try {
                        if (response != null && response.body() != null) {
                            String res = response.body().string();
                            LetoTrace.d("Login", "resp: " + res);
                            JSONObject resObj = new JSONObject(res);
                            // For example, a reply {"code":200,"data":{"code":"abc"}} stores "abc"
                            // in appConfig and returns the data object with status 0; a data
                            // object without "code" throws and is handled in the catch below.
                            if (resObj.getInt("code") == 200) {
                                resultData = resObj.getJSONObject("data");
                                String code = resultData.getString("code");
                                appConfig.setCode(code);
                                handlerCallBackResult(callback, callbackId, 0, resultData);
                            } else {
                                handlerCallBackResult(callback, callbackId, 1, null);
                            }
                        } else {
                            handlerCallBackResult(callback, callbackId, 1, null);
                        }
                    } catch (JSONException e) {
                        // resultData is already set if the reply had a data object but reading its
                        // "code" failed, so the message is added to the server's data; otherwise a
                        // fresh object holds it.
                        if (resultData == null) {
                            resultData = new JSONObject();
                        }
                        try {
                            resultData.put("fail", e.getMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        handlerCallBackResult(callback, callbackId, 1, resultData);
                        e.printStackTrace();
                    } catch (Throwable throwable) {
                        if (resultData == null) {
                            resultData = new JSONObject();
                        }
                        try {
                            resultData.put("fail", throwable.getMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        handlerCallBackResult(callback, callbackId, 1, resultData);
                        throwable.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            // Only errors raised before the request is enqueued reach here; they produce status 1
            // without any network call.
            callback.onResult(packageResultData(callbackId, 1, null));
        }

    }

    // Requests the user's profile using the channel id, app id, the code saved by login and the
    // user id, and caches a successful reply on disk.
    public void getUserInfo(final String callbackId, String paramsString, final IApiCallback callback) {
        String url = SdkApi.getUserInfo();

        if (TextUtils.isEmpty(this.miniAppTempPath)
                ||TextUtils.isEmpty(url)) {
            callback.onResult(packageResultData(callbackId, 1, null));
            return;
        }

        try {

            UserInfoRequestBean data = new UserInfoRequestBean();
            data.setFrom_app_id(BaseAppUtil.getChannelID(mContext));
            data.setApp_id(this.appConfig.getAppId());
            // The code comes from appConfig, where login stores it after a successful reply.
            data.setCode(this.appConfig.getCode());
            data.setMgc_mobile(LoginManager.getUserId(mContext));

            String requestBean= new Gson().toJson(data);
            Request request = new Request.Builder()
                    .get()
                    .url(OkHttpUtil.appendUrlParam(url,"data", requestBean))
                    .build();

            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    final JSONObject errData = new JSONObject();
                    try {
                        String errStr = e != null ? e.getMessage() : "getUserInfo onFailure";
                        errData.put("exception", errStr);
                    } catch (Exception ex) {
                        LetoTrace.w("UserModule", "getUserInfo failed, assemble exception message to json error!");
                    }

                    handlerCallBackResult(callback, callbackId, 1, errData);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response != null && response.body() != null) {
                            String res = response.body().string();
                            LetoTrace.d("Login", "=====resp:======="+ res);
                            JSONObject resObj = new JSONObject(res);
                            if (resObj.getInt("code") == 200) {
                                JSONObject dataObj = resObj.getJSONObject("data");
                                // The returned data object is written to the "GAME_USER_INFO" file
                                // so it can be served when a later request is rejected.
                                GameUtil.saveJson(mContext, dataObj.toString(), "GAME_USER_INFO");
                                handlerCallBackResult(callback, callbackId, 0, dataObj);
                            } else {
                                // On a non-200 reply the cached profile is returned if present,
                                // still with status 1, so the caller sees the failure and also the
                                // last known info; with no cache the data is null.
                                String userInfoStr = GameUtil.loadStringFromFile(mContext, "GAME_USER_INFO");
                                if (!TextUtils.isEmpty(userInfoStr)) {
                                    JSONObject userInfo = new JSONObject(userInfoStr);
                                    handlerCallBackResult(callback, callbackId, 1, userInfo);
                                } else {
                                    handlerCallBackResult(callback, callbackId, 1, null);
                                }
                            }
                        } else {
                            handlerCallBackResult(callback, callbackId, 1, null);
                        }
                    } catch (JSONException e) {
                        // A malformed reply, a missing "code" or "data", or a cached file that is
                        // not valid JSON all end here with status 1 and no data.
                        handlerCallBackResult(callback, callbackId, 1, null);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            callback.onResult(packageResultData(callbackId, 1, null));
        }

    }


    // Refreshing a session simply repeats code2Session with the same arguments and callback.
    public void refreshSession(final String callbackId, String paramsString, final IApiCallback callback) {
        code2Session(callbackId, paramsString, callback);

    }

    // Trades the code saved by login for a session key; unlike the other network calls it does not
    // check the temp path or the endpoint before sending.
    public void code2Session(final String callbackId, String paramsString, final IApiCallback callback) {

        String url = SdkApi.code2Session();
        try {

            JsCode2SessionRequestBean data = new JsCode2SessionRequestBean();
            data.setAppid(this.appConfig.getAppId());
            data.setGrant_type("1");
            data.setSecret("1");
            // js_code is the value stored in appConfig by a successful login.
            data.setJs_code(this.appConfig.getCode());



            String requestBean=new Gson().toJson(data);
            Request request = new Request.Builder()
                    .get()
                    .url(OkHttpUtil.appendUrlParam(url, "data", requestBean))
                    .build();

            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    final JSONObject errData = new JSONObject();
                    try {
                        String errStr = e != null ? e.getMessage() : "checkSession onFailure";
                        errData.put("exception", errStr);
                       // A transport failure is reported as status 1 with no data attached.
                       handlerCallBackResult(callback, callbackId, 1, null);
                    } catch (Exception ex) {
                        LetoTrace.w("UserModule", "checkSession failed, assemble exception message to json error!");
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response != null && response.body() != null) {
                            String res = response.body().string();
                            LetoTrace.d("Login", "resp received");
                            JSONObject resObj = new JSONObject(res);
                            if (resObj.getInt("code") == 200) {
                                // The key is saved in preferences under a name built from the app
                                // id, for example app id "42" gives "leto_42_session_key", and is
                                // also set as appConfig's user token before being returned as
                                // {"session_key": ...}.
                                String session_key = resObj.getJSONObject("data").getString("session_key");
                                SharePreferencesUtil.saveString(mContext, "leto_" + appConfig.getAppId() + "_session_key", session_key);
                                JSONObject sessionObj=new JSONObject();
                                sessionObj.put("session_key",session_key);
                                appConfig.setUserToken(session_key);
                                handlerCallBackResult(callback, callbackId, 0, sessionObj);
                            } else {
                                // Any reply code other than 200 is a failure with no data.
                                handlerCallBackResult(callback, callbackId, 1, null);
                            }
                        } else {
                            handlerCallBackResult(callback, callbackId, 1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON, or a 200 reply without data.session_key, fails
                        // with status 1.
                        handlerCallBackResult(callback, callbackId, 1, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only errors raised while building or enqueuing the request land here.
            handlerCallBackResult(callback, callbackId, 1, null);
        }

    }

    // Asks the server whether the current user token is still valid; success needs both reply code
    // 200 and status 1.
    public void checkSession(final String callbackId, String paramsString, final IApiCallback callback) {
        String url = SdkApi.checkSession();

        if (TextUtils.isEmpty(this.miniAppTempPath)
                ||TextUtils.isEmpty(url)) {
            callback.onResult(packageResultData(callbackId, 1, null));
            return;
        }

        try {

            BaseRequestBean data = new BaseRequestBean();
            // The token is read from appConfig, the object in which code2Session sets the session
            // key it receives.
            data.setUser_token(appConfig.getUserToken(mContext));

            String requestBean= new Gson().toJson(data);
            Request request = new Request.Builder()
                    .get()
                    .url(OkHttpUtil.appendUrlParam(url,"data", requestBean))
                    .build();

            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    final JSONObject errData = new JSONObject();
                    try {
                        String errStr = e != null ? e.getMessage() : "checkSession onFailure";
                        errData.put("exception", errStr);
                    } catch (Exception ex) {
                        LetoTrace.w("UserModule", "checkSession failed, assemble exception message to json error!");
                    }
                    // A transport failure returns status 1 with the exception message under
                    // "exception".
                    handlerCallBackResult(callback, callbackId, 1, errData);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response != null && response.body() != null) {
                            String res = response.body().string();
                            LetoTrace.d("Login", "resp: " + res);
                            JSONObject resObj = new JSONObject(res);
                            if (resObj.getInt("code") == 200) {
                                // For example, {"code":200,"status":0} reports status 1, and a
                                // reply with code 200 but no "status" field throws and is reported
                                // as status 1 by the catch below.
                                int status=resObj.getInt("status");
                                if(status == 1){
                                    handlerCallBackResult(callback, callbackId, 0, null);
                                }else{
                                    handlerCallBackResult(callback, callbackId, 1, null);
                                }
                            } else {
                                handlerCallBackResult(callback, callbackId, 1, null);
                            }
                        } else {
                            handlerCallBackResult(callback, callbackId, 1, null);
                        }
                    } catch (JSONException e) {
                        handlerCallBackResult(callback, callbackId, 1, null);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Errors raised before the request is enqueued are reported as status 1 with no data.
            handlerCallBackResult(callback, callbackId, 1, null);
        }
    }



    // Success is reported before killContainer is called, so the caller receives its result ahead
    // of the container being torn down.
    public void exitMiniProgram(final String callbackId, String paramsString, final IApiCallback callback) {
        callback.onResult(packageResultData(callbackId, 0, null));
        mLetoContainer.killContainer();
    }

    public void getUserProperty(final String callbackId, String paramsString, final IApiCallback callback) {
        // The stored user id is what is passed to the property request as its token argument.
        String token = LoginManager.getUserId(mContext);
        new GetUserPropertyInteract().getProperty(mContext, token, new GetUserPropertyInteract.PropertyListener() {
            @Override
            public void onSuccess(MgcPropertyResultBean propertyResult) {
                JSONObject data = new JSONObject();
                if (propertyResult != null) {
                    try {
                        // A returned result is answered with status 0 and its getTtProperty value
                        // under "property".
                        data.put("property", propertyResult.getTtProperty());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handlerCallBackResult(callback, callbackId, 0, data);
                }
            }

            @Override
            public void onFail(String code, String msg) {
                // A failure passes the given code and message back under "errCode" and "errMsg"
                // with status 1.
                JSONObject data = new JSONObject();
                try {
                    data.put("errCode", code);
                    data.put("errMsg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handlerCallBackResult(callback, callbackId, 1, data);
            }
        });
    }
}
