// Stand-in for the Leto game centre's server (leto.example): login codes, user info, sessions,
// the user's property, coins and the statistic logs. Every call sends its JSON in "data"; each
// answer is computed from it and from what this class holds.
package com.standin.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class LetoEndpoints {
    private static final String HOST = "leto.example";
    // 每日金币上限
    public static final int DAILY_COIN_LIMIT = 10000;

    // login code -> "mobile|app_id"
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    // session key -> login code
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> COINS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> COINS_TODAY = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    /** The task logs and benefit logs received, in order. */
    public static final List<JSONObject> STATISTIC_LOGS = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> BENEFIT_LOGS = new CopyOnWriteArrayList<>();

    private LetoEndpoints() {
    }

    public static void register() {
        route("user/code", new Answer() {
            public String answer(JSONObject data) throws JSONException {
                String mobile = data.optString("mobile");
                String appId = data.optString("app_id");
                if (mobile.isEmpty() || appId.isEmpty()) {
                    return fail(400, "mobile and app_id required");
                }
                String code = "code" + SEQ.incrementAndGet() + Integer.toHexString((mobile + appId).hashCode());
                CODES.put(code, mobile + "|" + appId);
                return ok(new JSONObject().put("code", code));
            }
        });
        route("user/info", new Answer() {
            public String answer(JSONObject data) throws JSONException {
                String owner = CODES.get(data.optString("code"));
                String mobile = data.optString("mgc_mobile");
                if (owner == null || !owner.startsWith(mobile + "|")) {
                    return fail(401, "invalid code");
                }
                return ok(new JSONObject().put("mobile", mobile).put("nickName", "玩家" + Math.abs(mobile.hashCode() % 10000))
                        .put("openId", openId(owner)));
            }
        });
        route("user/code2session", new Answer() {
            public String answer(JSONObject data) throws JSONException {
                String code = data.optString("js_code");
                String owner = CODES.get(code);
                if (owner == null || !owner.endsWith("|" + data.optString("appid"))) {
                    return fail(401, "invalid code");
                }
                String key = "sk" + SEQ.incrementAndGet() + Integer.toHexString(code.hashCode());
                SESSIONS.put(key, code);
                return ok(new JSONObject().put("session_key", key).put("openid", openId(owner)));
            }
        });
        route("user/checksession", new Answer() {
            public String answer(JSONObject data) throws JSONException {
                boolean valid = SESSIONS.containsKey(data.optString("user_token"));
                return new JSONObject().put("code", 200).put("status", valid ? 1 : 0).toString();
            }
        });
        route("user/property", new Answer() {
            public String answer(JSONObject data) throws JSONException {
                String mobile = data.optString("mobile");
                if (mobile.isEmpty()) {
                    return fail(400, "mobile required");
                }
                // 1: a user who has logged in to a game, 0: not yet
                int property = 0;
                for (String owner : CODES.values()) {
                    if (owner.startsWith(mobile + "|")) {
                        property = 1;
                    }
                }
                return ok(new JSONObject().put("tt_property", property));
            }
        });
        route("statistic/log", new Answer() {
            public String answer(JSONObject data) throws JSONException {
                if (data.optString("mobile").isEmpty() || data.optInt("login_type") <= 0) {
                    return fail(400, "mobile and login_type required");
                }
                STATISTIC_LOGS.add(data);
                return new JSONObject().put("code", 200).toString();
            }
        });
        route("statistic/benefit", new Answer() {
            public String answer(JSONObject data) throws JSONException {
                BENEFIT_LOGS.add(data);
                return new JSONObject().put("code", 200).toString();
            }
        });
        route("coin/user", new Answer() {
            public String answer(JSONObject data) throws JSONException {
                return ok(new JSONObject().put("coins", coins(COINS, data.optString("mobile"))));
            }
        });
        route("coin/add", new Answer() {
            public String answer(JSONObject data) throws JSONException {
                return addCoin(data);
            }
        });
        route("coin/credit", new Answer() {
            public String answer(JSONObject data) throws JSONException {
                if (data.optString("credit").isEmpty()) {
                    return fail(400, "credit required");
                }
                return addCoin(data);
            }
        });
    }

    private static synchronized String addCoin(JSONObject data) throws JSONException {
        String mobile = data.optString("mobile");
        int coin = data.optInt("coin");
        if (mobile.isEmpty() || coin <= 0) {
            return fail(400, "mobile and coin required");
        }
        int today = coins(COINS_TODAY, mobile);
        if (today + coin > DAILY_COIN_LIMIT) {
            return fail(4001, "今日金币已达上限");
        }
        COINS_TODAY.put(mobile, today + coin);
        COINS.put(mobile, coins(COINS, mobile) + coin);
        return ok(new JSONObject().put("add_coins", coin).put("coins", COINS.get(mobile)));
    }

    private static int coins(Map<String, Integer> map, String mobile) {
        Integer n = map.get(mobile);
        return n == null ? 0 : n;
    }

    private static String openId(String owner) {
        return "o" + Integer.toHexString(owner.hashCode());
    }

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 200).put("data", data).toString();
    }

    private static String fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    private interface Answer {
        String answer(JSONObject data) throws JSONException;
    }

    private static void route(String path, final Answer answer) {
        StandInServer.route(HOST, "/api/" + path, new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                JSONObject data;
                try {
                    data = new JSONObject(request.param("data"));
                } catch (Exception e) {
                    return StandInServer.Response.json(fail(400, "data is not JSON"));
                }
                return StandInServer.Response.json(answer.answer(data));
            }
        });
    }
}
