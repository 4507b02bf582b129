/*
 * Holds two process-wide static slots: the task currently in progress and the app whose use is
 * being timed. The task starts as null. The app info starts as a default-constructed AppInfoBean,
 * so getAppInfo returns non-null until a caller stores null.
 */
package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.shouguan.bean.ShouGuanAdBean;

// 当前进行中的手管任务和 cpa 应用
public class ShouGuanTaskHelper {
    private static ShouGuanAdBean currentTask;
    private static AppInfoBean appInfo = new AppInfoBean();

    public static ShouGuanAdBean getCurrentTask() {
        return currentTask;
    }

    public static void setCurrentTask(ShouGuanAdBean task) {
        currentTask = task;
    }

    public static AppInfoBean getAppInfo() {
        return appInfo;
    }

    public static void setAppInfo(AppInfoBean info) {
        appInfo = info;
    }
}
