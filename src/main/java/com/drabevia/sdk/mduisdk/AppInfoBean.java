/*
 * Takes the open time at construction and compares the elapsed time with duration.
 */
package com.drabevia.sdk.mduisdk;

// 当前体验的 cpa 应用：打开后体验满 duration 秒即完成
public class AppInfoBean {
    private String type = "";
    private String packageName = "";
    private String adid = "";
    private int duration;
    private long openTime;

    public AppInfoBean() {
    }

    public AppInfoBean(String type, String packageName, String adid, int duration) {
        this.type = type;
        this.packageName = packageName;
        this.adid = adid;
        this.duration = duration;
        this.openTime = System.currentTimeMillis();
    }

    public String getType() {
        return type;
    }

    public boolean isFinished() {
        // The no-arg constructor leaves openTime at 0, so such a bean never finishes. With
        // duration 30, a bean finishes 30000 ms after opening.
        return openTime > 0 && System.currentTimeMillis() - openTime >= duration * 1000L;
    }
}
