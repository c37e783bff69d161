/*
 * Wraps Firebase Remote Config to supply ad settings to the app and to the Unity side. The
 * constructor sets a one-hour minimum fetch interval and registers an in-app default for each key
 * below. Each onResume starts a fetch unless one is still in flight. When a fetch completes,
 * successful or not, the ad interval is sent to Unity and the three cached ad-format enums are
 * refreshed. The static boolean getters read the live config on every call, while the static enum
 * getters return values cached at the last completed fetch, or the initial values before one.
 */
package com.unity3d.player.remoteconfig;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;


public class RemoteConfigHelper {

    /**
     * Parameter keys; each must match the console key exactly and has a default registered in
     * InitRemoteConfig.
     */
    private final static String show_banner_ads = "show_banner_ads";
    private final static String show_app_open_ads = "show_app_open_ads";
    private final static String show_ads_on_start = "show_ads_on_start";
    private final static String show_banner_first = "show_banner_first";
    private final static String ads_time_frequency = "ads_time_frequency";
    private final static String ads_format_onGamePlay = "ads_format_onGamePlay";
    private final static String ads_show_onGamePlay = "ads_show_onGamePlay";
    private final static String ads_format_PlayAgain = "ads_format_PlayAgain";
    private final static String ads_show_PlayAgain = "ads_show_PlayAgain";
    private final static String ads_format_onStart = "ads_format_onStart";
    private final static String ads_show_onStart = "ads_show_onStart";
    private final static String ads_show_onResume = "ads_show_onResume";
    private final static String ads_show_onStart_FirstOpen = "ads_show_onStart_FirstOpen";
    private final static String interstitialFirstParam = "interstitial_first_android";

    /**
     * Cached ad choices, static so they persist across helper instances; they keep these initial
     * values until the first fetch completes and the setters run.
     */
    private static TYPE_OF_AD_ON_ENTRY typeOfAdOnEntry = TYPE_OF_AD_ON_ENTRY.INTERSTITIAL;
    private static TYPE_OF_AD_ON_FINISH_COLORING typeOfAdOnFinishColoring = TYPE_OF_AD_ON_FINISH_COLORING.INTERSTITIAL;
    private static TYPE_OF_AD_ON_GAMEPLAY type_of_ad_on_gameplay = TYPE_OF_AD_ON_GAMEPLAY.BANNER;
    private static boolean interstitial_first = false;

    Activity activityInstance;
    /**
     * Overwritten by each constructor; getInstance returns the same default-app instance, so the
     * listener and the static getters reach the same object.
     */
    static FirebaseRemoteConfig mFirebaseRemoteConfig;

    private static final int FETCH_INTERVAL_TIME = 21600;
    /**
     * Guards against overlapping fetches; set before the fetch starts and cleared only in the
     * completion listener.
     */
    boolean taskStarted = false;

    public RemoteConfigHelper(Activity activity) {
        activityInstance = activity;
        InitRemoteConfig();
    }

    private void InitRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With a 3600-second minimum, fetches within an hour of the last successful one are served
        // from cache, so console changes can take up to an hour to reach a device.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter values. An app uses the in-app default values, and
        // when you need to adjust those defaults, you set an updated value for only the values you
        // want to change in the Firebase console.
        Map<String, Object> map = new HashMap<>();

        map.put(interstitialFirstParam, false);
        map.put(show_app_open_ads, false);
        map.put(show_ads_on_start, true);
        map.put(show_banner_ads, true);
        map.put(show_banner_first, true);
        // 1 * 60 gives 60, which SetTimeBetweenAdsInSeconds sends to Unity as the string "60".
        map.put(ads_time_frequency, 1 * 60);
        map.put(ads_format_onGamePlay, 1);//1-banner, 2-native_banner
        map.put(ads_show_onGamePlay, true);
        map.put(ads_format_PlayAgain, 1);//1-interstitial, 2-native_fullscreen
        map.put(ads_show_PlayAgain, true);
        map.put(ads_format_onStart, 1);//1-interstitial, 2-native_fullscreen
        map.put(ads_show_onStart, true);
        map.put(ads_show_onResume, true);
        map.put(ads_show_onStart_FirstOpen, false);

