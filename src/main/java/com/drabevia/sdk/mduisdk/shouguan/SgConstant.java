/*
 * Holds the four task endpoint addresses as non-final static fields, so they can be reassigned at
 * run time and every later reader sees the new value.
 */
package com.drabevia.sdk.mduisdk.shouguan;

// 手管任务接口地址，由 ShougunaUtil 按正式/测试环境设置
public class SgConstant {
    public static String USER_TASK_URL = "https://ad.adplatform.example/api/sgtask/usertask";
    public static String MONITOR_URL = "https://ad.adplatform.example/api/sgtask/monitor";
    public static String SUBMIT_TASK_URL = "https://ad.adplatform.example/api/sgtask/submitbatchtask";
    public static String ORDER_OK_URL = "https://ad.adplatform.example/api/sgtask/orderok";
}
