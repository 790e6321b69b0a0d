package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Calls AdMobManager as the game's script does through the engine, after AppActivity started it. */
@RunWith(RobolectricTestRunner.class)
public class AdMobManagerTest {
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

    @Before
    public void launchApp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        mainLooper.idle();
    }

    private static List<String> logs(String tag, int level) {
        return ShadowLog.getLogsForTag(tag).stream()
                .filter(item -> item.type == level).map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<String> scripts() {
        return logs("CocosJavascriptJavaBridge", Log.DEBUG);
    }

    private static long count(String message) {
        return logs("AdMobHelper", Log.DEBUG).stream().filter(message::equals).count();
    }

    @Test
    public void loadByAdUnitIdMakesThatKindReadyAndEmptyIdFails() {
        AdMobManager.loadRewarded("");
        AdMobManager.loadInterstitial("");
        mainLooper.idle();
        assertFalse(AdMobManager.isRewardedReady());
        assertFalse(AdMobManager.isInterstitialReady());
        List<String> errors = logs("AdMobHelper", Log.ERROR);
        assertTrue(errors.stream().anyMatch(m -> m.startsWith("Rewarded load failed: ")));
        assertTrue(errors.stream().anyMatch(m -> m.startsWith("Interstitial load failed: ")));

        AdMobManager.loadRewarded("rewarded-unit");
        AdMobManager.loadInterstitial("interstitial-unit");
        mainLooper.idle();
        assertTrue(AdMobManager.isRewardedReady());
        assertTrue(AdMobManager.isInterstitialReady());
    }

    @Test
    public void interstitialIsClearedAndReloaded300msAfterDismissal() {
        AdMobManager.showInterstitial();
        mainLooper.idle();
        assertTrue(AdMobManager.isInterstitialReady());
        mainLooper.idleFor(Duration.ofMillis(299));
        assertEquals(1, count("Interstitial loaded"));

        mainLooper.idleFor(Duration.ofMillis(1));
        assertEquals(2, count("Interstitial loaded"));
        assertTrue(AdMobManager.isInterstitialReady());
    }

    @Test
    public void interstitialNotReadyOnlyLogs() {
        AdMobManager.loadInterstitial("");
        mainLooper.idle();
        AdMobManager.showInterstitial();
        mainLooper.idleFor(Duration.ofSeconds(1));
        assertTrue(logs("AdMobHelper", Log.WARN).contains("Interstitial not ready"));
        assertEquals(1, count("Interstitial loaded"));
    }

    @Test
    public void rewardedTellsScriptTheTypeAfterDismissal() {
        AdMobManager.showRewarded("coins");
        assertFalse(AdMobManager.isRewardedReady());
        assertEquals("coins", MMKV.defaultMMKV().decodeString("adtype"));

        mainLooper.idle();
        assertTrue(logs("AdMobHelper", Log.DEBUG).contains("RewardedAd dismissed"));
        assertEquals(2, count("Rewarded loaded"));
        assertTrue(scripts().isEmpty());

        mainLooper.idleFor(Duration.ofMillis(300));
        assertEquals(List.of("nativeCallJs('coins')"), scripts());
    }

    @Test
    public void rewardedTypeIsEscapedAndEmptyTypeFallsBack() {
        AdMobManager.showRewarded("it's");
        mainLooper.idleFor(Duration.ofMillis(300));
        AdMobManager.showRewarded("");
        mainLooper.idleFor(Duration.ofMillis(300));
        assertEquals(List.of("nativeCallJs('it\\'s')", "nativeCallJs('default_type')"), scripts());
    }

    @Test
    public void rewardedNotReadyRunsNoScriptAndReloads() {
        AdMobManager.loadRewarded("");
        mainLooper.idle();
        AdMobManager.showRewarded("coins");
        mainLooper.idleFor(Duration.ofSeconds(1));
        assertTrue(scripts().isEmpty());
        assertTrue(AdMobManager.isRewardedReady());
    }
}
