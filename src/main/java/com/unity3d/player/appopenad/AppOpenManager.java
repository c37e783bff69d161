/*
 * Holds only a mutable static flag, which the interstitial flow writes.
 */
package com.unity3d.player.appopenad;

public class AppOpenManager {

    // False while a full screen ad is on screen, so that no app open ad shows over it.
    public static boolean isTimeForAppOpenAd = true;
}
