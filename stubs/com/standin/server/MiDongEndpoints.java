// Stand-in for the MiDong task platform (ad.adplatform.example, testad.adplatform.example): SDK
// init (token, account and task settings per user), the task wall page, sgtask usertask, monitor,
// submitbatchtask and orderok, event and error reports, and the balance transfer. It keeps users,
// orders, reports and balances; an ok'd order credits its coins to the user's balance.
package com.standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MiDongEndpoints {
    public static final String[] HOSTS = {"ad.adplatform.example", "testad.adplatform.example"};
    public static final int DURATION = 10;
    public static final int DURATION_H5 = 15;

    public static final class User {
        public String token;
        public int accountId;
        public double balance;
    }

    public static final class Order {
        public String orderId;
        public String uniqueKey;
        public String cuid;
        public int taskType;
        public int coins;
        public boolean submitted;
        public boolean ok;
        public final List<String> monitors = new ArrayList<>();
    }

    public static final Map<String, User> users = new HashMap<>();
    public static final Map<String, Order> orders = new LinkedHashMap<>();
    public static final List<Map<String, String>> events = new ArrayList<>();
    public static final List<Map<String, String>> errors = new ArrayList<>();

    private MiDongEndpoints() {
    }

    public static void register() {
        for (String host : HOSTS) {
            StandInServer.route(host, "/api/sdk/init", MiDongEndpoints::init);
            StandInServer.route(host, "/h5/", MiDongEndpoints::page);
            StandInServer.route(host, "/apk/", MiDongEndpoints::apk);
            StandInServer.route(host, "/api/sgtask/usertask", MiDongEndpoints::userTask);
            StandInServer.route(host, "/api/sgtask/monitor", MiDongEndpoints::monitor);
            StandInServer.route(host, "/api/sgtask/submitbatchtask", MiDongEndpoints::submit);
            StandInServer.route(host, "/api/sgtask/orderok", MiDongEndpoints::orderOk);
            StandInServer.route(host, "/api/report/event", r -> record(events, r));
            StandInServer.route(host, "/api/report/error", r -> record(errors, r));
            StandInServer.route(host, "/api/balance/transfer", MiDongEndpoints::transfer);
        }
    }

    private static StandInServer.Response json(Object o) {
        return StandInServer.Response.json(new Gson().toJson(o));
    }

    private static StandInServer.Response refuse(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return new StandInServer.Response(400, "application/json; charset=utf-8", new Gson().toJson(m));
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        return m;
    }

    private static String key(String cid, String cuid) {
        return cid + "/" + cuid;
    }

    /** The fields of the "sign" parameter: Base64 of "k1=v1&k2=v2..." whose values may hold '&' (raw JSON). */
    static Map<String, String> signed(StandInServer.Request r, String... keys) {
        String sign = r.param("sign");
        String text = sign == null ? "" : new String(Base64.getDecoder().decode(sign), StandardCharsets.UTF_8);
        Map<String, String> out = new HashMap<>();
        List<int[]> marks = new ArrayList<>();
        int from = 0;
        for (int i = 0; i < keys.length; i++) {
            int at = text.startsWith(keys[i] + "=", from) && from == 0 ? 0 : text.indexOf("&" + keys[i] + "=", from);
            if (at < 0) {
                continue;
            }
            int start = at + (at == 0 && from == 0 ? 0 : 1) + keys[i].length() + 1;
            marks.add(new int[]{i, at, start});
            from = start;
        }
        for (int m = 0; m < marks.size(); m++) {
            int end = m + 1 < marks.size() ? marks.get(m + 1)[1] : text.length();
            out.put(keys[marks.get(m)[0]], text.substring(marks.get(m)[2], end));
        }
        return out;
    }

    private static synchronized StandInServer.Response init(StandInServer.Request r) {
        String cid = r.param("cid");
        String cuid = r.param("cuid");
        if (cid == null || cid.isEmpty() || cuid == null || cuid.isEmpty() || r.param("key") == null || r.param("key").isEmpty()) {
            return refuse(1, "app id, cuid and key required");
        }
        User user = users.get(key(cid, cuid));
        if (user == null) {
            user = new User();
            user.accountId = users.size() + 1;
            user.token = Integer.toHexString((cid + cuid + user.accountId).hashCode());
            users.put(key(cid, cuid), user);
        }
        String base = "https://" + r.host + "/h5/";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", user.token);
        data.put("account_id", user.accountId);
        data.put("taskh5_url", base + "task/#/?cid=" + cid);
        data.put("cpah5_url", base + "video/#/?cid=" + cid);
        data.put("submit_pos", "onAdAppActive");
        data.put("duration", DURATION);
        data.put("submit_pos_h5", "onAdDisplay");
        data.put("duration_h5", DURATION_H5);
        Map<String, Object> m = ok();
        m.put("data", data);
        return json(m);
    }

    // The pages: /h5/task/ is the wall (its settings ride in the #/ fragment and reach the SDK through
    // the task_protocol interface); /h5/video/ plays the ad of the task in ?params= with its links.
    private static StandInServer.Response page(StandInServer.Request r) {
        String script;
        if (r.path.startsWith("/h5/task/")) {
            // a video (104) task's link names the video page and the user's token, from which the SDK
            // builds the video page's address
            script = "var video='&url=" + URLEncoder.encode("https://" + r.host + "/h5/video/", StandardCharsets.UTF_8)
                    + "&utoken='+new URLSearchParams(location.hash.split('?')[1]).get('token');"
                    + "function receiveSGTask(r){var h='';(r.data||[]).forEach(function(a){h+='<li><a href=\"mdtec://SGTaskReportOnClick?mUniqueKey='"
                    + "+a.mUniqueKey+(a.task_type==104?video:'')+'\">'+a.mMainTitle+'</a></li>';});document.getElementById('t').innerHTML=h||'<li>暂无任务</li>';}"
                    + "function submitTaskSuccess(a){task_protocol.actionFromJs();}function receiveTransferResult(r){}"
                    + "function refreshPage(){}function receiveCPASuc(a){}"
                    + "task_protocol.homePageUrls(location.href);task_protocol.actionFromJs();";
        } else if (r.path.startsWith("/h5/video/")) {
            script = "var a=JSON.parse(new URLSearchParams(location.search).get('params')||'{}');"
                    + "document.getElementById('t').innerHTML='<li><video id=\"v\" autoplay src=\"'+a.mVideoUrl+'\"></video></li>'"
                    + "+'<li><a href=\"mdtec://SGTaskReportOnClick?mUniqueKey='+a.mUniqueKey+'\">'+a.mBtnText+'</a></li>'"
                    + "+'<li><a href=\"mdtec://finishVideoPage\">关闭</a></li>';"
                    + "function videoPause(){document.getElementById('v').pause();}function videoStart(){document.getElementById('v').play();}";
        } else {
            return new StandInServer.Response(404, "text/plain", "no such page");
        }
        return new StandInServer.Response(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>任务</title></head><body><ul id=\"t\"></ul><script>" + script + "</script></body></html>");
    }

    private static StandInServer.Response apk(StandInServer.Request r) {
        return new StandInServer.Response(200, "application/vnd.android.package-archive", "apk " + r.path);
    }

    private static synchronized StandInServer.Response userTask(StandInServer.Request r) {
        Map<String, String> p = signed(r, "cid", "imei", "cuid", "tasks");
        if (p.get("tasks") == null) {
            return refuse(1, "no tasks");
        }
        JsonArray data = new JsonArray();
        for (JsonElement t : new JsonParser().parse(p.get("tasks")).getAsJsonArray()) {
            JsonObject task = t.getAsJsonObject();
            if (!task.has("adEntitys") || !task.has("coinTasks")) {
                continue;
            }
            JsonArray ads = task.getAsJsonArray("adEntitys");
            JsonArray coins = task.getAsJsonArray("coinTasks");
            for (int i = 0; i < Math.min(ads.size(), coins.size()); i++) {
                JsonObject ad = ads.get(i).getAsJsonObject();
                JsonObject coin = coins.get(i).getAsJsonObject();
                Order order = orders.get(coin.get("order_id").getAsString());
                if (order == null) {
                    order = new Order();
                    order.orderId = coin.get("order_id").getAsString();
                    orders.put(order.orderId, order);
                }
                order.uniqueKey = ad.get("mUniqueKey").getAsString();
                order.cuid = p.get("cuid");
                order.taskType = task.get("task_type").getAsInt();
                order.coins = coin.has("coin_num") ? coin.get("coin_num").getAsInt() : 0;
                JsonObject bean = ad.deepCopy();
                bean.remove("mAdStyle");
                bean.remove("mAdType");
                bean.addProperty("order_id", order.orderId);
                bean.addProperty("task_type", order.taskType);
                bean.addProperty("submit_status", order.submitted ? 1 : 0);
                bean.addProperty("order_status", order.ok ? 1 : 0);
                bean.addProperty("duration", order.taskType == 103 ? DURATION : DURATION_H5);
                bean.addProperty("io", 0);
                bean.addProperty("io_report_delay", 1000);
                bean.add("activityList", new JsonArray());
                data.add(bean);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.add("data", data);
        return StandInServer.Response.json(out.toString());
    }

    private static synchronized StandInServer.Response monitor(StandInServer.Request r) {
        Map<String, String> p = signed(r, "cid", "imei", "cuid", "reportType", "AdEntity", "taskType",
                "AdAppReportResult", "order_id", "video", "fromClose", "toNewPage", "io", "io_report_delay");
        Order order = orders.get(p.get("order_id"));
        if (order == null) {
            return refuse(2, "no such order");
        }
        order.monitors.add(p.get("reportType"));
        Map<String, Object> m = ok();
        m.put("reports", order.monitors.size());
        return json(m);
    }

    private static synchronized StandInServer.Response submit(StandInServer.Request r) {
        Map<String, String> p = signed(r, "cid", "imei", "cuid", "taskType", "coinRequestInfo", "submitTasks",
                "submitResultItems", "displayTime", "mUniqueKey");
        List<String> done = new ArrayList<>();
        if (p.get("submitResultItems") != null) {
            for (JsonElement e : new JsonParser().parse(p.get("submitResultItems")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                Order order = orders.get(item.get("order_id").getAsString());
                if (order != null && item.get("errorCode").getAsInt() == 0) {
                    order.submitted = true;
                    done.add(order.orderId);
                }
            }
        }
        if (done.isEmpty()) {
            return refuse(3, "nothing submitted");
        }
        Map<String, Object> m = ok();
        m.put("submitted", done);
        return json(m);
    }

    private static synchronized StandInServer.Response orderOk(StandInServer.Request r) {
        Map<String, String> p = signed(r, "cid", "imei", "cuid", "accountId", "order_id", "mUniqueKey", "openTime");
        Order order = orders.get(p.get("order_id"));
        User user = users.get(key(p.get("cid"), p.get("cuid")));
        if (order == null || user == null || !order.submitted) {
            return refuse(4, "order not submitted");
        }
        if (!order.ok) {
            order.ok = true;
            user.balance += order.coins;
        }
        Map<String, Object> m = ok();
        m.put("order_id", order.orderId);
        m.put("balance", user.balance);
        return json(m);
    }

    private static synchronized StandInServer.Response record(List<Map<String, String>> list, StandInServer.Request r) {
        Map<String, String> p = StandInServer.parseForm(r.body);
        list.add(p);
        Map<String, Object> m = ok();
        m.put("count", list.size());
        return json(m);
    }

    private static synchronized StandInServer.Response transfer(StandInServer.Request r) {
        User user = users.get(key(r.param("cid"), r.param("cuid")));
        double points;
        try {
            points = Double.parseDouble(r.param("points"));
        } catch (Exception e) {
            return refuse(5, "bad points");
        }
        if (user == null || !user.token.equals(r.param("utoken"))) {
            return refuse(6, "bad token");
        }
        if (points <= 0 || points > user.balance) {
            return refuse(7, "余额不足");
        }
        user.balance -= points;
        Map<String, Object> m = ok();
        m.put("points", points);
        m.put("balance", user.balance);
        return json(m);
    }
}
