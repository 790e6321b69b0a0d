/*
 * Launches the activity once and checks, from the AdMobHelper log and the ready flags, that ads
 * were initialised and exactly one rewarded and one interstitial ad were loaded.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchInitialisesAdsAndLoadsOneOfEachKind() {
        // Echoes every log line to standard output so a failing run shows what was logged.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> logs = ShadowLog.getLogsForTag("AdMobHelper").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertTrue(logs.contains("AdMob initialized"));
        assertTrue(logs.contains("Adapter: com.google.android.gms.ads.MobileAds, State: READY"));
        // Counting exact matches, not just containment, catches a duplicate load at launch.
        assertEquals(1, logs.stream().filter("Rewarded loaded"::equals).count());
        assertEquals(1, logs.stream().filter("Interstitial loaded"::equals).count());
        assertTrue(AdMobManager.isRewardedReady());
        assertTrue(AdMobManager.isInterstitialReady());
    }
}
