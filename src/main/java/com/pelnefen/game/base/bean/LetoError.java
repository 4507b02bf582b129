package com.pelnefen.game.base.bean;

/**
 * 服务器错误码.
 */
public class LetoError {
    // 今日金币已达上限
    public static final String MGC_COIN_LIMIT = "4001";
}
