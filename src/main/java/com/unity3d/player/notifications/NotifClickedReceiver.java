/*
 * Turns a notification tap into an analytics event and then a launch of UnityPlayerActivity.
 */
package com.unity3d.player.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.utills.UtilsHelper;

/**
 * Receives the tap on a notification that NotifReceiver posted: logs the click for its id and
 * opens the app.
 */
public class NotifClickedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, so the event is notif_-1_clicked; id 1008 gives
        // notif_1008_clicked.
        int notif_id = intent.getIntExtra("notifikacija_id", -1);
        UtilsHelper.LogNotifEventUsingFirebase(context, "notif_" + notif_id + "_clicked");

        Intent app_intent = new Intent(context, UnityPlayerActivity.class);
        // Required because a broadcast receiver's context is not an activity.
        app_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(app_intent);
    }
}
