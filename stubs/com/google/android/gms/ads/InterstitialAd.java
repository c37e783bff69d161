// Stand-in for AdMob's InterstitialAd (ad service, not served here). An ad loads on the next turn
// of the main looper; the ad on screen is clicked or closed by clickAdOnScreen / closeAdOnScreen,
// acting as the user.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private static InterstitialAd adOnScreen;

    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loading;
    private boolean loaded;

    /**
     * The context is ignored.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Never fails here: the ad always loads on the next main-looper turn, whereas AdMob can fail
     * the load and call onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        Log.i("AdMob", "load " + adUnitId);
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                Log.i("AdMob", "loaded " + adUnitId);
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        adOnScreen = this;
        Log.i("AdMob", "show " + adUnitId);
        adListener.onAdOpened();
    }

    public static void clickAdOnScreen() {
        Log.i("AdMob", "click " + adOnScreen.adUnitId);
        adOnScreen.adListener.onAdLeftApplication();
    }

    public static void closeAdOnScreen() {
        InterstitialAd ad = adOnScreen;
        adOnScreen = null;
        Log.i("AdMob", "close " + ad.adUnitId);
        ad.adListener.onAdClosed();
    }
}
