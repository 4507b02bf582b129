/*
 * Acts as the activity WeChat launches to return the result of a login, mini-program launch or
 * payment. On creation it builds a WeChatAPI wrapper and asks it to handle the launching intent,
 * registering itself as the event handler. When onResp arrives, the command type decides which
 * wrapper method gets the response. The activity finishes after any response, so it is visible
 * only while a callback is delivered.
 */
package com.tallator.idiom.xiaoshentong.wxapi;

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

    /**
     * Assigned in onCreate; every later callback goes through it.
     */
    private WeChatAPI weChatAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weChatAPI = new WeChatAPI(this);

        // this serves both as the Context and as the IWXAPIEventHandler whose onReq and onResp get
        // the parsed callback.
        weChatAPI.handleIntent(this,this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent ensures later getIntent calls see this redelivered intent, not the original
        // launch intent.
        this.setIntent(intent);

        // An unset wrapper means the new intent is ignored.
        if(weChatAPI == null) return;
        weChatAPI.onNewIntent(intent,this);
    }

    // 微信前端请求
    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("Unity","onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("Unity","onResp");
        if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH){ //登录
            // Relies on COMMAND_SENDAUTH responses being SendAuth.Resp objects; otherwise the cast
            // throws ClassCastException.
            weChatAPI.LoginResp((SendAuth.Resp) baseResp);
        }else if(baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){ //小程序打开App
            weChatAPI.MiniAppOpenAppResp(baseResp);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            Log.i(TAG,"errCode:"+baseResp.errCode+"##errStr:"+baseResp.errStr);
            weChatAPI.PayHandler(baseResp.errCode,baseResp.errStr);

        }
        else
        {
            Log.i("Unity","onResp no");
        }

        // Reached from every branch, including the unknown-type one, so each response ends the
        // activity.
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
