/*
 * Holds the ad unit IDs that AdMobManager uses to load its ads.
 */
package com.cocos.game;

public class AdModConfig {
    public static String INTERNAD = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String REWARDAD = "YOUR_REWARDED_AD_UNIT_ID";
}
