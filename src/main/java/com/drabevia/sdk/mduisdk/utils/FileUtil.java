/*
 * Deletes a file and returns true only when it existed and the removal succeeded; null gives
 * false.
 */
package com.drabevia.sdk.mduisdk.utils;

import java.io.File;

public class FileUtil {
    public static boolean delete(File file) {
        return file != null && file.exists() && file.delete();
    }
}
