/*
 * Shows full-screen ads from three sources: an AdMob interstitial kept here, a second AdMob
 * interstitial owned by InterstitialAfterFinishColoringHelper, and a native full-screen ad drawn
 * inside Unity. loadInterstitialsOnStart must run before ShowInterstitial is called with
 * "finish_coloring", because that path uses the helper it creates. ShowInterstitial reads
 * RemoteConfigHelper to pick which source to try first for the given location, and falls back to
 * the other. Shown and closed states reach the registered InterstitialHelperInterface.
 * AppOpenManager.isTimeForAppOpenAd is cleared while an ad is up and set again 500 ms after it
 * closes. A loaded AdMob ad that is not shown is rebuilt by a Handler timer after 59 minutes.
 */
package com.unity3d.player.interstitial;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.appopenad.AppOpenManager;
import com.unity3d.player.remoteconfig.RemoteConfigHelper;
import com.unity3d.player.utills.UtilsHelper;

public class InterstitialHelper {


    /**
     * Static, so the last location passed to ShowInterstitial is shared by every instance and
     * builds per-location event names such as "Int_entry_continue_imp".
     */
    public static String firebase_log_interstititialLoaction = "";
    /**
     * Set from outside through setFullScreenNativeLoaded and read only by
     * CustumNativeInterstitialReadyAndPlayed, which does not reset it after showing.
     */
    public boolean fullScreenNativeLoaded = false;
    // ----------------> Log Fire Base  <------------------
    String firebase_log_Interstitial_all_impresion = "Interstitial_all_imp";
    String firebase_log_Interstitial_all_clicks = "Interstitial_all_cl";
    public static String logForAllFullScreeAdClicked = "full_screen_ad_click";
    // Time a loaded interstitial stays valid before it is reloaded
    final long ADMOB_VALIDITY_TIME = 59 * 60 * 1000;
    /**
     * The Handler binds to the looper of the thread that constructs this object; the delay is 59 *
     * 60 * 1000 = 3,540,000 ms.
     */
    Handler admobValidityHandler = new Handler();
    /**
     * Rebuilds the AdMob ad instead of showing it, so an ad loaded at time T is replaced at T + 59
     * minutes unless it is shown first.
     */
    Runnable admobValidityRunnable = new Runnable() {
        @Override
        public void run() {

            InvalidateAdmob();
        }
    };
    // -> Interstitial helper interface
    InterstitialHelperInterface interstitialHelperInterface = null;
    /**
     * Stays null until loadAdMobInterstitiaOnFinishColoring runs.
     */
    InterstitialAfterFinishColoringHelper interstitialAfterFinishColoringHelper; // for admob interstitial on finish coloring
    // Log tag
    private final String LOG_TAG = "interstitial_helper_log";
    // Is logging enabled
    boolean logEnabled = false;
    // Activity instance
    public Activity activityInstance = null;
    public UnityPlayerActivity unityPlayerActivity = null;
    // interstitial instances
    private String adMobInterstitialID;
    private InterstitialAd ad_mob_interstitialAd;
    private boolean interstitialShown = false;

    /**
     * Only stores its arguments; no ad is requested until loadInterstitialsOnStart.
     */
    public InterstitialHelper(Activity activityInstance, boolean logEnabled, UnityPlayerActivity unityPlayerActivity) {
        this.logEnabled = logEnabled;
        this.activityInstance = activityInstance;
        this.unityPlayerActivity = unityPlayerActivity;
        interstitialShown = false;
        adMobInterstitialID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    }

    public void setFullScreenNativeLoaded(boolean fullScreenNativeLoaded) {
        LogToConsole("setFullScreenNativeLoaded called with arg--> "+fullScreenNativeLoaded);
        this.fullScreenNativeLoaded = fullScreenNativeLoaded;
    }

    // Set Interstitial helper interface

    public void setInterstitialHelperInterface(InterstitialHelperInterface _interstitialHelperInterface) {
        interstitialHelperInterface = _interstitialHelperInterface;
    }

    // Set interstitial shown to interstitial view closed

