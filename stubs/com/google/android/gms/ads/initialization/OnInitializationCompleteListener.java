// Stand-in for AdMob's OnInitializationCompleteListener (ad service, not served here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
