/*
 * Runs the WeChat bridge end to end through Event.SendEvent, as Unity would call it. Requests
 * leave as activity starts into a WeChat package installed on the fly, or as queries to its
 * content provider. Replies are fed to the app's wxapi entry activities, which post JSON results
 * to UnityPlayer.sentMessages. Login-info cases talk to StandInServer and get their answers later,
 * so they alternate short sleeps with main-looper idles. Event handlers, sent messages and
 * provider queries are static, so each test clears them and sets up MainActivity afresh.
 */
package com.tallator.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.branoza.Event;
import com.branoza.EventID;
import com.standin.server.StandInServer;
import com.tallator.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    /**
     * WeChat's package, also the prefix of every WeChat class the SDK starts.
     */
    private static final String WX = "com.tencent.mm";
    /**
     * Static because Robolectric creates the provider instance itself; the test only reads what it
     * logged.
     */
    private static final List<String> wxQueries = new ArrayList<>();

    /** WeChat's content provider, as the SDK queries it, on a device where WeChat is installed. */
    public static class WeChatProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // Logs the last path segment with the arguments, e.g. "launchWXMiniprogram [appId,
            // gh_1, pages/a?b=1, 0, ]". Returning null gives the SDK no cursor.
            wxQueries.add(uri.getLastPathSegment() + " " + Arrays.toString(args));
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void startMainActivity() throws Exception {
        // Event keeps its handlers in a private static list. It is emptied by reflection so
        // handlers from earlier tests' MainActivity setups do not answer as well.
        Field handlers = Event.class.getDeclaredField("handlerList");
        handlers.setAccessible(true);
        ((List<?>) handlers.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // The MainActivity set up here is the one whose handlers answer the Event calls below.
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        wxQueries.clear();
    }

    @Test
    public void isSetupAndAppId() throws Exception {
        // Before installWeChat no WeChat package exists, so the setup check is false.
        assertEquals("{\"ret\":false}", Event.SendEvent(EventID.EVENT_WX_IS_SETUP, ""));
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // The app id returned to Unity is the manifest's wx_app_id meta-data.
        assertEquals(meta.getString("wx_app_id"), new JSONObject(Event.SendEvent(EventID.EVENT_GET_WX_APPID, "")).getString("appId"));
    }

    @Test
    public void loginSendsStateAndTheEntryActivityRelaysTheReply() throws Exception {
        installWeChat();
        Event.SendEvent(EventID.EVENT_WX_LOGIN, "{\"state\":\"st-1\"}");
        // The auth request travels in the extras of the intent started at WeChat's stub entry
        // activity, so rebuilding it from them shows what was sent.
        SendAuth.Req req = new SendAuth.Req(started(".plugin.base.stub.WXEntryActivity").getExtras());
        // The scope is always snsapi_userinfo; the state comes from the JSON Unity passed.
        assertEquals("snsapi_userinfo st-1", req.scope + " " + req.state);
        Activity entry = entry("WXEntryActivity");
        SendAuth.Resp resp = authResp(BaseResp.ErrCode.ERR_OK, "code-1");
        resp.errStr = "ok";
        ((IWXAPIEventHandler) entry).onResp(resp);
        // Every field of the response is relayed, here type 1 and errCode 0 (ERR_OK).
        JSONObject json = lastUnity(EventID.EVENT_WX_LOGIN);
        assertEquals("1 0 ok code-1 st-1", json.getInt("type") + " " + json.getInt("errCode") + " "
                + json.getString("errStr") + " " + json.getString("code") + " " + json.getString("state"));
        // The entry activity finishes itself once the reply is relayed.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginInfoReadsTheUserFromWeChatsServer() throws Exception {
        // User info is fetched from StandInServer, which must be running before the code reply is
        // fed in.
        StandInServer.start();
        try {
            Event.SendEvent(EventID.EVENT_WX_LOGIN_INFO, "");
            ((IWXAPIEventHandler) entry("WXEntryActivity")).onResp(authResp(BaseResp.ErrCode.ERR_OK, "info-1"));
            // Runs up to 200 rounds of a 25 ms sleep and an idle, about five seconds, for the
            // server round trip to post its result.
            for (int i = 0; i < 200 && UnityPlayer.sentMessages.isEmpty(); i++) {
                idle();
            }
            JSONObject user = lastUnity(EventID.EVENT_WX_LOGIN_INFO);
            // Fields are checked by their shape, since the server issues the values.
            assertTrue(user.getString("openid").startsWith("o"));
            assertTrue(user.getString("nickname").startsWith("微信用户"));
            assertTrue(user.getInt("sex") > 0 && user.getString("headimgurl").contains(user.getString("openid")));
            assertTrue(user.getString("unionid").startsWith("u"));
            // a cancelled reply, a code used twice and a token WeChat never issued end the login with an error
            UnityPlayer.sentMessages.clear();
            ((IWXAPIEventHandler) entry("WXEntryActivity")).onResp(authResp(BaseResp.ErrCode.ERR_USER_CANCEL, "info-x"));
            // A cancelled reply is passed on with its own errCode.
            assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, lastUnity(EventID.EVENT_WX_LOGIN_INFO).getInt("errCode"));
            ((IWXAPIEventHandler) entry("WXEntryActivity")).onResp(authResp(BaseResp.ErrCode.ERR_OK, "info-1"));
            // Code info-1 was spent by the first login, so the server refuses it.
            assertTrue(failedLoginInfo().contains("code been used"));
            // Calls the user-info request directly with a token the server never issued.
            new WeChatAPI(entry("WXEntryActivity")).SendGetWXUserInfo("no-token", user.getString("openid"));
            assertTrue(failedLoginInfo().contains("access_token is invalid"));
            // a reply with no login asked for (the app was started again) is dropped
            WeChatAPI.loginEventId = null;
            ((IWXAPIEventHandler) entry("WXEntryActivity")).onResp(authResp(BaseResp.ErrCode.ERR_OK, "info-2"));
            // With loginEventId null, the entry activity relays nothing.
            assertTrue(UnityPlayer.sentMessages.isEmpty());
        } finally {
            // Stopped in finally so a failing assertion does not leave the server running for
            // other tests.
            StandInServer.stop();
        }
    }

    @Test
    public void paySendsThePayReqAndPayRepliesReachUnity() throws Exception {
        installWeChat();
        // All seven pay fields go as strings; timestamp is "17", not a number.
        Event.SendEvent(EventID.EVENT_WX_PAY, "{\"appid\":\"wxa\",\"partnerid\":\"pa\",\"prepayid\":\"pr\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"no\",\"timestamp\":\"17\",\"sign\":\"sg\"}");
        PayReq req = new PayReq();
        // PayEntry is the class named by the pay-entry meta-data set in installWeChat, and the
        // PayReq is rebuilt from the started intent's extras.
        req.fromBundle(started(".PayEntry").getExtras());
        assertEquals("wxa pa pr Sign=WXPay no 17 sg", req.appId + " " + req.partnerId + " " + req.prepayId + " "
                + req.packageValue + " " + req.nonceStr + " " + req.timeStamp + " " + req.sign);
        // Both entry activities relay pay replies as EVENT_WX_PAY; errCode -2 is ERR_USER_CANCEL.
        for (String name : new String[]{"WXPayEntryActivity", "WXEntryActivity"}) {
            Activity entry = entry(name);
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            resp.errStr = name;
            ((IWXAPIEventHandler) entry).onResp(resp);
            JSONObject json = lastUnity(EventID.EVENT_WX_PAY);
            assertEquals("-2 " + name, json.getInt("errCode") + " " + json.getString("errStr"));
            assertTrue(entry.isFinishing());
        }
        UnityPlayer.sentMessages.clear();
        Activity pay = entry("WXPayEntryActivity");
        ((IWXAPIEventHandler) pay).onResp(authResp(BaseResp.ErrCode.ERR_OK, "c"));
        // A login reply reaching the pay entry activity is neither relayed nor finishes it.
        assertFalse(pay.isFinishing());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void miniProgramLaunchItsReplyAndOpenWeChat() throws Exception {
        installWeChat();
        String appId = new JSONObject(Event.SendEvent(EventID.EVENT_GET_WX_APPID, "")).getString("appId");
        // Mini program launches go through the provider, not an activity start, so they show up in
        // wxQueries.
        Event.SendEvent(EventID.EVENT_WX_APP_OPEN_MINIAPP, "{\"miniappid\":\"gh_1\",\"path\":\"pages/a?b=1\"}");
        assertTrue(wxQueries.toString(), wxQueries.contains("launchWXMiniprogram [" + appId + ", gh_1, pages/a?b=1, 0, ]"));
        Activity entry = entry("WXEntryActivity");
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // extMsg is a JSON string whose fields are relayed, so "from" reaches Unity as gh_1.
        resp.extMsg = "{\"from\":\"gh_1\"}";
        ((IWXAPIEventHandler) entry).onResp(resp);
        assertEquals("gh_1", lastUnity(EventID.EVENT_NATIVE_MINI_OPEN_APP).getString("from"));
        assertTrue(entry.isFinishing());
        // Empties the started-activity queue so the next check sees only the launch of WeChat.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the launch that came with the mini program
        }
        Event.SendEvent(EventID.EVENT_WX_APP_OPEN, "");
        // Opening WeChat starts its launcher, which is found through the MAIN/LAUNCHER filter
        // installWeChat added.
        started(".ui.LauncherUI");
    }

    /** Installs a WeChat that the SDK accepts: its signing certificate, pay entry, launcher and provider. */
    private void installWeChat() throws Exception {
        // The signature the SDK checks installed WeChat against is read from its private field, so
        // the installed package matches it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WX;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WX;
        info.applicationInfo.metaData = new Bundle();
        // Tells the SDK which WeChat class receives pay requests.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WX + ".PayEntry");
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(WX, WX + ".ui.LauncherUI");
        // The launcher needs both the activity and a MAIN/LAUNCHER filter before it can be
        // resolved and started.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Registers the provider at the authority the SDK queries.
        Robolectric.setupContentProvider(WeChatProvider.class, WX + ".sdk.comm.provider");
    }

    private Intent started(String wxClass) {
        // Takes the next started activity off the app's queue and checks that it is the expected
        // WeChat class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WX + wxClass, intent.getComponent().getClassName());
        return intent;
    }

    /** The entry activity that a reply from WeChat reaches: {@code <app package>.wxapi.<name>}, resolved as WeChat does. */
    private Activity entry(String name) throws Exception {
        Intent reply = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi." + name);
        // Resolving through the package manager checks that the manifest declares the entry
        // activity before it is built with the reply intent.
        ResolveInfo info = app.getPackageManager().resolveActivity(reply, 0);
        assertNotNull(reply.getComponent().getClassName(), info);
        return (Activity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), reply)
                .setup().get();
    }

    private static SendAuth.Resp authResp(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The state is always st-1, the state the login test sends.
        resp.state = "st-1";
        return resp;
    }

    /** The errStr of the next user-info login result, which must be an error. */
    private static String failedLoginInfo() throws Exception {
        // Cleared first so only a message produced after this call is read, and cleared again
        // before returning so the next check starts empty.
        UnityPlayer.sentMessages.clear();
        for (int i = 0; i < 200 && UnityPlayer.sentMessages.isEmpty(); i++) {
            idle();
        }
        JSONObject json = lastUnity(EventID.EVENT_WX_LOGIN_INFO);
        // Server failures arrive as ERR_COMM, with the server's message in errStr.
        assertEquals(BaseResp.ErrCode.ERR_COMM, json.getInt("errCode"));
        UnityPlayer.sentMessages.clear();
        return json.getString("errStr");
    }

    private static JSONObject lastUnity(String eventId) throws Exception {
        // Each sent message is a String array whose third element is the JSON result; the newest
        // one is taken.
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        JSONObject json = new JSONObject(last[2]);
        assertEquals(eventId, json.getString(EventID.EVENT_ID));
        return json;
    }

    private static void idle() throws InterruptedException {
        // The sleep gives background work time to finish; the idle then runs what it posted to the
        // main thread.
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