    private void setInterstitialShown(boolean interstitialShown) {
        // Stores the flag, then reports true as InterstitialShown and false as InterstitialClosed;
        // with no interface registered, only the flag changes.
        this.interstitialShown = interstitialShown;
        if(interstitialShown){
            if(interstitialHelperInterface != null) {
                interstitialHelperInterface.InterstitialShown();
            }
        }else{
            if(interstitialHelperInterface != null) {
                interstitialHelperInterface.InterstitialClosed();
            }
        }
    }

    //--> Load interstitial on app start
    public void loadInterstitialsOnStart() {
        loadGoogleAdmobInterstitial();
        loadAdMobInterstitiaOnFinishColoring();
    }

    /***
     *  Interstitial On finish coloring
     */

    private void loadAdMobInterstitiaOnFinishColoring() {
        // Each call replaces the previous helper. The bridge sets interstitialShown directly and
        // forwards every event to the same interface the main AdMob ad uses.
        interstitialAfterFinishColoringHelper = new InterstitialAfterFinishColoringHelper(activityInstance, false, unityPlayerActivity);
        interstitialAfterFinishColoringHelper.setInterstitialHelperInterface(new InterstitialAfterFinishColoringHelper.InterstitialHelperInterface() {
            @Override
            public void InterstitialShown() {
                interstitialShown = true;
                interstitialHelperInterface.InterstitialShown();
            }

            @Override
            public void InterstitialClosed() {
                interstitialShown = false;
                interstitialHelperInterface.InterstitialClosed();
            }

            @Override
            public void InterstitialNoFill() {
                interstitialHelperInterface.InterstitialNoFill();
            }

            @Override
            public void InterstitialClicked() {
                interstitialHelperInterface.InterstitialClicked();
            }
        });
    }

    /***
     *   AdMob Interstitial Methods
     */

    private void InvalidateAdmob() {
        // Drops the current ad object, creates a new one, requests a fresh ad and attaches the
        // same listener, whose onAdLoaded restarts the expiry timer.
        ad_mob_interstitialAd = new InterstitialAd(activityInstance);
        ad_mob_interstitialAd.setAdUnitId(adMobInterstitialID);
        AdRequest adRequest = new AdRequest.Builder().build();
        ad_mob_interstitialAd.loadAd(adRequest);
        setListenersForAdMobInterstitial();
    }


