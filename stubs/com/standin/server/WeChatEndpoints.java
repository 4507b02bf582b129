// Stand-in for WeChat's web API (api.weixin.qq.com), not rebuilt here: /sns/oauth2/access_token
// trades a login code once for a token and an openid (app id + code); the first secret an app id
// shows is kept and another one is refused. /sns/userinfo answers only for a token it issued; the
// places, which it cannot tell from the request, stay empty.
package com.standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class WeChatEndpoints {

    private static final String HOST = "api.weixin.qq.com";
    private static final Map<String, String> SECRETS = new ConcurrentHashMap<>();
    private static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();
    /** access_token -> {openid, unionid} */
    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();

    private WeChatEndpoints() {
    }

    public static void register() {
        StandInServer.route(HOST, "/sns/oauth2/access_token", WeChatEndpoints::accessToken);
        StandInServer.route(HOST, "/sns/userinfo", WeChatEndpoints::userInfo);
    }

    private static StandInServer.Response accessToken(StandInServer.Request request) throws Exception {
        String appId = request.param("appid");
        String secret = request.param("secret");
        String code = request.param("code");
        if (empty(appId) || empty(secret) || !secret.equals(SECRETS.computeIfAbsent(appId, k -> secret))) {
            return error(40125, "invalid appsecret");
        }
        if (empty(code) || !"authorization_code".equals(request.param("grant_type"))) {
            return error(40029, "invalid code");
        }
        // Unused codes never lapse here; WeChat refuses a code after five minutes.
        if (!USED_CODES.add(appId + "|" + code)) {
            return error(40163, "code been used");
        }
        // Both ids come from the code, so each new code gives a new openid and unionid, unlike
        // WeChat, which gives one user the same openid in an app every time.
        String openId = "o" + hash(appId + "|" + code);
        String token = hash(secret + "|" + code);
        TOKENS.put(token, new String[]{openId, "u" + hash(code)});
        return StandInServer.Response.json(new JSONObject().put("access_token", token).put("expires_in", 7200)
                .put("refresh_token", hash(token)).put("openid", openId).put("scope", "snsapi_userinfo").toString());
    }

    private static StandInServer.Response userInfo(StandInServer.Request request) throws Exception {
        // Tokens never lapse here; WeChat refuses them after the 7200 seconds given as expires_in.
        String[] user = TOKENS.get(String.valueOf(request.param("access_token")));
        if (user == null) {
            return error(40001, "invalid credential, access_token is invalid");
        }
        if (!user[0].equals(request.param("openid"))) {
            return error(40003, "invalid openid");
        }
        return StandInServer.Response.json(new JSONObject().put("openid", user[0])
                .put("nickname", "微信用户" + user[0].substring(1, 5)).put("sex", (user[0].charAt(1) % 2) + 1)
                .put("province", "").put("city", "").put("country", "")
                .put("headimgurl", "https://" + HOST + "/headimg/" + user[0]).put("privilege", new org.json.JSONArray())
                .put("unionid", user[1]).toString());
    }

    private static StandInServer.Response error(int code, String message) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("errcode", code).put("errmsg", message).toString());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String hash(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
