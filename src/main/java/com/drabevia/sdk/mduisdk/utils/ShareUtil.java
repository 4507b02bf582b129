/*
 * Connects commands and views to the WeChat OpenSDK. It parses command strings into ShareInfo,
 * sends mini-program cards to a chat and web pages to a caller-chosen scene, and launches mini
 * programs. Every send builds and registers an API object from the wx_app_id meta-data, and
 * returns false when WeChat is not installed.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.drabevia.sdk.mduisdk.share.model.ShareInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

// 微信分享与打开小程序 (命令串形如 shareMiniProgram?title=..&shareUrl=..)
public class ShareUtil {
    public static int momentsSwitch = 1;

    // {微信 app id, 宿主包名}
    public static String[] getSdkInfo(Context context) {
        String wxAppId = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key leaves the app id empty; String.valueOf also accepts a numeric
            // meta-data value.
            if (ai.metaData != null && ai.metaData.get("wx_app_id") != null) {
                wxAppId = String.valueOf(ai.metaData.get("wx_app_id"));
            }
        } catch (Exception e) {
            LogUtil.d("ShareUtil", "getSdkInfo:" + e);
        }
        return new String[]{wxAppId, context.getPackageName()};
    }

    private static String param(Uri uri, String name) {
        String v = uri.getQueryParameter(name);
        return v == null ? "" : v;
    }

    public static ShareInfo parseShareInfo(String command) {
        // Adding the scheme makes the command a hierarchical URI, so the text before ? becomes the
        // host and the rest parses as a query. For example, shareMiniProgram?title=A&path=p gives
        // title A, path p and empty strings elsewhere.
        Uri uri = Uri.parse("mdtec://" + command);
        return new ShareInfo(param(uri, "title"), param(uri, "desc"), param(uri, "shareUrl"),
                param(uri, "imageUrl"), param(uri, "userName"), param(uri, "path"));
    }

    private static IWXAPI api(Context context) {
        String appId = getSdkInfo(context)[0];
        // A new instance is created and registered on every send instead of being cached.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    private static byte[] thumb(View view) {
        // A null or not-yet-measured view gives no thumbnail, and the message is sent without one.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        // Width is fixed at 150 and height keeps the ratio with integer division; for example,
        // 1080x1920 gives 150x266.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 150, 150 * view.getHeight() / view.getWidth(), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    public static boolean shareToFriend(Activity activity, ShareInfo info, View view) {
        WXMiniProgramObject mini = new WXMiniProgramObject();
        mini.webpageUrl = info.getShareUrl();
        mini.userName = info.getUserName();
        mini.path = info.getPath();
        WXMediaMessage msg = new WXMediaMessage(mini);
        msg.title = info.getTitle();
        msg.description = info.getDesc();
        msg.thumbData = thumb(view);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp prefix gives each request its own transaction string.
        req.transaction = "mini" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return send(activity, req);
    }

    public static boolean shareToMoments(Activity activity, int scene, View view, String shareUrl) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.thumbData = thumb(view);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "web" + System.currentTimeMillis();
        req.message = msg;
        // The scene comes from the caller, unlike shareToFriend, which always targets a chat
        // session. Only the link and thumbnail are set.
        req.scene = scene;
        return send(activity, req);
    }

    public static boolean openMiniProgram(Activity activity, String command) {
        Uri uri = Uri.parse("mdtec://" + command);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = param(uri, "userName");
        req.path = param(uri, "path");
        // Always opens the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        return send(activity, req);
    }

    private static boolean send(Activity activity, com.tencent.mm.opensdk.modelbase.BaseReq req) {
        IWXAPI api = api(activity);
        if (!api.isWXAppInstalled()) {
            LogUtil.d("ShareUtil", "未安装微信");
            return false;
        }
        // Returns the SDK's own result, which tells whether the request was handed over to WeChat.
        return api.sendReq(req);
    }
}
