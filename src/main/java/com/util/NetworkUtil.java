/*
 * Runs a one-shot HTTP GET on a new thread and delivers the body to a Handler as a message.
 */
package com.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    /**
     * GETs url on a worker thread and hands the body to handler as message "what" with the body
     * under "result". The body is kept as ISO-8859-1 text, byte for byte, because the reader of
     * the user info turns it back into UTF-8 itself. Nothing is sent when the request fails.
     */
    public static void sendWxAPI(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Both connecting and reading give up after ten seconds and land in the catch.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    // read returns -1 at end of stream, which ends the loop, and each pass copies
                    // only the n bytes actually read.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    // Message.obtain sets the handler as target, so handleMessage runs on the
                    // handler's own looper, not on this worker thread.
                    Message msg = Message.obtain(handler, what);
                    Bundle data = new Bundle();
                    // ISO-8859-1 maps each byte to exactly one char, so the string can be turned
                    // back into the original bytes.
                    data.putString("result", out.toString("ISO-8859-1"));
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("Unity", "sendWxAPI " + url + " " + e);
                }
            }
        }).start();
    }
}
