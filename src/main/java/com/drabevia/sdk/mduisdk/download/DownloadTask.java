/*
 * Downloads one URL to one file on its own thread, resuming a partial file through an HTTP Range
 * request. The running flag ties start, pause and the read loop together: start sets it, pause
 * clears it so the loop stops after the current chunk, and completion fires only if it is still
 * set. Callbacks are posted to the main thread and dropped after release.
 */
package com.drabevia.sdk.mduisdk.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.drabevia.sdk.mduisdk.utils.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// cpl 应用下载：可暂停，续传已下载部分；进度记在 download_file 中(url -> 百分比)
public class DownloadTask {
    public interface DownloadListener2 {
        void onDownloadFailed();

        void onDownloadProgress(int percent, String pkg);

        void onDownloadComplete(String filePath);
    }

    /**
     * Shared by every task. A URL is added on start and removed on every ending path (finish,
     * pause or error), so the list holds downloads whose thread is still working.
     */
    public static final List<String> downloadingUrls = new CopyOnWriteArrayList<>();
    private final String url;
    private final String path;
    private final String pkg;
    private final SharedPreferences sp;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile DownloadListener2 listener;
    private volatile boolean running;

    public DownloadTask(Context context, String url, String path, String pkg) {
        this.url = url;
        this.path = path;
        this.pkg = pkg;
        sp = context.getApplicationContext().getSharedPreferences("download_file", Context.MODE_PRIVATE);
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        downloadingUrls.add(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    public void pause() {
        running = false;
    }

    public void release() {
        listener = null;
    }

    private void download() {
        File file = new File(path);
        try {
            // Bytes already on disk set the resume offset; for example, a 400-byte partial file
            // requests bytes=400-.
            long done = file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new Exception("HTTP " + code);
            }
            // A 200 means the server sent the whole file instead of the range, so writing restarts
            // at offset 0.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            // The content length is the remaining length; for example, 400 done plus 600 returned
            // gives a total of 1000. With no resume offset, an unknown length of -1 makes the
            // total negative, and the percent then stays 0.
            long total = done + conn.getContentLength();
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            out.seek(done);
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            int n;
            int last = -1;
            while (running && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                // Continuing the example, after another 100 bytes done is 500, and the percent is
                // 500*100/1000 = 50.
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Saving and posting only when the whole percent changes limits this to about a
                // hundred updates per download.
                if (percent != last) {
                    last = percent;
                    sp.edit().putInt(url, percent).apply();
                    post(new Runnable() {
                        public void run() {
                            listener.onDownloadProgress(percent, pkg);
                        }
                    });
                }
            }
            in.close();
            out.close();
            conn.disconnect();
            downloadingUrls.remove(url);
            // If running is still set, the stream ended by itself. After a pause the flag is
            // false, so no completion is posted.
            if (running) {
                running = false;
                post(new Runnable() {
                    public void run() {
                        listener.onDownloadComplete(path);
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.d("DownloadTask", url + " " + e);
            running = false;
            downloadingUrls.remove(url);
            post(new Runnable() {
                public void run() {
                    listener.onDownloadFailed();
                }
            });
        }
    }

    private void post(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Runnables queued before release run later on the main thread; this check drops
                // them.
                if (listener != null) {
                    r.run();
                }
            }
        });
    }
}
