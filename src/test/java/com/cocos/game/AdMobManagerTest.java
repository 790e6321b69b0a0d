package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Calls AdMobManager as the game's script does through the engine, after AppActivity started it. */
@RunWith(RobolectricTestRunner.class)
public class AdMobManagerTest {
    /**
     * Posted tasks and delays on the main looper run only when this shadow is idled, so the tests
     * choose when loads, shows and delayed reloads happen.
     */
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

    /** Waits until the game thread has run every task handed to it so far. */
    private static void idleGameThread() throws InterruptedException {
        // The executor has one thread and runs tasks in order, so this latch opens only after all
        // earlier tasks; the time limit fails the test rather than hanging it.
        CountDownLatch done = new CountDownLatch(1);
        CocosHelper.runOnGameThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** A rewarded ad that the user closes before its reward is earned. */
    private static class ClosedEarlyAd extends RewardedAd {
        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
            // Only dismissal is reported and the reward listener is never called, so the ad ends
            // without a reward.
            new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
        }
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
    public void interstitialIsClearedAndReloaded300msAfterDismissal() throws InterruptedException {
        AdMobManager.showInterstitial();
        mainLooper.idle();
        assertTrue(AdMobManager.isInterstitialReady());
        // After 299 ms only the launch load has happened; one more millisecond reaches the 300 ms
        // reload delay.
        mainLooper.idleFor(Duration.ofMillis(299));
        assertEquals(1, count("Interstitial loaded"));

        mainLooper.idleFor(Duration.ofMillis(1));
        // Both threads are drained so the count holds whichever one the reload runs through.
        idleGameThread();
        mainLooper.idle();
        assertEquals(2, count("Interstitial loaded"));
        assertTrue(AdMobManager.isInterstitialReady());
    }

    @Test
    public void expiredInterstitialIsClearedAndReloaded() {
        mainLooper.idleFor(Duration.ofMinutes(61));
        AdMobManager.showInterstitial();
        mainLooper.idle();
        assertTrue(logs("AdMobHelper", Log.ERROR).contains("Interstitial failed to show: The ad has expired."));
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
        // Still one load after a second: a show that finds no ad only warns and does not reload.
        assertEquals(1, count("Interstitial loaded"));
    }

    @Test
    public void rewardedTellsScriptTheTypeAfterDismissal() throws InterruptedException {
        AdMobManager.showRewarded("coins");
        // Checked before idling: the call itself clears the ready flag and saves the type under
        // adtype.
        assertFalse(AdMobManager.isRewardedReady());
        assertEquals("coins", MMKV.defaultMMKV().decodeString("adtype"));

        mainLooper.idle();
        assertTrue(logs("AdMobHelper", Log.DEBUG).contains("RewardedAd dismissed"));
        assertEquals(2, count("Rewarded loaded"));
        // The ad has closed and reloaded, but the script waits for a 300 ms delay and the game
        // thread.
        assertTrue(scripts().isEmpty());

        mainLooper.idleFor(Duration.ofMillis(300));
        idleGameThread();
        assertEquals(List.of("nativeCallJs('coins')"), scripts());
    }

    @Test
    public void rewardedClosedBeforeRewardRunsNoScriptAndReloads() throws Exception {
        Field ad = AdMobManager.class.getDeclaredField("mRewardedAd");
        ad.setAccessible(true);
        ad.set(null, new ClosedEarlyAd());
        AdMobManager.showRewarded("coins");
        mainLooper.idleFor(Duration.ofSeconds(1));
        idleGameThread();
        assertTrue(scripts().isEmpty());
        assertTrue(AdMobManager.isRewardedReady());
    }

    @Test
    public void rewardedAskedTwiceFromGameThreadShowsOneAd() throws InterruptedException {
        CocosHelper.runOnGameThread(() -> {
            AdMobManager.showRewarded("coins");
            // Both calls run in one game-thread task; only one script is expected, so the second
            // must find no ad ready.
            AdMobManager.showRewarded("coins");
        });
        idleGameThread();
        mainLooper.idleFor(Duration.ofSeconds(1));
        idleGameThread();
        assertEquals(List.of("nativeCallJs('coins')"), scripts());
    }

    @Test
    public void rewardedTypeIsEscapedAndEmptyTypeFallsBack() throws InterruptedException {
        AdMobManager.showRewarded("it's");
        mainLooper.idleFor(Duration.ofMillis(300));
        idleGameThread();
        AdMobManager.showRewarded("");
        mainLooper.idleFor(Duration.ofMillis(300));
        idleGameThread();
        // The apostrophe is escaped with a backslash inside the single-quoted argument, and the
        // empty type becomes default_type.
        assertEquals(List.of("nativeCallJs('it\\'s')", "nativeCallJs('default_type')"), scripts());
    }

    @Test
    public void rewardedNotReadyRunsNoScriptAndReloads() throws InterruptedException {
        AdMobManager.loadRewarded("");
        mainLooper.idle();
        CocosHelper.runOnGameThread(() -> AdMobManager.showRewarded("coins"));
        idleGameThread();
        mainLooper.idleFor(Duration.ofSeconds(1));
        assertTrue(scripts().isEmpty());
        assertTrue(AdMobManager.isRewardedReady());
    }
}
