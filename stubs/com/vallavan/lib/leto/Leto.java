// Stand-in for the Leto mini-game container's entry point (the host SDK that runs mini games and
// its game centre). It keeps the app context and the host's mint, and shows a plain game-centre
// dialog in place of the real game list.
package com.vallavan.lib.leto;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.vallavan.lib.leto.mgc.thirdparty.IMintage;

public class Leto {
    private static final String TAG = "Leto";
    private static Leto instance;
    private static boolean debugMode;
    private Context appContext;
    private IMintage thirdpartyMintage;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        getInstance().appContext = context.getApplicationContext();
        Log.i(TAG, "init, debug " + debugMode);
    }

    public static synchronized Leto getInstance() {
        if (instance == null) {
            instance = new Leto();
        }
        return instance;
    }

    /** 游戏中心: a plain dialog stands for the game list; it opens on the main thread, whoever calls. */
    public void startGameCenter(final Context context) {
        Log.i(TAG, "startGameCenter");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new Dialog(context);
                TextView text = new TextView(context);
                text.setText("游戏中心");
                dialog.setContentView(text);
                dialog.show();
            }
        });
    }

    public void setThirdpartyMintage(IMintage mintage) {
        thirdpartyMintage = mintage;
    }

    public IMintage getThirdpartyMintage() {
        return thirdpartyMintage;
    }
}
