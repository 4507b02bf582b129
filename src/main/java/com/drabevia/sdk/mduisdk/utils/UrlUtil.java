/*
 * Helper that cuts a substring out from between two markers.
 */
package com.drabevia.sdk.mduisdk.utils;

public class UrlUtil {
    // open 与 close 之间的子串，任一找不到时为 null
    public static String substringBetween(String str, String open, String close) {
        if (str == null) {
            return null;
        }
        int start = str.indexOf(open);
        if (start < 0) {
            return null;
        }
        // close is searched for only after open, so "a[b]c" with "[" and "]" gives "b".
        int end = str.indexOf(close, start + open.length());
        return end < 0 ? null : str.substring(start + open.length(), end);
    }
}
