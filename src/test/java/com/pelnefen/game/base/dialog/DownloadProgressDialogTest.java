/*
 * Checks DownloadProgressDialog both as a download listener and as a forwarder to a recording
 * listener. Progress arriving on a background thread is forwarded at once on that thread, while
 * the on-screen bar and percent change only after the main looper runs. Cancelling is checked to
 * end in a single report. There is none after completion, the stored error again after a failure,
 * and otherwise one onCancel, with any attached OkHttp call cancelled.
 */
package com.pelnefen.game.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.td.sdktest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressDialogTest {

    /**
     * Records each callback as a line of text; progress lines carry the calling thread's name to
     * show which thread forwarded them.
     */
    static class Calls implements IDownloadListener {
        final List<String> list = new ArrayList<>();

        public void onProgressUpdate(int progress, long bytesPerSeconds) {
            list.add("progress " + progress + " " + Thread.currentThread().getName());
        }

        public void onComplete(String path) {
            list.add("complete " + path);
        }

        public void onError(JumpError error, String message) {
            list.add("error " + error + " " + message);
        }

        public void onCancel() {
            list.add("cancel");
        }
    }

    private DownloadProgressDialog dialog(Calls calls) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
        dialog.setListener(calls);
        dialog.show();
        return dialog;
    }

    @Test
    public void progressShowsOnTheMainThreadAndIsForwarded() throws Exception {
        Calls calls = new Calls();
        final DownloadProgressDialog dialog = dialog(calls);
        // The worker is joined before the checks, so its forward has already happened while the UI
        // change still waits on the main looper.
        Thread worker = new Thread(new Runnable() {
            public void run() {
                dialog.onProgressUpdate(100, 2048);
            }
        }, "worker");
        worker.start();
        worker.join();
        TextView percent = dialog.findViewById(R.id.percent);
        assertEquals("0%", percent.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
        // A progress of 100 shows as 99% text while the bar itself reads 100.
        assertEquals("99%", percent.getText().toString());

        dialog.onComplete("/data/game.apk");
        // Two cancels after completion add nothing to the record.
        dialog.cancelDownload();
        dialog.cancelDownload();
        assertTrue(dialog.isCancelled());
        assertEquals("[progress 100 worker, complete /data/game.apk]", calls.list.toString());
    }

    @Test
    public void cancelReportsTheErrorIfFailedElseACancelAndOnlyOnce() {
        Calls failedCalls = new Calls();
        DownloadProgressDialog failed = dialog(failedCalls);
        failed.onError(JumpError.COMMON, "disk full");
        // A back press and a cancel after a failure together add just one more error entry, with
        // an empty message.
        failed.onBackPressed();
        failed.cancelDownload();
        assertEquals("[error COMMON disk full, error COMMON ]", failedCalls.list.toString());

        Calls calls = new Calls();
        DownloadProgressDialog dialog = dialog(calls);
        // The call is never executed; it only lets the test see that cancelDownload cancels it,
        // and that the following onCancel adds no second cancel entry.
        Call call = new OkHttpClient().newCall(new Request.Builder().url("https://leto.example/game.apk").build());
        dialog.setCall(call);
        dialog.cancelDownload();
        dialog.onCancel();
        assertTrue(call.isCanceled());
        assertEquals("[cancel]", calls.list.toString());
    }
}
