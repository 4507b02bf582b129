/*
 * Reads and writes UTF-8 text files and provides a cache directory inside the app's private files
 * dir. Every failure is logged and returned as false or null, never thrown.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 游戏数据的缓存文件，在应用的 files/cmgame_sdk 下
 */
public class CacheFileUtil {

    public static File getCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "cmgame_sdk" + File.separator + "cache");
        // Returns the directory if it already exists or can be created, and null if creation fails
        // or the context is null.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public static boolean writeString(String path, String content) {
        try (OutputStream out = new FileOutputStream(path)) {
            // The whole string is written in one call and replaces any earlier content. A missing
            // parent directory makes the open fail, which returns false.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.e("gamesdk_CacheFile", "write " + path + " error", e);
            return false;
        }
    }

    /**
     * 文件不存在或读失败时返回 null
     */
    public static String readString(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Bytes are gathered first and decoded only at the end, so a multi-byte character
            // split across 4096-byte chunks still decodes intact.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("gamesdk_CacheFile", "read " + path + " error", e);
            return null;
        }
    }
}
