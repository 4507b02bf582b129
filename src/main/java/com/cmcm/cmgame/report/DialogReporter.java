/*
 * Sends one quit-dialog event as a single cmgame_quit_dialog record through ReportBuilder.
 */
package com.cmcm.cmgame.report;

/**
 * 退出弹窗上报：action 1 展示、2 点推荐游戏、3 退出、4 取消；scene 1 列表、2 宫格
 */
public class DialogReporter extends ReportBuilder {
    public void report(byte action, byte scene, String info) {
        send("cmgame_quit_dialog", action, scene, info);
    }
}
