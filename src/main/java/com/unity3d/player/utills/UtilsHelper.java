/*
 * Static wrappers that send an event name with no parameters to Firebase Analytics or AppMetrica,
 * plus the notification channel id.
 */
package com.unity3d.player.utills;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayerActivity;

import io.appmetrica.analytics.AppMetrica;

public class UtilsHelper {

    // Id and name of the channel that the local notifications are posted on
    public static final String NOTIF_CHANEL_NAME = "coloring_notifications";

    public static void LogToFirebase(String event) {
        // Needs UnityPlayerActivity.activityInstance, so it may only be called after the
        // activity's onCreate; before that it dereferences null.
        FirebaseAnalytics.getInstance(UnityPlayerActivity.activityInstance.getApplicationContext()).logEvent(event, null);
    }

    public static void LogEventUsingAppMetrica(String event) {
        AppMetrica.reportEvent(event);
    }

    /**
     * Takes a context instead, so receivers can log while no activity exists.
     */
    public static void LogNotifEventUsingFirebase(Context context, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }
}
