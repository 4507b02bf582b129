/*
 * Sends a balance transfer request for the current cid and cuid to the platform host through
 * HttpUtil.request.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.content.Context;

import com.drabevia.sdk.mduisdk.AdKeys;
import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.ResponseCallback;

import java.net.URLEncoder;

// 余额转移：把任务余额转到宿主应用
public class BalanceHelper {
    public static final String TRANSFER_PATH = "/api/balance/transfer";
    private final Context context;

    public BalanceHelper(Context context) {
        this.context = context;
    }

    public void transfer(String utoken, double points, ResponseCallback callback) {
        AdManager adManager = AdManager.getInstance(context);
        // Only utoken is URL-encoded, with null becoming empty. points uses Double's text form, so
        // 10 is sent as 10.0. The callback runs on HttpUtil's worker thread.
        String pars = "cid=" + adManager.getValue(AdKeys.CID)
                + "&cuid=" + adManager.getValue(AdKeys.CUID)
                + "&utoken=" + URLEncoder.encode(utoken == null ? "" : utoken)
                + "&points=" + points;
        HttpUtil.request(HttpUtil.host() + TRANSFER_PATH, pars, callback);
    }
}
