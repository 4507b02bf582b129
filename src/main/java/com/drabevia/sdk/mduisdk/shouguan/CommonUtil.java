/*
 * Hashes text as UTF-8 with MD5 and returns 32 lowercase hex characters, each byte masked and
 * zero-padded (0x0a gives 0a). If hashing fails, it returns the decimal hashCode. Text must not be
 * null.
 */
package com.drabevia.sdk.mduisdk.shouguan;

import java.security.MessageDigest;

public class CommonUtil {
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