    private void loadGoogleAdmobInterstitial()
    {
        // Any pending expiry is cancelled first; onAdLoaded schedules it again once the new
        // request succeeds.
        UnscheduleAdmobValidityHandler();
        // MobileAds.initialize and creation of the ad object happen only on first use; later calls
        // reuse the object.
        if(ad_mob_interstitialAd == null) {
            MobileAds.initialize(activityInstance, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            ad_mob_interstitialAd = new InterstitialAd(activityInstance);
            ad_mob_interstitialAd.setAdUnitId(adMobInterstitialID);
            setListenersForAdMobInterstitial();
        }
        // A request goes out only when the ad is neither loading nor loaded, so repeated calls,
        // such as one on every no-fill, do not stack requests.
        if(!ad_mob_interstitialAd.isLoading() && !ad_mob_interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            ad_mob_interstitialAd.loadAd(adRequest);
        }
    }

    private void setListenersForAdMobInterstitial() {
        ad_mob_interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Each successful load restarts the 59-minute expiry timer.
                ScheduleAdmobValidityHandler();
            }

            // No retry here; loading happens again only the next time loadGoogleAdmobInterstitial
            // runs.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                setInterstitialShown(true);
                // Uses the location from the latest ShowInterstitial call, for example
                // "Int_finish_coloring_imp".
                UtilsHelper.LogToFirebase("Int_" + firebase_log_interstititialLoaction + "_imp");
                UtilsHelper.LogToFirebase(firebase_log_Interstitial_all_impresion);
                // Keeps app-open ads from appearing while the interstitial is visible.
                AppOpenManager.isTimeForAppOpenAd = false;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the app through the ad is counted as a click, sent to Firebase,
                // AppMetrica and AppsFlyer under both per-location and aggregate names.
                UtilsHelper.LogToFirebase("Int_" + firebase_log_interstititialLoaction + "_cl");
                UtilsHelper.LogToFirebase(firebase_log_Interstitial_all_clicks);
                UtilsHelper.LogEventUsingAppMetrica("Ad_Click_All");
                UtilsHelper.LogToFirebase("Ad_Click_All");
                unityPlayerActivity.LogEventUsingAppsFlyer(logForAllFullScreeAdClicked);
                unityPlayerActivity.LogEventUsingAppsFlyer("Ad_Click_All");
                UtilsHelper.LogEventUsingAppMetrica(logForAllFullScreeAdClicked);
                interstitialHelperInterface.InterstitialClicked();
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setInterstitialShown(false);
                        AppOpenManager.isTimeForAppOpenAd = true;
                    }
                },500);
                LogToConsole("----> Ad mob closed");
                // The closed ad is no longer loaded, so this issues a new request.
                loadGoogleAdmobInterstitial();
            }
        });
    }

    public void EnableSoundForInterstitial() {
        // Sets the app-wide MobileAds volume: 0.5 here for half volume, 0.0 in
        // DisableSoundForInterstitial to mute.
        MobileAds.setAppVolume(0.5f);
    }

    public void DisableSoundForInterstitial() {
        MobileAds.setAppVolume(0.0f);
    }

    //--> Show available interstitial
    public void ShowInterstitial(Activity activityForPresentingInterstitial, String logLocation){
        // Stored before any check, so logging for this attempt uses the new location even when
        // nothing is shown.
        firebase_log_interstititialLoaction = logLocation;
        // Set to true first; an ad path sets it back to false only when an ad actually shows.
        AppOpenManager.isTimeForAppOpenAd = true;
        //--> Check interstitial context

        if(activityInstance == null || activityForPresentingInterstitial == null){
            LogToConsole("----> Interstitial helper can't show interstitial");
            if(activityInstance == null){
                LogToConsole("----> Activity instance for interstitial helper is null");
            }else if(activityForPresentingInterstitial == null){
                LogToConsole("----> Activity for presenting interstitial helper is null");
            }
            if(interstitialHelperInterface != null) {
                interstitialHelperInterface.InterstitialNoFill();
            }
            return;
        }

        // check and show interstitials
        if(logLocation.equals("entry_continue")){
            // Remote config can turn off the entry ad entirely, and separately on the first entry;
            // these early returns send no no-fill.
            if(!RemoteConfigHelper.isShowAdOnStart()){
                return;
            }

            if(UnityPlayerActivity.activityInstance != null) {
                if (UnityPlayerActivity.activityInstance.isFirstEntry()) {
                    if (!RemoteConfigHelper.isShowAdOnFirstEntryInApp()) {
                        return;
                    }
                }
            }
            // The empty branches make a chain: the second source is tried only if the first
            // returns false. Example: with INTERSTITIAL and no loaded AdMob ad, a reload starts
            // and InterstitialNoFill fires, then the native ad is shown if fullScreenNativeLoaded
            // is set, so the listener can get NoFill followed by Shown.
            if(RemoteConfigHelper.getTypeOfAdOnEntry() == RemoteConfigHelper.TYPE_OF_AD_ON_ENTRY.INTERSTITIAL){
                if(AdmobInterstitialReadyAndPlayed()){ }
                else if(CustumNativeInterstitialReadyAndPlayed()){}
            }else{
                if(CustumNativeInterstitialReadyAndPlayed()){}
                else if(AdmobInterstitialReadyAndPlayed()){ }
            }
        }
        else if(logLocation.equals("finish_coloring")){
            if(!RemoteConfigHelper.isShowAdOnFinishColoring()){
                return;
            }
            if(RemoteConfigHelper.getTypeOfAdOnFinishColoring() == RemoteConfigHelper.TYPE_OF_AD_ON_FINISH_COLORING.INTERSTITIAL){
                // This path uses the separate finish-coloring AdMob ad held by
                // interstitialAfterFinishColoringHelper rather than ad_mob_interstitialAd.
                if(interstitialAfterFinishColoringHelper.AdmobInterstitialOnFinishColoringReadyAndPlayed()){ }
                else if(CustumNativeInterstitialReadyAndPlayed()){}
            }else{
                if(CustumNativeInterstitialReadyAndPlayed()){}
                else if(interstitialAfterFinishColoringHelper.AdmobInterstitialOnFinishColoringReadyAndPlayed()){ }
            }
        }
    }

    private boolean AdmobInterstitialReadyAndPlayed() {
        // When the ad is loaded, the expiry timer is cancelled so the ad is not rebuilt while it
        // is on screen.
        if(ad_mob_interstitialAd != null && ad_mob_interstitialAd.isLoaded()){
            UnscheduleAdmobValidityHandler();
            ad_mob_interstitialAd.show();
            return true;
        }else{
            // Otherwise a load is requested for a later attempt and no-fill is reported at once,
            // before any native fallback is tried.
            loadGoogleAdmobInterstitial();
            if(interstitialHelperInterface != null) {
                interstitialHelperInterface.InterstitialNoFill();
            }
            return false;
        }
    }

    private boolean CustumNativeInterstitialReadyAndPlayed() {
        // Unity draws the native ad; this side only sends the message, logs the impression,
        // removes the banner and marks the ad as shown.
        if(fullScreenNativeLoaded) {
            UtilsHelper.LogToFirebase("Int_nt_" + firebase_log_interstititialLoaction + "_imp");
            UtilsHelper.LogToFirebase(firebase_log_Interstitial_all_impresion);
            // Calls the method "ShowNativeAdInUnity" on the Unity object "CommunicationController"
            // with an empty argument.
            UnityPlayer.UnitySendMessage("CommunicationController",
                    "ShowNativeAdInUnity", "");
            setInterstitialShown(true);
            if (UnityPlayerActivity.activityInstance != null) {
                UnityPlayerActivity.activityInstance.RemoveBanner();
            }
            AppOpenManager.isTimeForAppOpenAd = false;
            return true;
        }
        return false;
    }

    /**
     * Called when Unity's native ad closes; uses the same 500 ms delay as the AdMob close path.
     */
    public void NativeClosed(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setInterstitialShown(false);
                AppOpenManager.isTimeForAppOpenAd = true;
            }
        },500);
    }

    /**
     * Marks the ad closed at once, with no delay, so a click followed by NativeClosed reports
     * InterstitialClosed twice.
     */
    public void NativeInterstitialClicked(){
        UtilsHelper.LogToFirebase("Int_nt_" + firebase_log_interstititialLoaction + "_cl");
        UtilsHelper.LogToFirebase(firebase_log_Interstitial_all_clicks);
        UtilsHelper.LogEventUsingAppMetrica(logForAllFullScreeAdClicked);
        unityPlayerActivity.LogEventUsingAppsFlyer(logForAllFullScreeAdClicked);
        setInterstitialShown(false);
    }


    public boolean onBackPressed() {
        return false;
    }

    public void onResume(Activity activityInstance) {

    }

    public void onPause(Activity activityInstance) {

    }

    public void onStop(Activity activityInstance) {

    }

    public void onStart(Activity activityInstance) {

    }

    /**
     * Cancels the pending expiry so the runnable does not build a new ad after teardown; with
     * activityInstance null, later ShowInterstitial calls report no-fill.
     */
    public void onDestroy() {
        LogToConsole("----> Interstitial helper onDestroy called");
        UnscheduleAdmobValidityHandler();
        activityInstance = null;
    }

    private void UnscheduleAdmobValidityHandler() {
        if (admobValidityHandler != null && admobValidityRunnable != null) {
            admobValidityHandler.removeCallbacks(admobValidityRunnable);
        }
    }

    private void ScheduleAdmobValidityHandler() {
        // Cancelling first keeps at most one expiry pending.
        UnscheduleAdmobValidityHandler();
        admobValidityHandler.postDelayed(admobValidityRunnable, ADMOB_VALIDITY_TIME);
    }

    private void LogToConsole(String log) {
    }

    /**
     * Callback implementation
     */

    public interface InterstitialHelperInterface {
        void InterstitialShown();

        void InterstitialClosed();

        /**
         * Sent when the activity is missing or when no AdMob ad is loaded at show time.
         */
        void InterstitialNoFill();

        void InterstitialClicked();
    }


}
