/*
 * Robolectric tests that run UnityPlayerActivity through its lifecycle against the stubbed SDKs,
 * then read the results back from ShadowLog. Every AdMob load, show and click, every analytics
 * event and every Unity message is a log line under its tag. freshInstall clears the static
 * FirebaseRemoteConfig instance so no published or active value carries over between tests. launch
 * builds the activity and keeps its InterstitialHelper. publishAndFetch plays a console change and
 * moves the clock on an hour so the next resume passes the fetch interval. The tests cover the
 * banner, both interstitial placements and their remote config switches, native full-screen ads,
 * ad sound and the cached ad types.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.appopenad.AppOpenManager;
import com.unity3d.player.interstitial.InterstitialHelper;
import com.unity3d.player.remoteconfig.RemoteConfigHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Launches the app as Android does and then acts as the game and the user would. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * Log lines are matched by unit id; FINISH_AD equals the id in
     * InterstitialAfterFinishColoringHelper, and ENTRY_AD is the unit the entry helper loads.
     */
    static final String ENTRY_AD = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    static final String FINISH_AD = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    ActivityController<UnityPlayerActivity> controller;
    UnityPlayerActivity activity;
    InterstitialHelper helper;

    @Before
    public void freshInstall() {
        // No remote config fetched or published yet, as on a new install
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
    }

    private void launch() {
        // setup() runs create, start, post-create, resume and visible, so
        // RemoteConfigHelper.onResume has already run when launch returns.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        helper = activity.interstitialHelper;
    }

    /** Publishes the value under each key, and the app fetches it on its next resume an hour on. */
    private void publishAndFetch(Object value, String... keys) {
        for (String key : keys) FirebaseRemoteConfig.publish(key, value);
        // An hour must reach the minimum fetch interval the app sets; otherwise the fetch is
        // skipped and the old values are reactivated.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // Pausing and then resuming calls onResume again; idling then runs whatever the fetch
        // posted to the main looper.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    static int count(String tag, String message) {
        return Collections.frequency(logs(tag), message);
    }

    static int toGame(String method) {
        // Counts only messages sent with an empty argument; for example, InterstitialShown is
        // logged as CommunicationController.InterstitialShown().
        return count("Unity", "CommunicationController." + method + "()");
    }

    @Test
    public void startShowsBannerLoadsAdsAndFetchesConfig() {
        // Published before launch, so the first fetch, made during setup, already takes it.
        FirebaseRemoteConfig.publish("ads_time_frequency", 90);
        launch();

        // Nothing about banners is published, so this passes only if the in-app defaults show a
        // banner with the gameplay type BANNER.
        assertSame(activity.mainLayout, activity.bannerView.getParent());
        // The loads posted during onCreate have already completed by the time setup returns.
        assertTrue(logs("AdMob").containsAll(Arrays.asList("loaded " + ENTRY_AD, "loaded " + FINISH_AD)));
        assertEquals(1, count("Unity", "CommunicationController.SetTimeBetweenAds(90)"));
    }

    @Test
    public void entryInterstitialShowsOnLaterLaunch() {
        // A first launch that is destroyed has already stored first_entry as false, so the launch
        // below counts as a later launch.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup().destroy();
        launch();

        // The placement name becomes part of the event names, so entry_continue gives
        // Int_entry_continue_imp.
        helper.ShowInterstitial(activity, "entry_continue");

        assertEquals(1, count("AdMob", "show " + ENTRY_AD));
        assertEquals(1, toGame("InterstitialShown"));
        assertTrue(logs("FirebaseAnalytics").containsAll(Arrays.asList("Int_entry_continue_imp", "Interstitial_all_imp")));
        // Showing an interstitial clears the app-open flag until the ad is closed.
        assertFalse(AppOpenManager.isTimeForAppOpenAd);
    }

    @Test
    public void entryInterstitialFollowsItsRules() {
        launch();
        helper.ShowInterstitial(activity, "entry_continue");
        // With ads_show_onStart_FirstOpen unpublished, no entry ad is shown on the first launch.
        assertEquals("first entry", 0, count("AdMob", "show " + ENTRY_AD));

        // Turning it on lets the same first-launch activity show the entry ad after a fetch.
        publishAndFetch(true, "ads_show_onStart_FirstOpen");
        helper.ShowInterstitial(activity, "entry_continue");
        assertEquals(1, count("AdMob", "show " + ENTRY_AD));

        // The shown ad is used up: no fill, and a new load
        int loads = count("AdMob", "load " + ENTRY_AD);
        helper.ShowInterstitial(activity, "entry_continue");
        assertEquals(1, toGame("InterstitialNoFill"));
        // The failed show makes exactly one new load request.
        assertEquals(loads + 1, count("AdMob", "load " + ENTRY_AD));

        // Native first, with AdMob as the fallback while no native ad is loaded
        publishAndFetch(2, "ads_format_onStart");
        // A value of 2 selects native full screen, but no native ad is loaded, so AdMob is used
        // and the show count rises to 2.
        helper.ShowInterstitial(activity, "entry_continue");
        assertEquals(2, count("AdMob", "show " + ENTRY_AD));

        publishAndFetch(false, "ads_show_onStart");
        helper.setFullScreenNativeLoaded(true);
        // With ads_show_onStart false, nothing is shown, not even the native ad marked as loaded.
        helper.ShowInterstitial(activity, "entry_continue");
        assertEquals(2, count("AdMob", "show " + ENTRY_AD));
        assertEquals(0, toGame("ShowNativeAdInUnity"));
    }

    @Test
    public void adMobClickAndClose() {
        FirebaseRemoteConfig.publish("ads_show_onStart_FirstOpen", true);
        launch();
        helper.ShowInterstitial(activity, "entry_continue");

        // Plays the user clicking the ad on screen; the click goes out to Firebase, AppMetrica,
        // AppsFlyer and Unity.
        InterstitialAd.clickAdOnScreen();
        assertTrue(logs("FirebaseAnalytics").containsAll(Arrays.asList("Int_entry_continue_cl", "Interstitial_all_cl", "Ad_Click_All")));
        // Both lists are compared in order, so the order of the logging calls in the click path is
        // fixed: AppMetrica gets Ad_Click_All first, and AppsFlyer gets full_screen_ad_click
        // first.
        assertEquals(Arrays.asList("Ad_Click_All", "full_screen_ad_click"), logs("AppMetrica"));
        assertEquals(Arrays.asList("full_screen_ad_click", "Ad_Click_All"), logs("AppsFlyer"));
        assertEquals(1, toGame("InterstitialClicked"));

        InterstitialAd.closeAdOnScreen();
        // For the entry ad, InterstitialClosed is not sent at the close itself but within 500 ms
        // of main-looper time.
        assertEquals(0, toGame("InterstitialClosed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, toGame("InterstitialClosed"));
        assertTrue(AppOpenManager.isTimeForAppOpenAd);
        // The close starts a new load, so a second loaded line follows.
        assertEquals(2, count("AdMob", "loaded " + ENTRY_AD));
    }

    @Test
    public void nativeFullScreenAd() {
        FirebaseRemoteConfig.publish("ads_show_onStart_FirstOpen", true);
        FirebaseRemoteConfig.publish("ads_format_onStart", 2);
        launch();
        // Marks a native full-screen ad as available without any load.
        helper.setFullScreenNativeLoaded(true);

        helper.ShowInterstitial(activity, "entry_continue");
        assertEquals(1, toGame("ShowNativeAdInUnity"));
        assertEquals(1, toGame("InterstitialShown"));
        assertEquals(0, count("AdMob", "show " + ENTRY_AD));
        assertNull(activity.bannerView);
        assertEquals(0, activity.mainLayout.getChildCount());
        // Native events carry nt_ in the name, which keeps them apart from AdMob's
        // Int_entry_continue_imp.
        assertTrue(logs("FirebaseAnalytics").contains("Int_nt_entry_continue_imp"));

        helper.NativeInterstitialClicked();
        assertTrue(logs("FirebaseAnalytics").contains("Int_nt_entry_continue_cl"));
        assertEquals(Collections.singletonList("full_screen_ad_click"), logs("AppsFlyer"));
        // A native click already sends InterstitialClosed once, before the close itself.
        assertEquals(1, toGame("InterstitialClosed"));

        helper.NativeClosed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // NativeClosed sends a second InterstitialClosed after the same 500 ms delay and restores
        // the app-open flag.
        assertEquals(2, toGame("InterstitialClosed"));
        assertTrue(AppOpenManager.isTimeForAppOpenAd);
    }

    @Test
    public void adSoundOnAndOff() {
        launch();
        helper.EnableSoundForInterstitial();
        // Sound on sets the app volume to half; sound off sets it to zero.
        assertEquals(0.5f, MobileAds.getAppVolume(), 0);
        helper.DisableSoundForInterstitial();
        assertEquals(0.0f, MobileAds.getAppVolume(), 0);
    }

    @Test
    public void cachedAdTypesFollowPublishedValues() {
        launch();
        // The values alternate, so each fetch flips the cached types both ways; 7 must not be read
        // as native.
        int[] published = {2, 1, 2, 7};
        for (int value : published) {
            // All three keys get the same value, and each fetch comes one hour after the last.
            publishAndFetch(value, "ads_format_onStart", "ads_format_PlayAgain", "ads_format_onGamePlay");
            boolean nativeAd = value == 2;
            assertEquals(nativeAd, RemoteConfigHelper.getTypeOfAdOnEntry() == RemoteConfigHelper.TYPE_OF_AD_ON_ENTRY.NATIVE_FULLSCREEN);
            assertEquals(nativeAd, RemoteConfigHelper.getTypeOfAdOnFinishColoring() == RemoteConfigHelper.TYPE_OF_AD_ON_FINISH_COLORING.NATIVE_FULLSCREEN);
            assertEquals(nativeAd, RemoteConfigHelper.getTypeOfAdOnGamePlay() == RemoteConfigHelper.TYPE_OF_AD_ON_GAMEPLAY.NATIVE_BANNER);
        }
    }

    @Test
    public void finishColoringInterstitialUsesItsOwnAdUnit() {
        launch();
        // finish_coloring uses the unit of InterstitialAfterFinishColoringHelper and shows even on
        // the first launch.
        helper.ShowInterstitial(activity, "finish_coloring");
        assertEquals(1, count("AdMob", "show " + FINISH_AD));
        assertEquals(0, count("AdMob", "show " + ENTRY_AD));
        assertEquals(1, toGame("InterstitialShown"));
        InterstitialAd.closeAdOnScreen();
        // Unlike the entry ad, InterstitialClosed arrives at once here, without the 500 ms wait.
        assertEquals(1, toGame("InterstitialClosed"));

        publishAndFetch(2, "ads_format_PlayAgain");
        helper.setFullScreenNativeLoaded(true);
        // With format 2 and a native ad marked loaded, the native ad wins and FINISH_AD is not
        // shown again.
        helper.ShowInterstitial(activity, "finish_coloring");
        assertEquals(1, toGame("ShowNativeAdInUnity"));
        assertEquals(1, count("AdMob", "show " + FINISH_AD));

        publishAndFetch(false, "ads_show_PlayAgain");
        // ads_show_PlayAgain false turns finish-coloring ads off, so there is no second native
        // show.
        helper.ShowInterstitial(activity, "finish_coloring");
        assertEquals(1, toGame("ShowNativeAdInUnity"));
    }
}
