/*
 * Builds each endpoint URL by appending a fixed path to one base address.
 */
package com.pelnefen.game.base.http;

/**
 * Leto 服务器接口地址.
 */
public class SdkApi {
    /**
     * Ends with "/" because each path is joined by plain concatenation; for example, getCode gives
     * BASE_URL + "user/code".
     */
    private static final String BASE_URL = "https://leto.example/api/";

    /**
     * Every call builds a new string; nothing is cached.
     */
    public static String getCode() {
        return BASE_URL + "user/code";
    }

    public static String getUserInfo() {
        return BASE_URL + "user/info";
    }

    public static String code2Session() {
        return BASE_URL + "user/code2session";
    }

    public static String checkSession() {
        return BASE_URL + "user/checksession";
    }

    public static String getUserProperty() {
        return BASE_URL + "user/property";
    }

    public static String sendStatisticLog() {
        return BASE_URL + "statistic/log";
    }

    public static String benefitLog() {
        return BASE_URL + "statistic/benefit";
    }

    public static String getUserCoin() {
        return BASE_URL + "coin/user";
    }

    public static String addCoin() {
        return BASE_URL + "coin/add";
    }

    public static String addCoinByCredit() {
        return BASE_URL + "coin/credit";
    }
}
