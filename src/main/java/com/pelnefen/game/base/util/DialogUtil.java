/*
 * The static show and dismiss calls share the single ProgressDialog field.
 */
package com.pelnefen.game.base.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog.
 */
public class DialogUtil {
    private static ProgressDialog dialog;

    public static void showDialog(Context context, String message) {
        // Closes any earlier dialog first, so only one is ever showing.
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // The back key cannot close it; only dismissDialog does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The field is cleared even if the dialog was already hidden, so repeated dismiss
            // calls do nothing more.
            dialog = null;
        }
    }
}
