/*
 * Wraps Google Mobile Ads for a Cocos game using only static state. init keeps a weak reference to
 * the activity, sets up MMKV storage and starts one rewarded load and one interstitial load. Each
 * load callback stores its ad in a static field, which the show methods and readiness checks read.
 * showRewarded saves the requested ad type in MMKV; after dismissal of an ad whose reward was
 * earned that type is read back and passed to the script function nativeCallJs on the game thread.
 * init must run before any other method, since the loaders dereference mActivityRef and
 * showRewarded writes to kv.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdMobManager {
    private static final String TAG = "AdMobHelper";

    /**
     * Weak so the manager does not keep a destroyed activity alive; callers use get() and give up
     * when it returns null.
     */
    private static WeakReference<Activity> mActivityRef = null;
    /**
     * Holds the loaded interstitial until it is shown; null means none is ready, which is what
     * isInterstitialReady reports.
     */
    private static InterstitialAd mInterstitialAd = null;
    private static RewardedAd mRewardedAd = null;
    private static String mCurrentAdType = "";
    private static boolean mRewardEarned = false;
    /**
     * Persistent store, null until init runs; it carries the ad type from showRewarded to the
     * delayed dismissal callback.
     */
    private static MMKV kv;
    private static final String KEY_AD_TYPE = "adtype";

    // 初始化 AdMob
    public static void init(Activity activity) {
        mActivityRef = new WeakReference<>(activity);

        // Initialization is asynchronous and its callback only logs each adapter's state; the
        // loads below are started without waiting for it.
        MobileAds.initialize(activity, status -> {
            for (Map.Entry<String, AdapterStatus> entry : status.getAdapterStatusMap().entrySet()) {
                Log.d(TAG, "Adapter: " + entry.getKey() + ", State: " + entry.getValue().getInitializationState());
            }
        });
        // MMKV must be initialized before defaultMMKV can open the default instance.
        MMKV.initialize(activity);
        kv = MMKV.defaultMMKV();

        Log.d(TAG, "AdMob initialized");

        // One load of each kind is started up front, so an ad is likely ready when the game first
        // asks.
        loadRewarded(AdModConfig.REWARDAD);
        loadInterstitial(AdModConfig.INTERNAD);
    }

    // 加载插屏广告
    public static void loadInterstitial(String adId) {
        // Returns without loading if the activity has been collected.
        final Activity activity = mActivityRef.get();
        if (activity == null) return;

        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is started on the UI thread, as the ads library requires. The result arrives
        // later on a callback, so mInterstitialAd keeps its old value until then; a failure sets
        // it to null, and no ad is ready until another load is started.
        activity.runOnUiThread(() -> InterstitialAd.load(activity, adId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.d(TAG, "Interstitial loaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.e(TAG, "Interstitial load failed: " + loadAdError.getMessage());
                mInterstitialAd = null;
            }
        }));
    }

    // 加载激励广告
    public static void loadRewarded(String adId) {
        final Activity activity = mActivityRef.get();
        if (activity == null) return;

        AdRequest adRequest = new AdRequest.Builder().build();

        // Same pattern as the interstitial load, on the UI thread: success fills mRewardedAd,
        // failure sets it to null and starts no retry.
        activity.runOnUiThread(() -> RewardedAd.load(activity, adId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                Log.d(TAG, "Rewarded loaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.e(TAG, "Rewarded load failed: " + loadAdError.getMessage());
                mRewardedAd = null;
            }
        }));
    }

    // 显示插屏广告
    public static void showInterstitial() {
        // If either the activity or the ad is missing, nothing is shown or reloaded; only a
        // warning is logged.
        final Activity activity = mActivityRef != null ? mActivityRef.get() : null;

        if (activity != null && mInterstitialAd != null) {
            // Full-screen content is shown from the UI thread, so the callback is attached and
            // show is called there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Waits 300 ms on the main thread after dismissal, then clears the
                            // field and starts the next load on the game thread.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                CocosHelper.runOnGameThread(() -> {
                                    mInterstitialAd = null;
                                    // 预加载下一个
                                    loadInterstitial(AdModConfig.INTERNAD);
                                });
                            }, 300);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // A stale ad, such as an expired one, is dropped and the next is loaded.
                            Log.e(TAG, "Interstitial failed to show: " + adError.getMessage());
                            mInterstitialAd = null;
                            loadInterstitial(AdModConfig.INTERNAD);
                        }
                    });

                    mInterstitialAd.show(activity);
                }
            });
        } else {
            Log.w(TAG, "Interstitial not ready");
        }
    }

    // 显示激励广告
    public static void showRewarded(String adType) {
        Log.d(TAG, "showRewarded: adType = " + adType);
        final Activity activity = mActivityRef != null ? mActivityRef.get() : null;
        // The type is stored before any checks, so it persists even when no ad ends up shown.
        kv.encode(KEY_AD_TYPE, adType);

        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot show ad");
            return;
        }

        if (mRewardedAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An earlier call's task may already have shown and cleared the ad.
                    if (mRewardedAd == null) return;
                    // The callback is attached before show so that this ad's dismissal and failure
                    // events reach it.
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            Log.d(TAG, "RewardedAd dismissed");
                            // Clears the field and reloads at once on dismissal, ahead of the
                            // delayed script call.
                            mRewardedAd = null;
                            // 预加载下一个
                            loadRewarded(AdModConfig.REWARDAD);
                            // An ad closed before its reward was earned tells the script nothing.
                            if (!mRewardEarned) return;

                            mCurrentAdType = kv.decodeString(KEY_AD_TYPE);
                            // 延迟调用 JS
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // Runs on the game thread 300 ms after dismissal and reads the
                                // type back from MMKV; a missing or empty value becomes
                                // default_type.
                                CocosHelper.runOnGameThread(() -> {
                                    String adType = null;

                                    if (kv != null) {
                                        adType = kv.decodeString(KEY_AD_TYPE);
                                    }

                                    Log.d(TAG, "📦 Decoded adType = " + adType);

                                    if (adType == null || adType.isEmpty()) {
                                        Log.w(TAG, "⚠️ adType is null or empty, using fallback");
                                        adType = "default_type";
                                    }

                                    // 转义后再拼入 JS 字符串字面量
                                    String escaped = adType.replace("\\", "\\\\").replace("'", "\\'");
                                    // Backslashes are doubled before quotes are escaped, so the
                                    // type it's becomes it\'s and the script is
                                    // nativeCallJs('it\'s'). The reverse order would double the
                                    // backslash just added for the quote.
                                    String script = String.format("nativeCallJs('%s')", escaped);
                                    Log.d(TAG, "🚀 Calling JS: " + script);
                                    CocosJavascriptJavaBridge.evalString(script);
                                });
                            }, 300);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // A failure to show only clears the field; no reload is started and no
                            // script is called.
                            Log.e(TAG, "RewardedAd failed to show: " + adError.getMessage());
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            Log.d(TAG, "Ad is now showing.");
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    });

                    // 显示广告，并设置奖励回调
                    mRewardEarned = false;
                    mRewardedAd.show(activity, new com.google.android.gms.ads.OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Recorded so that the dismissal callback tells the game only when
                            // the reward was earned.
                            Log.d(TAG, "User earned reward");
                            mRewardEarned = true;
                        }
                    });

                    // 清空引用
                    mRewardedAd = null;
                }
            });
        } else {
            // The stored ad type stays in MMKV but no script is called; a new load is started so a
            // later call can succeed.
            Log.e(TAG, "RewardedAd is null, cannot show ad");
            // 提前预加载
            loadRewarded(AdModConfig.REWARDAD);
        }
    }

    // 是否准备好激励广告
    public static boolean isRewardedReady() {
        // Becomes false as soon as showRewarded hands the ad to show, not only after dismissal.
        boolean ready = mRewardedAd != null;
        Log.d(TAG, "isRewardedReady: " + ready);
        return ready;
    }

    // 是否准备好插屏广告
    public static boolean isInterstitialReady() {
        // Stays true while the interstitial is on screen, until 300 ms after it is dismissed.
        boolean ready = mInterstitialAd != null;
        Log.d(TAG, "isInterstitialReady: " + ready);
        return ready;
    }

    // 调用 Cocos JS 函数
    private static void callJs(String jsFunctionName, String arg) {
        // Uses the same escape order as the rewarded path; a null argument stays null, and
        // String.format then writes fn('null').
        String escaped = arg == null ? null : arg.replace("\\", "\\\\").replace("'", "\\'");
        String script = String.format("%s('%s')", jsFunctionName, escaped);
        CocosJavascriptJavaBridge.evalString(script);
    }
}
