// Stand-in for the AppsFlyer SDK (its servers and keys can't be had here): logs each event.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // eventValues and context are ignored.
        Log.i("AppsFlyer", eventName);
    }
}
