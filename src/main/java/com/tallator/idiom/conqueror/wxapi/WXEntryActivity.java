/*
 * Receives results that the WeChat open SDK returns to the app and hands them to WeChatAPI.
 * onCreate and onNewIntent both pass the incoming intent to WeChatAPI, with this activity as the
 * event handler. onResp dispatches by response type: login auth, mini-program launch and payment
 * each go to their own WeChatAPI handler, and anything else is only logged. The activity finishes
 * after every response.
 */
package com.tallator.idiom.conqueror.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tallator.wxapi.WeChatAPI;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final static String TAG = "WXEntryActivity";

    private WeChatAPI weChatAPI;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weChatAPI = new WeChatAPI(this);

        weChatAPI.handleIntent(this, this);


    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);

        // Makes getIntent return this newest intent instead of the one that started the activity.
        setIntent(data);

        if (weChatAPI != null)
            weChatAPI.onNewIntent(data, this);
    }


    @Override
    public void onReq(BaseReq req) {
        Log.i("Unity", "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("Unity", "onResp");
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast relies on an auth command type arriving as a SendAuth.Resp.
            weChatAPI.LoginResp((SendAuth.Resp) resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            weChatAPI.MiniAppOpenAppResp(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.i(TAG, "errCode:" + resp.errCode + "##errStr:" + resp.errStr);
            weChatAPI.PayHandler(resp.errCode, resp.errStr);
        } else
            Log.i("Unity", "onResp no");
        // Runs for every type, including unhandled ones, so the entry screen never stays on top
        // after a response.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
