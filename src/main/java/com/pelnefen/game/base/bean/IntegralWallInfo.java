package com.pelnefen.game.base.bean;

/**
 * 积分墙任务信息, sent inside IntegralTaskLog.
 */
public class IntegralWallInfo {
}
