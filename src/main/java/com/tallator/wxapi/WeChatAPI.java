/*
 * Connects the Unity side to the WeChat SDK through a single IWXAPI. dispatchEvent turns Event ids
 * into login, pay, mini-program, app-open and query actions, and results go back as JSON through
 * UnityInterface.SendMessageToUnity. Register() must follow construction so that the SDK knows the
 * app id. A login started as EVENT_WX_LOGIN returns WeChat's auth code directly. One started as
 * EVENT_WX_LOGIN_INFO instead exchanges that code for a token and then fetches the user profile
 * over HTTP, with MyHandler receiving each answer; the static loginEventId records which kind of
 * login is pending.
 */
package com.tallator.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tallator.utils.UtilSystem;
import com.branoza.Event;
import com.branoza.EventID;
import com.branoza.IEventHandler;
import com.branoza.UnityInterface;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAPI implements IEventHandler {

	/**
	 * Created in the constructor with the app id taken from the manifest meta-data; every SDK call
	 * goes through it.
	 */
	private IWXAPI api = null;
	public String wxAppId;

	/**
	 * Created on first use by the two HTTP senders and reused after that. Handler() with no
	 * arguments binds to the creating thread's Looper, so that thread needs one.
	 */
	private MyHandler handler;
	private String wxAppSecret;

	/**
	 * Handles NetworkUtil answers by msg.what: 1 is the token exchange and 4 is the profile
	 * request. Both read the body from the Bundle's "result" string, and any other what is
	 * ignored.
	 */
	private static class MyHandler  extends Handler {

		WeChatAPI weChatAPI;
		public MyHandler(WeChatAPI weChatAPI)
		{
			this.weChatAPI = weChatAPI;
		}

		@Override
		public void handleMessage(Message msg){
			int tag = msg.what;
			Log.i("Unity", "handleMessage tag:" + tag);
			switch (tag) {
				case 1: {
					Bundle data = msg.getData();
					try {
						// An answer missing openid or access_token throws and is reported through
						// LoginInfoFailed with the raw text. refresh_token and scope must also be
						// present, although their values are unused.
						JSONObject info = new JSONObject(data.getString("result"));
						String openId = info.getString("openid");
						String accessToken = info.getString("access_token");
						info.getString("refresh_token");
						info.getString("scope");
						// This chains the second request: its answer comes back to this handler as
						// case 4.
						weChatAPI.SendGetWXUserInfo(accessToken, openId);

					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						weChatAPI.LoginInfoFailed(data.getString("result"));
					}
					break;
				}
				case 4:{
					Bundle data = msg.getData();

					try {
						String UTF8String = data.getString("result");
						Log.i("Unity", UTF8String);
						// If the body's UTF-8 bytes were read as ISO-8859-1, this maps each char
						// back to its byte and decodes them as UTF-8; for example, the two chars
						// "Ã©" become "é".
						String NativeString= new String(UTF8String.getBytes("ISO-8859-1"),"UTF-8");
						Log.i("Unity", NativeString);
						JSONObject info = new JSONObject(NativeString);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("openid", info.getString("openid"));
						Log.i("Unity", "nickname:" + info.getString("nickname"));
						map.put("nickname", info.getString("nickname"));
						// sex is read as an int. Every field except unionid must be present, or
						// the whole login fails.
						map.put("sex", info.getInt("sex"));
						map.put("province", info.getString("province"));
						map.put("city", info.getString("city"));
						map.put("country", info.getString("country"));
						map.put("headimgurl", info.getString("headimgurl"));
						// only an app bound to an open platform account gets a unionid
						map.put("unionid", info.optString("unionid"));
						weChatAPI.LoginHandlerUserInfo(map);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						weChatAPI.LoginInfoFailed(data.getString("result"));
					}
					catch (Exception e)
					{
						Log.e(TAG, e.getMessage());
						weChatAPI.LoginInfoFailed(data.getString("result"));
					}
					break;
				}
			}
		}
	}


	private static String TAG = "WeChatAPI";
	
	/**
	 * Both values come from the application meta-data; the secret is used only in the
	 * token-exchange URL.
	 */
	public WeChatAPI(Activity activity) {
		wxAppId = UtilSystem.getApplicationMetaData(activity.getApplication(), "wx_app_id");
		wxAppSecret = UtilSystem.getApplicationMetaData(activity.getApplication(), "wx_app_secret");
		api = WXAPIFactory.createWXAPI(activity, wxAppId, true);
	}
	
	/**
	 * Registers the app id with the SDK and adds this object to Event's handlers.
	 */
	public void Register() {
		api.registerApp(wxAppId);
		Event.AddHandler(this);
	}

	/**
	 * Hands the activity's launch intent to the SDK so that handler receives its results.
	 * Exceptions are printed and swallowed, and "WeiXin onCreate" is logged either way.
	 */
	public void handleIntent(Activity activity, IWXAPIEventHandler handler)
	{
		try
		{
			api.handleIntent(activity.getIntent(), handler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i("Unity", "WeiXin onCreate error");
		}
		Log.i("Unity", "WeiXin onCreate");
	}
	
	public void LoginHandler(Map<String, Object> resp) {
		String loginJSON = Event.GenerateJson(EventID.EVENT_WX_LOGIN, resp);
		Log.i("Unity", "LoginHandler: " + loginJSON);
		UnityInterface.SendMessageToUnity(loginJSON);
	}

	/**
	 * Because it is static, every instance shares it. dispatchEvent sets it before Login and
	 * LoginResp reads it, and when it holds neither login id, LoginResp sends nothing.
	 */
	public static String loginEventId;
	public void LoginHandlerUserInfo(Map<String, Object> resp) {
		String loginJSON = Event.GenerateJson(EventID.EVENT_WX_LOGIN_INFO, resp);
		Log.i("Unity", "LoginHandlerUserInfo: " + loginJSON);
		UnityInterface.SendMessageToUnity(loginJSON);
	}

	/** A user-info login that WeChat's server refused still ends, with its answer as errStr. */
	void LoginInfoFailed(String answer) {
		Map<String, Object> map = new HashMap<String, Object>();
		// ERR_COMM flags the failure on the same EVENT_WX_LOGIN_INFO message that a success uses.
		map.put("errCode", BaseResp.ErrCode.ERR_COMM);
		map.put("errStr", answer);
		LoginHandlerUserInfo(map);
	}
	
	public void onNewIntent(Intent intent, IWXAPIEventHandler handler) {
		// Used for intents that arrive while the activity is already running, so their results
		// still reach handler.
		api.handleIntent(intent, handler);
	}

	/**
	 * Answers synchronously with {"ret":true} or {"ret":false}; dispatchEvent returns this string
	 * rather than sending it through UnityInterface.
	 */
	private String IsWXAppInstalled()
	{
		boolean IsOK = api.isWXAppInstalled();
		JSONObject resp = new JSONObject();
		try {
			resp.put("ret", IsOK);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp.toString();
	}
	private String GetWXAppID()
	{
		JSONObject resp = new JSONObject();
		try {
			resp.put("appId", wxAppId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp.toString();
	}
	/**
	 * The snsapi_userinfo scope asks for a code that can later be exchanged for the profile. The
	 * outcome arrives later through LoginResp, and sendReq's return value is only logged.
	 */
	private void Login(String state) {
		Log.i("Unity", "WeiXin Login "+state);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = state;
		boolean IsOK = api.sendReq(req);
		Log.i("Unity", String.format("%b", IsOK));
	}
	
	/**
	 * All seven fields must be present, or the exception is printed and no request is sent.
	 * Nothing is sent to the Unity side from here.
	 */
	private void Pay(JSONObject data) {
		try {
			String appId = data.getString("appid");
			String partnerId = data.getString("partnerid");
			String prepayId = data.getString("prepayid");
			String packageValue = data.getString("package");
			String nonceStr = data.getString("noncestr");
			String timeStamp = data.getString("timestamp");
			String sign = data.getString("sign");
			Log.i(TAG, "[appId:" + appId + "]" +
						    		 "[partnerId:" + partnerId + "]" + 
									 "[prepayId:" + prepayId + "]" + 
									 "[packageValue:" + packageValue + "]" +
									 "[nonceStr:" + nonceStr + "]" +
									 "[timeStamp:" + timeStamp + "]" +
									 "[sign:" + sign + "]");
			PayReq req = new PayReq();
			req.appId = appId;
			req.partnerId = partnerId;
			req.prepayId = prepayId;
			req.packageValue = packageValue;
			req.nonceStr = nonceStr;
			req.timeStamp = timeStamp;
			req.sign = sign;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void PayHandler(int errCode, String errStr) {
		Map<String, Object> resp = new HashMap<String, Object>();
		resp.put("errCode", errCode);
		resp.put("errStr", errStr);
		String payJSON = Event.GenerateJson(EventID.EVENT_WX_PAY, resp);
		Log.i(TAG, "PayHandler: " + payJSON);
		UnityInterface.SendMessageToUnity(payJSON);
	}
	
	/**
	 * The plain login forwards the map as it is. The info login continues to the token exchange
	 * only on ERR_OK, and otherwise sends this same map as the info event.
	 */
	public void LoginResp(SendAuth.Resp resp) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", resp.getType());
		map.put("errCode", resp.errCode);
		map.put("errStr", resp.errStr);
		map.put("code", resp.code);
		map.put("state", resp.state);
		if(EventID.EVENT_WX_LOGIN.equals(loginEventId))
		{
			LoginHandler(map);
		}
		else if(EventID.EVENT_WX_LOGIN_INFO.equals(loginEventId))
		{
			if(resp.errCode==BaseResp.ErrCode.ERR_OK)
				SendCodeToWXInfo(resp);
			else
				LoginHandlerUserInfo(map);
		}
	}

	void SendCodeToWXInfo(SendAuth.Resp resp)
	{
		Log.i("Unity", "SendCodeToWXInfo" );
		if (handler == null)
			handler = new MyHandler(this);
		String code = resp.code;
			// The answer comes back to handler as message 1.
			NetworkUtil.sendWxAPI(handler,
					String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
							wxAppId, wxAppSecret, code),1
			);
		Log.i("Unity", "SendCodeToWXInfo End" );
	}

	public void SendGetWXUserInfo(String accessToken, String openId)
	{
		Log.i("Unity", "SendGetWXUserInfo openId" + openId );
		if (handler == null)
			handler = new MyHandler(this);
		NetworkUtil.sendWxAPI(handler,
				String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
						accessToken, openId),4
		);
		Log.i("Unity", "SendGetWXUserInfo End openId" + openId );
	}


	public void OpenWeChatMiniApp(JSONObject data) {
		try {
			String miniappid = data.getString("miniappid");
			String path = data.getString("path");

			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = miniappid; // 填小程序原始id
			req.path = path;                  // 拉起小程序页面的可带参路径
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void MiniAppOpenAppResp(BaseResp resp)
	{
		// The cast expects a WXLaunchMiniProgram.Resp. extMsg must be a JSON object string, or the
		// error is printed and nothing reaches the Unity side.
		WXLaunchMiniProgram.Resp respData = (WXLaunchMiniProgram.Resp) resp;
		String extMsg = respData.extMsg;

		Log.i("Unity", "app-parameter:" + extMsg);

		try {
			JSONObject result = new JSONObject(extMsg);
			UnityInterface.SendMessageToUnity(Event.GenerateJson(EventID.EVENT_NATIVE_MINI_OPEN_APP, result));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void OpenWeChat(){
		try {
			api.openWXApp();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public boolean isTriggered(String event) {
		// This list must match the branches in dispatchEvent: an event accepted here but not
		// handled there does nothing and returns "".
		if (	event.equals(EventID.EVENT_WX_LOGIN) ||
			event.equals(EventID.EVENT_WX_LOGIN_INFO) ||
				event.equals(EventID.EVENT_WX_IS_SETUP) ||
				event.equals(EventID.EVENT_GET_WX_APPID) ||
						event.equals(EventID.EVENT_WX_APP_OPEN_MINIAPP)||
				event.equals(EventID.EVENT_WX_PAY) ||
				event.equals(EventID.EVENT_WX_APP_OPEN)) {
			return true;
		}
		return false;
	}

	@Override
	public String dispatchEvent(String event, JSONObject data) {
		Log.i("Unity", "WeiXin DispatchEvent");
		// The query events return their JSON here. Action events return "" and report later, if at
		// all, through UnityInterface.
		if (event.equals(EventID.EVENT_WX_LOGIN)) {
			loginEventId = EventID.EVENT_WX_LOGIN;
			// A missing state key leaves state empty, and the login still goes ahead.
			String state = "";
			try {
				state = data.getString("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Login(state);
		} else if(event.equals(EventID.EVENT_WX_LOGIN_INFO))
		{
			// loginEventId is set before Login so that LoginResp can tell the two flows apart. A
			// fixed state replaces any state sent in data.
			loginEventId = EventID.EVENT_WX_LOGIN_INFO;
			Login("EVENT_WX_LOGIN_INFO");
		}
		else if(event.equals(EventID.EVENT_WX_IS_SETUP))
		{
			return IsWXAppInstalled();
		}
		else if(event.equals(EventID.EVENT_GET_WX_APPID))
		{
			return GetWXAppID();
		}
		else if(event.equals(EventID.EVENT_WX_APP_OPEN_MINIAPP))
		{
			OpenWeChatMiniApp(data);
		}
		else if (event.equals(EventID.EVENT_WX_PAY)) {
			Pay(data);
		}
		else if(event.equals(EventID.EVENT_WX_APP_OPEN))
		{
			OpenWeChat();
		}
		return "";
	}
}
