/*
 * Builds parameter maps for cpl events and passes them to HttpUtil.reportEvent. That call sends
 * them on a background thread with a null callback, so results and failures are never seen here.
 */
package com.drabevia.sdk.mduisdk.cpl;

import android.content.Context;

import com.drabevia.sdk.mduisdk.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

// cpl 下载、打开、卸载、安装事件上报
public class CplReporter {
    private final Context context;

    public CplReporter(Context context) {
        this.context = context;
    }

    public void report(String type, String packageName, String adId, String pageUrl) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("packageName", packageName);
        params.put("adid", adId);
        params.put("url", pageUrl);
        HttpUtil.reportEvent(params, context, null);
    }

    // event：1 安装，2 卸载
    public void reportPackageEvent(String adId, int event) {
        Map<String, Object> params = new HashMap<>();
        // Any event other than 1 is reported as an uninstall; for example, both 0 and 3 map to
        // cpluninstall.
        params.put("type", event == 1 ? "cplinstall" : "cpluninstall");
        params.put("adid", adId);
        HttpUtil.reportEvent(params, context, null);
    }
}
