/*
 * Writes text as UTF-8 to a file in the app's private files directory and reads it back whole.
 * Errors are printed, and the caller gets no file change or an empty string.
 */
package com.pelnefen.game.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Small JSON caches in the app's files dir, one file a name.
 */
public class GameUtil {

    public static void saveJson(Context context, String json, String name) {
        // Replaces any existing file of the same name.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Write errors are only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    /** The saved text, or "" if there is none. */
    public static String loadStringFromFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            // Reads in a single call; a -1 result is clamped to 0, so the text is empty instead of
            // the call throwing.
            int n = in.read(bytes);
            return new String(bytes, 0, Math.max(n, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
