/*
 * Draws one ad network type at random in proportion to its weight, and reads the online parameter
 * again on every call.
 */
package com.config;

import android.util.Log;

import com.tallator.future.FutureManager;
import com.tallator.mta.MyMTA;

import java.util.Random;

/**
 * Picks the splash ad network by weight. The weights come from the MTA online parameter
 * SPLASH_WEIGHT, read at start like MARKET_AUDIT, as "csj,gdt,joomob" (e.g. "50,30,20");
 * absent or unreadable weights mean CSJ only.
 */
public class WeightConfig {
    public static final String KEY_SPLASH_WEIGHT = "SPLASH_WEIGHT";
    private static final Random sRandom = new Random();

    public static int getSplashAdTypeByWeight() {
        int[] types = {FutureManager.TYPE_CSJ, FutureManager.TYPE_GDT, FutureManager.TYPE_JOOMOB};
        // Fallback weights, under which only CSJ can be drawn.
        int[] weights = {1, 0, 0};
        String config = MyMTA.getCustomProperty(KEY_SPLASH_WEIGHT);
        if (config != null) {
            try {
                String[] parts = config.split(",");
                int[] read = new int[types.length];
                int total = 0;
                for (int i = 0; i < types.length; i++) {
                    // Negative weights count as 0. A missing part or a non-number throws and keeps
                    // the fallback, and parts after the third are ignored.
                    read[i] = Math.max(0, Integer.parseInt(parts[i].trim()));
                    total += read[i];
                }
                // All-zero weights are rejected as well, since nextInt below needs a positive
                // bound.
                if (total > 0) {
                    weights = read;
                }
            } catch (Exception e) {
                Log.e("Unity", "SPLASH_WEIGHT unreadable: " + config);
            }
        }
        int total = 0;
        for (int w : weights) {
            total += w;
        }
        int pick = sRandom.nextInt(total);
        for (int i = 0; i < types.length; i++) {
            // Walks the cumulative ranges: with 50,30,20, a pick of 65 fails 65<50, becomes 15,
            // and 15<30 chooses GDT.
            if (pick < weights[i]) {
                Log.i("Unity", "splash type by weight: " + types[i]);
                return types[i];
            }
            pick -= weights[i];
        }
        return FutureManager.TYPE_CSJ;
    }
}
