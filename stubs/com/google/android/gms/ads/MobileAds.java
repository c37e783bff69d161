// Stand-in for AdMob's MobileAds (ad service, not served here): initializes at once and keeps the
// app volume.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static float appVolume = 1.0f;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("AdMob", "initialize");
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static float getAppVolume() {
        return appVolume;
    }
}
