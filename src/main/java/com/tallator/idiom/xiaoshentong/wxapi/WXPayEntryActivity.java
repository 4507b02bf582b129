/*
 * Acts as the activity WeChat opens to report a payment result. onCreate builds a WeChatAPI
 * wrapper and lets it handle the launching intent, with this activity as the event handler. In
 * onResp, only pay responses are forwarded as errCode and errStr to PayHandler, after which the
 * activity finishes. Other response types are logged and do not close it.
 */
package com.tallator.idiom.xiaoshentong.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG = "WXPayEntryActivity";
	private WeChatAPI weChatAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weChatAPI = new WeChatAPI(this);

		// this is also the IWXAPIEventHandler that receives the resulting onReq or onResp call.
		weChatAPI.handleIntent(this,this);
		Log.d(TAG, "onCreate ");

    }

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Replaces the intent getIntent returns before the wrapper processes the redelivered
		// callback.
		this.setIntent(intent);
		weChatAPI.onNewIntent(intent,this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Log.d(TAG, "onReq OpenId:" + baseReq.openId+"#trans:"+baseReq.transaction);
	}

	@Override
	public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onPayFinish, errCode = " + baseResp.errCode);

		// Only a COMMAND_PAY_BY_WX response calls PayHandler and finish; the code and message pass
		// through as received.
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			Log.i(TAG,"errCode:"+baseResp.errCode+"#errStr:"+baseResp.errStr+"#trans:"+baseResp.transaction+"#openId:"+baseResp.openId);
			weChatAPI.PayHandler(baseResp.errCode,baseResp.errStr);
			finish();
		}
	}

	/**
	 * runOnUiThread lets this be called off the main thread; a null txt is skipped without a
	 * toast.
	 */
	void showToastTip(final String txt){
		if( txt != null){
			final Activity activity = this;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,txt,Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
