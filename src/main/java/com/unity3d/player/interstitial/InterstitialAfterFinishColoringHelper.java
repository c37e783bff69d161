/*
 * Wraps one AdMob InterstitialAd for the finish-coloring placement.
 * AdmobInterstitialOnFinishColoringReadyAndPlayed shows the ad when it is loaded; otherwise it
 * reports no fill and starts a new load. Closing an ad also triggers the next load, so an ad is
 * usually ready for the next request. AdMob listener events map one to one onto the
 * InterstitialHelperInterface callbacks. setInterstitialHelperInterface must be called before any
 * ad is shown or reported missing, because every callback path calls the interface without a null
 * check.
 */
package com.unity3d.player.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The AdMob interstitial shown when a picture is finished, on an ad unit of its own. It starts
 * loading when it is built.
 */
public class InterstitialAfterFinishColoringHelper {

    // -> Interstitial helper interface
    InterstitialHelperInterface interstitialHelperInterface = null;
    // Is logging enabled
    boolean logEnabled = false;
    // Activity instance
    public Activity activityInstance = null;
    public UnityPlayerActivity unityPlayerActivity = null;
    // interstitial instances
    private String adMobInterstitialID;
    private InterstitialAd ad_mob_interstitialAd;

    public InterstitialAfterFinishColoringHelper(Activity activityInstance, boolean logEnabled, UnityPlayerActivity unityPlayerActivity) {
        this.logEnabled = logEnabled;
        this.activityInstance = activityInstance;
        this.unityPlayerActivity = unityPlayerActivity;
        adMobInterstitialID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
        loadGoogleAdmobInterstitial();
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface _interstitialHelperInterface) {
        interstitialHelperInterface = _interstitialHelperInterface;
    }

    private void loadGoogleAdmobInterstitial() {
        // Creates the ad and attaches the listener only once; later calls reuse the same object.
        if (ad_mob_interstitialAd == null) {
            ad_mob_interstitialAd = new InterstitialAd(activityInstance);
            ad_mob_interstitialAd.setAdUnitId(adMobInterstitialID);
            setListenersForAdMobInterstitial();
        }
        // Skips the request while one is in flight or an ad is already waiting, so repeated
        // no-fill calls do not stack requests.
        if (!ad_mob_interstitialAd.isLoading() && !ad_mob_interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            ad_mob_interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * onAdFailedToLoad is not overridden, so after a failed load the next attempt comes only from
     * the next show request or close.
     */
    private void setListenersForAdMobInterstitial() {
        ad_mob_interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                interstitialHelperInterface.InterstitialShown();
            }

            @Override
            public void onAdLeftApplication() {
                interstitialHelperInterface.InterstitialClicked();
            }

            @Override
            public void onAdClosed() {
                interstitialHelperInterface.InterstitialClosed();
                // Reloading right after the close gets the next finish-coloring ad ready ahead of
                // time.
                loadGoogleAdmobInterstitial();
            }
        });
    }

    /**
     * Returns true once show() is called on a loaded ad; otherwise it starts a load, then sends
     * InterstitialNoFill, and returns false.
     */
    public boolean AdmobInterstitialOnFinishColoringReadyAndPlayed() {
        if (ad_mob_interstitialAd.isLoaded()) {
            ad_mob_interstitialAd.show();
            return true;
        }
        loadGoogleAdmobInterstitial();
        interstitialHelperInterface.InterstitialNoFill();
        return false;
    }

    /**
     * Callback implementation
     */

    public interface InterstitialHelperInterface {
        void InterstitialShown();

        void InterstitialClosed();

        void InterstitialNoFill();

        void InterstitialClicked();
    }
}
