package com.tallator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.standin.server.StandInServer;
import com.tencent.stat.StatConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start command (see README): launches SplashActivity as the launcher does, under Robolectric
 * (the app's host here), with the stand-ins and the stand-in server, and prints each screen it
 * reaches and what the screen shows. Arguments KEY=VALUE fill MTA's online parameters, e.g.
 * MARKET_AUDIT=[] SPLASH_WEIGHT=0,1,0.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("appstart.params", String.join("\n", args));
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer.start();
        try {
            for (String param : System.getProperty("appstart.params", "").split("\n")) {
                if (param.contains("=")) {
                    StatConfig.setCustomProperty(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
                }
            }
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            String shown = "";
            for (int step = 0; step <= 40; step++) {
                String now = screen.getClass().getSimpleName() + " shows:" + describe(screen.getWindow().getDecorView())
                        + (ShadowToast.getLatestToast() == null ? "" : " | toast: " + ShadowToast.getTextOfLatestToast());
                if (!now.equals(shown)) {
                    System.out.println("[" + step * 500 + " ms] " + now);
                    shown = now;
                }
                if (screen instanceof MainActivity) {
                    break;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().get();
                }
            }
        } finally {
            StandInServer.stop();
        }
    }

    private static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view.getId() > 0 && view.getId() >> 24 == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text += " '" + ((TextView) view).getText() + "'";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += describe(((ViewGroup) view).getChildAt(i));
            }
        }
        return text.isEmpty() && view.getClass().getName().startsWith("android.") ? ""
                : (text.isEmpty() ? " " + view.getClass().getSimpleName() : text);
    }
}
