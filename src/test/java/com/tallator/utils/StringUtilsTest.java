/*
 * Checks that bytesToHuman turns negatives into 0 B, keeps values below 1024 in whole bytes and
 * divides by 1024 per unit, so 1536 gives 1.5 KB.
 */
package com.tallator.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void bytesToHumanUsesBinaryUnits() {
        assertEquals("0 B", StringUtils.bytesToHuman(-5));
        assertEquals("1023 B", StringUtils.bytesToHuman(1023));
        assertEquals("1.5 KB", StringUtils.bytesToHuman(1536));
        assertEquals("1 MB", StringUtils.bytesToHuman(1048576));
        assertEquals("2 TB", StringUtils.bytesToHuman(2L << 40));
    }
}
