/*
 * Posts each toast to a Handler on the main looper, so showToast may be called from any thread.
 * init must run first.
 */
package com.tallator.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Short toasts from any thread, with the application context that the Application hands in.
 */
public class TToast {
    private static Context sContext;

    public static void init(Context context) {
        // Keeping the application context means the static field never holds an activity.
        sContext = context.getApplicationContext();
    }

    public static void showToast(final String msg) {
        Log.i("Unity", "toast: " + msg);
        // Before init, the message is only logged and no toast appears.
        if (sContext == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
