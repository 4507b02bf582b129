// Stand-in for the cmgame servers that GameDataRequester calls: the game host (cmgame.example: game
// info and classify tabs of an app, a plain page for each game, a uid and token per device), the
// config host (config.example: ad config and quit recommendations per id, "default" included) and
// the reward host (reward.example: play-time and game-data reports). Answers come from
// stubs/cmgame-data.json (read at start), from what a run or test put in and from the reports
// received.
package com.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CmGameEndpoints {
    /** app id -> its games, each {game id, name, tab}. */
    private static final Map<String, List<String[]>> GAMES = new ConcurrentHashMap<>();
    /** "id/file name" -> content of the config host. */
    private static final Map<String, String> FILES = new ConcurrentHashMap<>();
    /** "uid/game id" -> total seconds played, and -> last game data. */
    private static final Map<String, Integer> PLAY_TIME = new ConcurrentHashMap<>();
    private static final Map<String, String> GAME_DATA = new ConcurrentHashMap<>();
    /** device id -> {uid, token} issued to it. */
    private static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<>();

    private CmGameEndpoints() {
    }

    public static void register() throws Exception {
        load(new File(System.getProperty("standin.dir", "stubs"), "cmgame-data.json"));
        StandInServer.route("cmgame.example", "/xyx_sdk/user/login", CmGameEndpoints::login);
        StandInServer.route("cmgame.example", "/game/", CmGameEndpoints::gamePage);
        StandInServer.route("cmgame.example", "/xyx_sdk/config/get_game_info", CmGameEndpoints::gameInfo);
        StandInServer.route("cmgame.example", "/xyx_sdk/config/get_style3_tabs", CmGameEndpoints::tabs);
        StandInServer.route("config.example", "/gamesdk/", CmGameEndpoints::configFile);
        StandInServer.route("reward.example", "/xyxjili/gametime_report", CmGameEndpoints::playTime);
        StandInServer.route("reward.example", "/xyxjili/gamedata/report", CmGameEndpoints::gameData);
    }

    /** Each app's games ({gameId, name, tab}) and its config files, as the data file names them. */
    private static void load(File file) throws Exception {
        JsonObject apps = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (Map.Entry<String, JsonElement> app : apps.entrySet()) {
            List<String[]> games = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : app.getValue().getAsJsonObject().entrySet()) {
                if (!entry.getKey().equals("games")) {
                    putConfig(app.getKey(), entry.getKey(), entry.getValue().toString());
                    continue;
                }
                for (JsonElement game : entry.getValue().getAsJsonArray()) {
                    JsonObject item = game.getAsJsonObject();
                    games.add(new String[]{item.get("gameId").getAsString(), item.get("name").getAsString(),
                            item.get("tab").getAsString()});
                }
            }
            GAMES.put(app.getKey(), games);
        }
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
        ACCOUNTS.clear();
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
            item.addProperty("gameUrl", "https://" + request.host + "/game/" + game[0] + "/");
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

    /** The same uid for a device each time (a device with no id is one device), with its token. */
    private static StandInServer.Response login(StandInServer.Request request) {
        if (!GAMES.containsKey(String.valueOf(request.param("app_id")))) {
            return ret(1, "unknown app_id", null);
        }
        String[] account = ACCOUNTS.computeIfAbsent(String.valueOf(request.param("device_id")),
                k -> new String[]{String.valueOf(1000 + ACCOUNTS.size()), UUID.randomUUID().toString()});
        JsonObject data = new JsonObject();
        data.addProperty("uid", Long.parseLong(account[0]));
        data.addProperty("token", account[1]);
        return ret(0, "ok", data);
    }

    /** A plain page for the game in /game/{game id}/: its name, and a button that saves its level. */
    private static StandInServer.Response gamePage(StandInServer.Request request) {
        String id = request.path.split("/")[2];
        for (List<String[]> games : GAMES.values()) {
            for (String[] game : games) {
                if (game[0].equals(id)) {
                    return new StandInServer.Response(200, "text/html; charset=utf-8", "<html><head><title>" + game[1]
                            + "</title></head><body><h1>" + game[1] + "</h1><button onclick=\"CmGameSdk.setGameData("
                            + "JSON.stringify({level: ++this.value}))\" value=\"0\">下一关</button></body></html>");
                }
            }
        }
        return new StandInServer.Response(404, "text/plain", "no such game");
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
