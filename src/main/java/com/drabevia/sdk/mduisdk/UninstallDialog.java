/*
 * Reuses ConfirmDialog without changes; its Callback adds no methods, so all listener behaviour
 * comes from ConfirmDialog.Listener.
 */
package com.drabevia.sdk.mduisdk;

import android.content.Context;

// 卸载旧版提示框
public class UninstallDialog extends ConfirmDialog {
    public interface Callback extends ConfirmDialog.Listener {
    }

    public UninstallDialog(Context context, String title, String msg, Callback callback) {
        super(context, title, msg, callback);
    }
}
