/*
 * d writes at debug level and the other three at info level. String.valueOf turns a null message
 * into the text "null" before it reaches Log.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.util.Log;

// 日志 (d/info/print/log 同一出口)
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
