/*
 * Turns each event into one log line of pipe-joined fields under a table name. Subclasses add
 * their own tables through send.
 */
package com.cmcm.cmgame.report;

import android.text.TextUtils;
import android.util.Log;

/**
 * 上报：每条记录一行，字段以 | 分隔，写到日志
 */
public class ReportBuilder {

    /**
     * 广告事件：action 1 展示、2 点击、21 加载失败
     */
    public void report(String gameId, String codeId, String adType, byte action, String adName, String scene,
            String adStyle, String source) {
        send("cmgame_ad", gameId, codeId, adType, action, adName, scene, adStyle, source);
    }

    protected void send(String table, Object... fields) {
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // A null field becomes an empty string so it still keeps its slot, e.g. (1, null, 2)
            // gives 1||2.
            values[i] = fields[i] == null ? "" : String.valueOf(fields[i]);
        }
        Log.i("gamesdk_report", table + ": " + TextUtils.join("|", values));
    }
}
