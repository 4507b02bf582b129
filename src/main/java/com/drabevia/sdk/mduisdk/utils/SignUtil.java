/*
 * Turns a parameter string into UTF-8 bytes and then into Base64 text on a single line.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class SignUtil {
    // 平台接口的参数编码：整个参数串 Base64 后作为 sign 发送，平台解码后读取参数
    public static String sign(String params) {
        return Base64.encodeToString(params.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
