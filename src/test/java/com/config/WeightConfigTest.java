/*
 * Checks that WeightConfig.getSplashAdTypeByWeight picks a splash ad network from the weight list
 * held in StatConfig's KEY_SPLASH_WEIGHT property. It gathers the distinct picks over many draws,
 * and any weight list that cannot be used must fall back to TYPE_CSJ alone.
 */
package com.config;

import static org.junit.Assert.assertEquals;

import com.tallator.future.FutureManager;
import com.tencent.stat.StatConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WeightConfigTest {

    private static Set<Integer> picks(String weights) {
        StatConfig.setCustomProperty(WeightConfig.KEY_SPLASH_WEIGHT, weights);
        Set<Integer> seen = new HashSet<>();
        // Repeated draws make it unlikely that a network with a nonzero weight never shows up
        // among the picks.
        for (int i = 0; i < 300; i++) {
            seen.add(WeightConfig.getSplashAdTypeByWeight());
        }
        return seen;
    }

    @Test
    public void picksOnlyWeightedNetworksAndDefaultsToCsj() {
        Set<Integer> gdtAndJooMob = new HashSet<>();
        gdtAndJooMob.add(FutureManager.TYPE_GDT);
        gdtAndJooMob.add(FutureManager.TYPE_JOOMOB);
        // Zero weight excludes a network entirely, and spaces after the commas are accepted.
        assertEquals(gdtAndJooMob, picks("0, 3, 1"));
        Set<Integer> csj = new HashSet<>();
        csj.add(FutureManager.TYPE_CSJ);
        // A missing value, all zeros, a non-number, too few entries and a negative weight all give
        // only TYPE_CSJ.
        for (String weights : new String[]{null, "0,0,0", "5,x,1", "2,3", "-4,0,0"}) {
            assertEquals(weights, csj, picks(weights));
        }
    }
}
