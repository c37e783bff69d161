// Stand-in for AdMob's InitializationStatus (ad service, not served here).
package com.google.android.gms.ads.initialization;

/**
 * Empty here; AdMob's interface declares getAdapterStatusMap.
 */
public interface InitializationStatus {
}
