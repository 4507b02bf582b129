/*
 * Formats a byte count as a human-readable size with 1024-based units and at most two decimals.
 */
package com.tallator.utils;

import java.text.DecimalFormat;

public class StringUtils {

    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;


    public static String bytesToHuman(long size) {
        long[] dividers = new long[]{T, G, M, K, 1};
        String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        // Zero and negative sizes both print as "0 B".
        if (size < 1) {
            return "0 " + units[units.length - 1];
        }
        String result = null;
        // Dividers run from largest to smallest, so the first one not exceeding size picks the
        // unit. For example, 1536 skips T, G and M, matches K, and gives "1.5 KB".
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (size >= divider) {
                result = format(size, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(long value, long divider, String unit) {
        double result = divider > 1 ? (double) value / divider : value;
        return new DecimalFormat("#.##").format(result) + " " + unit;
    }
}
