/*
 * Entry activity for payment results from the WeChat open SDK, forwarding them to WeChatAPI. It
 * passes each incoming intent to WeChatAPI with itself as event handler, first from onCreate and
 * later from onNewIntent. onResp reacts only to the pay command type: it logs the details, passes
 * the error code and text to PayHandler, and finishes. Requests are only logged. showToastTip
 * posts a long toast on the UI thread and skips null text.
 */
package com.tallator.idiom.conqueror.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tallator.wxapi.WeChatAPI;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private final static String TAG = "WXPayEntryActivity";

    private WeChatAPI weChatAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weChatAPI = new WeChatAPI(this);

        weChatAPI.handleIntent(this, this);

        Log.d(TAG, "onCreate ");
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        setIntent(data);
        // Relies on onCreate having set weChatAPI; Android runs onCreate before any onNewIntent.
        weChatAPI.onNewIntent(data, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq OpenId:" + req.openId + "#trans:" + req.transaction);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.i(TAG, "errCode:" + resp.errCode + "#errStr:" + resp.errStr + "#trans:" + resp.transaction + "#openId:" + resp.openId);
            weChatAPI.PayHandler(resp.errCode, resp.errStr);
            // finish sits inside the pay branch, so a response of any other type leaves this
            // activity open.
            finish();
        }
    }

    void showToastTip(String txt) {
        if (txt != null) {
            final Activity activity = this;
            // Posting through runOnUiThread lets callers on any thread show the toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, txt, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
