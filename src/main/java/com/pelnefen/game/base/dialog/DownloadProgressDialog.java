/*
 * Shows a full-screen download progress bar and passes each download callback on to a wrapped
 * listener. Progress may be reported from any thread, so the bar update is posted to the main
 * looper while the callback is passed on straight away. Back or cancelDownload marks the dialog
 * cancelled and sends the listener one last onError or onCancel, chosen by the failed and
 * completed flags. It then drops the listener and cancels the OkHttp call handed in through
 * setCall. reset clears the cancel flag and zeroes the bar so the dialog can be reused.
 */
package com.pelnefen.game.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.MResource;

import okhttp3.Call;

public class DownloadProgressDialog extends Dialog implements IDownloadListener {
    private IDownloadListener listener;
    private ProgressBar progressBar;
    private TextView percentText;
    private Handler handler;
    private Call call;
    private boolean cancelled;
    /**
     * These two flags decide which final callback onCancel sends. onComplete and onError set them
     * after forwarding, and setFailed can set failed from outside.
     */
    boolean completed = false;
    boolean failed = false;
    Context context;

    public DownloadProgressDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());

        View contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.mgc_download_progress_view"), null);
        progressBar = contentView.findViewById(MResource.getIdByName(context, "R.id.progress"));
        percentText = contentView.findViewById(MResource.getIdByName(context, "R.id.percent"));
        updateProgress(0);

        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the percent label so it sits just past the filled part of the bar. For example, a
     * 400px bar with left 20 at progress 50 gives a margin of 20 + 400*50/100 + 5 = 225.
     */
    private void updatePercentPosition() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) percentText.getLayoutParams();
        int contentWidth = progressBar.getWidth();
        layoutParams.leftMargin = progressBar.getLeft() + (contentWidth * progressBar.getProgress() / 100) + 5;
        percentText.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelDownload();
    }

    public void cancelDownload() {
        // The listener is told and cleared before the call is cancelled, so it hears exactly one
        // outcome from the cancel path.
        onCancel();
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    private void updateProgress(int percent) {
        progressBar.setProgress(percent);
        // The text is capped at 99 while the bar itself goes to the true value, so progress 100
        // still reads "99%".
        percentText.setText(String.format("%d%%", Math.min(99, percent)));
        updatePercentPosition();
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    @Override
    public void onProgressUpdate(final int progress, long bytesPerSeconds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(progress);
            }
        });

        // back clears the listener on the main thread, so it is read once
        IDownloadListener listener = this.listener;
        if (listener != null) {
            listener.onProgressUpdate(progress, bytesPerSeconds);
        }
    }

    @Override
    public void onComplete(String path) {
        // back clears the listener on the main thread, so it is read once
        IDownloadListener listener = this.listener;
        if (listener != null) {
            listener.onComplete(path);
        }
        completed = true;
    }

    @Override
    public void onError(JumpError error, String message) {
        // back clears the listener on the main thread, so it is read once
        IDownloadListener listener = this.listener;
        if (listener != null) {
            listener.onError(error, message);
        }
        failed = true;
    }

    @Override
    public void onCancel() {
        cancelled = true;
        if (listener != null) {
            if (failed) {
                listener.onError(JumpError.COMMON, "");
            } else if (!completed) { // only when not completed
                listener.onCancel();
            }
            listener = null;
        }
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only the cancel flag and the bar are reset. The listener, completed and failed are left as
     * they are, so a reused dialog needs setListener again.
     */
    public void reset() {
        cancelled = false;
        updateProgress(0);
    }

    public void setListener(IDownloadListener listener) {
        this.listener = listener;
    }
}
