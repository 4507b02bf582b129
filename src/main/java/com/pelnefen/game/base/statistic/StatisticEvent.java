/*
 * Adding or reordering constants changes the numbers the server receives.
 */
package com.pelnefen.game.base.statistic;

/**
 * 福利统计事件; the ordinal is what the server gets.
 */
public enum StatisticEvent {
    LETO_BENEFITS_ENTER_CLICK,
    LETO_BENEFITS_ABORT,
    LETO_BENEFITS_VIEW_VIDEO_DRAWCASH_COIN
}
