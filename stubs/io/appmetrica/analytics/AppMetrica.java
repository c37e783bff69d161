// Stand-in for AppMetrica analytics (its servers and keys can't be had here): logs each event.
package io.appmetrica.analytics;

import android.util.Log;

public class AppMetrica {

    public static void reportEvent(String eventName) {
        Log.i("AppMetrica", eventName);
    }
}
