/*
 * Each listener instance keeps its own time of the last accepted click.
 */
package com.vallavan.lib.leto.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a second click that comes within 500ms of the one before.
 */
public class ClickGuard {
    private static final long WINDOW = 500;

    public abstract static class GuardedOnClickListener implements View.OnClickListener {
        /**
         * Starting at -500 lets the first click pass even right after boot, when elapsedRealtime
         * is still below 500.
         */
        private long lastClick = -WINDOW;

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // Example: clicks at 1000, 1300 and 1600 ms run at 1000 and 1600, while 1300 is
            // dropped and leaves lastClick unchanged.
            if (now - lastClick < WINDOW) {
                return;
            }
            lastClick = now;
            onClicked();
        }

        public abstract boolean onClicked();
    }
}
