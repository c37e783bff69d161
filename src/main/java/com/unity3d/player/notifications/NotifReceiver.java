/*
 * Builds and posts a local notification when a broadcast arrives whose extras carry a notification
 * id, a subject line and an optional image path. onReceive first cancels any notification showing
 * under that id. It then routes a tap to NotifClickedReceiver through a PendingIntent and picks a
 * large icon: a decoded file for ids 1000 and 1002, otherwise the bundled large_image. On Android
 * O and later it creates the channel, then posts and logs a per-id analytics event through
 * UtilsHelper. The manager field is assigned at the start of onReceive, and UnscheduleNotif
 * depends on it.
 */
package com.unity3d.player.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.R;
import com.unity3d.player.utills.UtilsHelper;

public class NotifReceiver extends BroadcastReceiver {

    /**
     * Extra keys the sender must use; ID_KEY must hold a non-negative int or the broadcast is
     * ignored.
     */
    public static final String ID_KEY = "ID_KEY";
    public static final String SUBJECT_KEY = "SUBJECT_KEY";
    public static final String PATH_FOR_LARGE_PHOTO = "PATH_FOR_LARGE_PHOTO";

    /**
     * Assigned on every onReceive; UnscheduleNotif reads it, so calling that method on an instance
     * before onReceive would hit a null field.
     */
    NotificationManager NM;

    @Override
    public void onReceive(Context context, Intent intent) {

        NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notif_id = intent.getIntExtra(ID_KEY, -1);
        // A missing id defaults to -1, so a broadcast without ID_KEY, or with a negative id, posts
        // nothing.
        if (notif_id < 0) return;

        // Cancelling first clears any notification still showing under the same id before it is
        // replaced.
        UnscheduleNotif(notif_id);
        String subject = intent.getStringExtra(SUBJECT_KEY);
        String photo_path = intent.getStringExtra(PATH_FOR_LARGE_PHOTO);

        Intent notif_click_intent = new Intent(context, NotifClickedReceiver.class);
        // The click receiver gets the same id under the "notifikacija_id" key.
        notif_click_intent.putExtra("notifikacija_id", notif_id);

        int flag_value = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;

        // Request code is 0 and the intent differs only in extras, so every notification shares
        // one PendingIntent; FLAG_UPDATE_CURRENT replaces its extras with the id set here, and
        // FLAG_ONE_SHOT lets it fire once.
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, notif_click_intent, flag_value);

        // The channel id given here and in setChannelId must match the channel created below for
        // the notification to show on Android O and later.
        NotificationCompat.Builder n_builder = new NotificationCompat.Builder(context, UtilsHelper.NOTIF_CHANEL_NAME)
                .setSmallIcon(R.drawable.small_image)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(subject)
                .setContentIntent(pintent)

                .setLights(0xFF9D0808, 1000, 2000)
                .setAutoCancel(true)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                .setWhen(System.currentTimeMillis())
                .setChannelId(UtilsHelper.NOTIF_CHANEL_NAME)
        ;

        n_builder.setColor(0xFF9D0808);
        // Priority only affects devices before Android O; on later versions the channel importance
        // decides.
        n_builder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Only ids 1000 and 1002 try the custom photo; every other id gets the bundled
        // large_image.
        boolean use_photo = false;
        if (notif_id == 1000) {
            use_photo = true;
        }
        if (notif_id == 1002) {
            use_photo = true;
        }

        if (use_photo == true) {
            try {
                // The path "init_path" means no photo was chosen and selects the bundled image; a
                // null path throws here and lands in the catch, with the same fallback.
                if (!photo_path.equals("init_path")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bounds pass only reads the image size into options without allocating
                    // pixels; the flag is cleared afterwards so the next call decodes the full
                    // bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photo_path, options);
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inPreferQualityOverSpeed = true;

                    // decodeFile returns null for an unreadable file instead of throwing, and that
                    // null is passed to setLargeIcon as is rather than falling back.
                    Bitmap photo_bitmap = BitmapFactory.decodeFile(photo_path,
                            options);
                    n_builder.setLargeIcon(photo_bitmap);
                } else {
                    n_builder.setLargeIcon(
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.large_image));
                }
            } catch (Exception e) {
                // Any exception on the photo path falls back to the bundled image.
                n_builder.setLargeIcon(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.large_image));
            }
        } else {
            n_builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.large_image));
        }

        // Creating a channel that already exists does not throw, and once a channel exists its
        // importance is not raised by later calls like this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(UtilsHelper.NOTIF_CHANEL_NAME, UtilsHelper.NOTIF_CHANEL_NAME, importance);
                NM.createNotificationChannel(notificationChannel);
            } catch (Exception ignored) {

            }
        }

        // Posting under notif_id means a later broadcast with the same id replaces this
        // notification.
        NM.notify(notif_id, n_builder.build());

        // Ids not listed here, such as 1003 or anything outside 1000 to 1015, still post a
        // notification but log no event.
        if (notif_id == 1000)
            UtilsHelper.LogNotifEventUsingFirebase(context, "one_day_notif_sent");
        else if (notif_id == 1002)
            UtilsHelper.LogNotifEventUsingFirebase(context, "three_day_notif_sent");
        else if (notif_id == 1001)
            UtilsHelper.LogNotifEventUsingFirebase(context, "suterday_notif_sent");
        else if (notif_id == 1004)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_1_sent");
        else if (notif_id == 1005)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_2_sent");
        else if (notif_id == 1006)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_3_sent");
        else if (notif_id == 1007)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_4_sent");
        else if (notif_id == 1008)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_5_sent");
        else if (notif_id == 1009)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_6_sent");
        else if (notif_id == 1010)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_7_sent");
        else if (notif_id == 1011)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_8_sent");
        else if (notif_id == 1012)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_9_sent");
        else if (notif_id == 1013)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_10_sent");
        else if (notif_id == 1014)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_11_sent");
        else if (notif_id == 1015)
            UtilsHelper.LogNotifEventUsingFirebase(context, "new_photos_notif_12_sent");
    }

    /**
     * Cancels by id through NM, which onReceive must have set first.
     */
    public void UnscheduleNotif(int notif_id) {
        NM.cancel(notif_id);
    }

}