        // Defaults apply asynchronously; a getter that runs before they are applied and before any
        // fetch returns the library's type default, false or 0.
        mFirebaseRemoteConfig.setDefaultsAsync(map);
    }

    private void LogToConsole(String log) {
    }

    private void StartFRCFetchTask() {
        // Returns early while a fetch is in flight, so repeated onResume calls run at most one
        // fetch at a time.
        if (taskStarted) return;

        taskStarted = true;//blokira pokretanje vise izvrsavanja FRC taska
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            RemoteConfigHelper.mFirebaseRemoteConfig.activate();
                        }

                        // Runs whether or not the fetch succeeded; on failure the values come from
                        // the last activated config or the defaults.
                        SetTimeBetweenAdsInSeconds();
                        setTypeOfAdOnStart();
                        setTypeOfAdOnFinishColoring();
                        setTypeOfAdOnGamePlay();

                        LogToConsole("task_finished");
                        taskStarted = false;//odblokira pokretanje sledeceg izvrsavanja FRC taska
                    }
                });
    }

    private void SetTimeBetweenAdsInSeconds() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The long is narrowed to int and passed as the message argument to the SetTimeBetweenAds
        // method on Unity's CommunicationController object.
        int timeInSeconds = (int) remoteConfig.getLong(ads_time_frequency);
        String timeInSecondsForSendToUnity = String.valueOf(timeInSeconds);
        Log.i("time_test", "timeInSecondsForSendToUnity");
        UnityPlayer.UnitySendMessage("CommunicationController", "SetTimeBetweenAds", timeInSecondsForSendToUnity);
    }

    //metoda za proveru da li za app open ad koristi remote config
    public static boolean isAppOpenAdsEnabledOnRemoteConfig() {
        // Reads ads_show_onResume, default true, fresh on every call.
        return FirebaseRemoteConfig.getInstance().getBoolean(ads_show_onResume);

    }

    /**
     * Reads ads_show_onStart, default true.
     */
    public static boolean isShowAdOnStart() {
        return FirebaseRemoteConfig.getInstance().getBoolean(ads_show_onStart);

    }

    /**
     * Reads ads_show_PlayAgain, default true.
     */
    public static boolean isShowAdOnFinishColoring() {
        return FirebaseRemoteConfig.getInstance().getBoolean(ads_show_PlayAgain);
    }

    /**
     * Reads ads_show_onStart_FirstOpen, default false.
     */
    public static boolean isShowAdOnFirstEntryInApp() {
        return FirebaseRemoteConfig.getInstance().getBoolean(ads_show_onStart_FirstOpen);
    }

    /**
     * Reads ads_show_onGamePlay, default true.
     */
    public static boolean isBannerNeedToShow() {
        return FirebaseRemoteConfig.getInstance().getBoolean(ads_show_onGamePlay);
    }


    /**
     * Each call starts a fetch unless one is already in flight.
     */
    public void onResume() {
        StartFRCFetchTask();
    }


    /**
     * Any value other than 1 or 2, including 0 from a missing key, maps to INTERSTITIAL; for
     * example a remote 2 selects NATIVE_FULLSCREEN.
     */
    public void setTypeOfAdOnStart() {
        int type = (int) FirebaseRemoteConfig.getInstance().getLong(ads_format_onStart);

        switch (type) {
            case 1:
                typeOfAdOnEntry = TYPE_OF_AD_ON_ENTRY.INTERSTITIAL;
                break;
            case 2:
                typeOfAdOnEntry = TYPE_OF_AD_ON_ENTRY.NATIVE_FULLSCREEN;
                break;

            default:
                typeOfAdOnEntry = TYPE_OF_AD_ON_ENTRY.INTERSTITIAL;
        }

    }

    /**
     * Returns the value cached by the last completed fetch, not the live config.
     */
    public static TYPE_OF_AD_ON_ENTRY getTypeOfAdOnEntry() {
        return typeOfAdOnEntry;
    }

    /**
     * Same mapping as setTypeOfAdOnStart, read from ads_format_PlayAgain.
     */
    public void setTypeOfAdOnFinishColoring() {
        int type = (int) FirebaseRemoteConfig.getInstance().getLong(ads_format_PlayAgain);

        switch (type) {
            case 1:
                typeOfAdOnFinishColoring = TYPE_OF_AD_ON_FINISH_COLORING.INTERSTITIAL;
                break;
            case 2:
                typeOfAdOnFinishColoring = TYPE_OF_AD_ON_FINISH_COLORING.NATIVE_FULLSCREEN;
                break;

            default:
                typeOfAdOnFinishColoring = TYPE_OF_AD_ON_FINISH_COLORING.INTERSTITIAL;
        }
    }

    public static TYPE_OF_AD_ON_FINISH_COLORING getTypeOfAdOnFinishColoring() {
        return typeOfAdOnFinishColoring;
    }

    /**
     * A remote 2 selects NATIVE_BANNER; any other value falls back to BANNER.
     */
    public void setTypeOfAdOnGamePlay() {
        int type = (int) FirebaseRemoteConfig.getInstance().getLong(ads_format_onGamePlay);

        switch (type) {
            case 1:
                type_of_ad_on_gameplay = TYPE_OF_AD_ON_GAMEPLAY.BANNER;
                break;
            case 2:
                type_of_ad_on_gameplay = TYPE_OF_AD_ON_GAMEPLAY.NATIVE_BANNER;
                break;
            default:
                type_of_ad_on_gameplay = TYPE_OF_AD_ON_GAMEPLAY.BANNER;
        }


    }

    public static TYPE_OF_AD_ON_GAMEPLAY getTypeOfAdOnGamePlay() {
        return type_of_ad_on_gameplay;
    }


    /**
     * The numbers match the remote codes, but the setters switch on literals and never call
     * getValue, so changing them here does not change how remote values are parsed.
     */
    public enum TYPE_OF_AD_ON_ENTRY {
        INTERSTITIAL(1),
        NATIVE_FULLSCREEN(2);

        private final int value;

        TYPE_OF_AD_ON_ENTRY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Numeric codes match those switched on in setTypeOfAdOnFinishColoring.
     */
    public enum TYPE_OF_AD_ON_FINISH_COLORING {
        INTERSTITIAL(1),
        NATIVE_FULLSCREEN(2);

        private final int value;

        TYPE_OF_AD_ON_FINISH_COLORING(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Numeric codes match those switched on in setTypeOfAdOnGamePlay.
     */
    public enum TYPE_OF_AD_ON_GAMEPLAY {
        BANNER(1),
        NATIVE_BANNER(2);

        private final int value;

        TYPE_OF_AD_ON_GAMEPLAY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
