/*
 * Builds a one-button alert for the daily coin limit.
 */
package com.vallavan.lib.leto.mgc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class MGCDialogUtil {

    /** 今日金币已达上限; the listener hears the user's tap on the button. */
    public static void showCoinLimit(Context context, final View.OnClickListener listener) {
        // Not cancelable, so neither back nor an outside tap can close it without the listener
        // running.
        new AlertDialog.Builder(context)
                .setMessage("今日金币已达上限, 明天再来吧")
                .setCancelable(false)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The alert's own positive button is passed as the View, and listener must
                        // not be null.
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }
}
