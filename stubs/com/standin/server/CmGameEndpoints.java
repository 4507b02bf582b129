// Stand-in for the cmgame servers that GameDataRequester calls: the game host (cmgame.example: game
// info and classify tabs of an app), the config host (config.example: ad config and quit
// recommendations per id, "default" included) and the reward host (reward.example: play-time and
// game-data reports). Answers come from what a run or test put in and from the reports received.
package com.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CmGameEndpoints {
    /** app id -> its games, each {game id, name, tab}. */
    private static final Map<String, List<String[]>> GAMES = new ConcurrentHashMap<>();
    /** "id/file name" -> content of the config host. */
    private static final Map<String, String> FILES = new ConcurrentHashMap<>();
    /** "uid/game id" -> total seconds played, and -> last game data. */
    private static final Map<String, Integer> PLAY_TIME = new ConcurrentHashMap<>();
    private static final Map<String, String> GAME_DATA = new ConcurrentHashMap<>();

    private CmGameEndpoints() {
    }

    public static void register() {
        StandInServer.route("cmgame.example", "/xyx_sdk/config/get_game_info", CmGameEndpoints::gameInfo);
        StandInServer.route("cmgame.example", "/xyx_sdk/config/get_style3_tabs", CmGameEndpoints::tabs);
        StandInServer.route("config.example", "/gamesdk/", CmGameEndpoints::configFile);
        StandInServer.route("reward.example", "/xyxjili/gametime_report", CmGameEndpoints::playTime);
        StandInServer.route("reward.example", "/xyxjili/gamedata/report", CmGameEndpoints::gameData);
    }

    public static void addGame(String appId, String gameId, String name, String tab) {
        GAMES.computeIfAbsent(appId, k -> new ArrayList<>()).add(new String[]{gameId, name, tab});
    }

    /** Content served at https://config.example/gamesdk/{id}/{file}; null removes it. */
    public static void putConfig(String id, String file, String content) {
        if (content == null) {
            FILES.remove(id + "/" + file);
        } else {
            FILES.put(id + "/" + file, content);
        }
    }

    public static Integer playTime(String uid, String gameId) {
        return PLAY_TIME.get(uid + "/" + gameId);
    }

    public static String gameData(String uid, String gameId) {
        return GAME_DATA.get(uid + "/" + gameId);
    }

    public static void clear() {
        GAMES.clear();
        FILES.clear();
        PLAY_TIME.clear();
        GAME_DATA.clear();
    }

    private static StandInServer.Response ret(int code, String msg, JsonObject data) {
        JsonObject ret = new JsonObject();
        ret.addProperty("code", code);
        ret.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("ret", ret);
        if (data != null) {
            answer.add("data", data);
        }
        return StandInServer.Response.json(answer.toString());
    }

    private static StandInServer.Response gameInfo(StandInServer.Request request) {
        List<String[]> games = GAMES.get(String.valueOf(request.param("app_id")));
        if (games == null) {
            return ret(1, "unknown app_id", null);
        }
        JsonArray list = new JsonArray();
        for (String[] game : games) {
            JsonObject item = new JsonObject();
            item.addProperty("gameId", game[0]);
            item.addProperty("name", game[1]);
            item.addProperty("iconUrl", "https://cmgame.example/icon/" + game[0] + ".png");
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("gameList", list);
        return ret(0, "ok", data);
    }

    private static StandInServer.Response tabs(StandInServer.Request request) {
        List<String[]> games = GAMES.get(String.valueOf(request.param("app_id")));
        if (games == null) {
            return ret(1, "unknown app_id", null);
        }
        Map<String, JsonArray> byTab = new LinkedHashMap<>();
        for (String[] game : games) {
            byTab.computeIfAbsent(game[2], k -> new JsonArray()).add(game[0]);
        }
        JsonArray tabs = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : byTab.entrySet()) {
            JsonObject tab = new JsonObject();
            tab.addProperty("id", String.valueOf(tabs.size() + 1));
            tab.addProperty("name", entry.getKey());
            tab.add("gameIdList", entry.getValue());
            tabs.add(tab);
        }
        JsonObject data = new JsonObject();
        data.add("tabs", tabs);
        return ret(0, "ok", data);
    }

    private static StandInServer.Response configFile(StandInServer.Request request) {
        String content = FILES.get(request.path.substring("/gamesdk/".length()));
        return content == null ? new StandInServer.Response(404, "text/plain", "not found")
                : StandInServer.Response.json(content);
    }

    /** The report's common part, or null when it lacks the app id. */
    private static JsonObject common(JsonObject body) {
        JsonObject common = body.has("common") ? body.getAsJsonObject("common") : null;
        return common == null || !common.has("app_id") ? null : common;
    }

    private static StandInServer.Response playTime(StandInServer.Request request) {
        JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
        JsonObject common = common(body);
        if (common == null || !body.has("gameid") || !body.has("gametime")) {
            return new StandInServer.Response(400, "text/plain", "common.app_id, gameid and gametime needed");
        }
        String key = common.get("uid").getAsString() + "/" + body.get("gameid").getAsString();
        int total = PLAY_TIME.merge(key, body.get("gametime").getAsInt(), Integer::sum);
        JsonObject data = new JsonObject();
        data.addProperty("total", total);
        return ret(0, "ok", data);
    }

    private static StandInServer.Response gameData(StandInServer.Request request) {
        JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
        JsonObject common = common(body);
        if (common == null || !body.has("game_id") || !body.has("game_data")) {
            return new StandInServer.Response(400, "text/plain", "common.app_id, game_id and game_data needed");
        }
        if (!common.has("token") || common.get("token").getAsString().isEmpty()) {
            return new StandInServer.Response(401, "text/plain", "not logged in");
        }
        GAME_DATA.put(common.get("uid").getAsString() + "/" + body.get("game_id").getAsString(),
                body.get("game_data").toString());
        return ret(0, "ok", null);
    }
}
