// Stand-in for Firebase Remote Config (firebase-config is not served here). publish() stands for
// the console; fetchAndActivate() takes what is published, at most once per minimum fetch
// interval, and makes it active. Getters read the active value, else the in-app default.
package com.google.firebase.remoteconfig;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> published = new HashMap<>();
    private Map<String, Object> fetched = new HashMap<>();
    private Map<String, Object> active = new HashMap<>();
    private Map<String, Object> defaults = new HashMap<>();
    private long minimumFetchIntervalInSeconds = 12 * 60 * 60;
    private Long lastFetchTime;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** What the console has published, taken by the next fetch. */
    public static void publish(String key, Object value) {
        getInstance().published.put(key, value);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalInSeconds = settings.minimumFetchIntervalInSeconds;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        long now = SystemClock.elapsedRealtime();
        // Inside the interval this skips the fetch silently and reactivates the old fetched
        // values, whereas Firebase fails the task with a throttling exception.
        if (lastFetchTime == null || now - lastFetchTime >= minimumFetchIntervalInSeconds * 1000) {
            lastFetchTime = now;
            fetched = new HashMap<>(published);
            Log.i("RemoteConfig", "fetched " + fetched);
        }
        return activate();
    }

    public Task<Boolean> activate() {
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    public boolean getBoolean(String key) {
        Object value = getValue(key);
        // Only "true" gives true here, whereas Firebase also reads values such as 1, yes and on as
        // true.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public long getLong(String key) {
        Object value = getValue(key);
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    private Object getValue(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }
}
