/*
 * Callbacks for a download's progress, completed file path, error or cancellation.
 */
package com.pelnefen.game.base.listener;

public interface IDownloadListener {
    void onProgressUpdate(int progress, long bytesPerSeconds);

    void onComplete(String path);

    void onError(JumpError error, String message);

    void onCancel();
}
