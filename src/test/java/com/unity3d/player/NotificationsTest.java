/*
 * Robolectric tests for the notification receivers. post() writes a 7x5 blue PNG to the cache dir
 * and broadcasts an intent to NotifReceiver carrying the subject and that photo's path. It then
 * runs the main looper until idle so the receiver finishes, and reads back the notification posted
 * under the intent's id. The tests check the notification's title, text, channel and large icon,
 * and the Firebase events captured by ShadowLog. They also check that tapping the content intent
 * logs a click and starts UnityPlayerActivity. Robolectric gives each test an empty log and a
 * fresh notification manager, which the exact-list assertions depend on.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.unity3d.player.notifications.NotifReceiver;
import com.unity3d.player.utills.UtilsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/** Delivers the notification intents as Android does. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    Application context = RuntimeEnvironment.getApplication();
    NotificationManager manager = context.getSystemService(NotificationManager.class);

    private Notification post(Intent intent) throws Exception {
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        context.sendBroadcast(intent.setClass(context, NotifReceiver.class)
                .putExtra(NotifReceiver.SUBJECT_KEY, "New pictures to color")
                .putExtra(NotifReceiver.PATH_FOR_LARGE_PHOTO, photo.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // The id extra, or -1 when it is absent, selects which posted notification is returned.
        return shadowOf(manager).getNotification(intent.getIntExtra(NotifReceiver.ID_KEY, -1));
    }

    private static int largeIconColor(Notification notification) {
        // Sampling one pixel is enough because the source photo is a single flat colour.
        return notification.getLargeIcon().getBitmap().getPixel(0, 0);
    }

    @Test
    public void postsNotification() throws Exception {
        Notification notification = post(new Intent().putExtra(NotifReceiver.ID_KEY, 1000));

        assertEquals("Coloring Book", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New pictures to color", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(UtilsHelper.NOTIF_CHANEL_NAME, notification.getChannelId());
        assertEquals(Color.BLUE, largeIconColor(notification));
        assertEquals(Collections.singletonList("one_day_notif_sent"), UnityPlayerActivityTest.logs("FirebaseAnalytics"));
    }

    @Test
    public void photoOnlyForItsIdsAndNothingWithoutId() throws Exception {
        assertEquals(Color.BLUE, largeIconColor(post(new Intent().putExtra(NotifReceiver.ID_KEY, 1002))));
        // For id 1004 the photo path is not used: the large icon has a colour other than the
        // photo's blue.
        assertEquals(0xFF9D0808, largeIconColor(post(new Intent().putExtra(NotifReceiver.ID_KEY, 1004))));

        // An intent with no id extra posts nothing, so only two notifications and two events
        // remain.
        post(new Intent());
        assertEquals(2, shadowOf(manager).size());
        assertEquals(Arrays.asList("three_day_notif_sent", "new_photos_notif_1_sent"), UnityPlayerActivityTest.logs("FirebaseAnalytics"));
    }

    @Test
    public void tapLogsClickAndOpensApp() throws Exception {
        // Sends the content PendingIntent as a tap would; idling the looper delivers the broadcast
        // to NotifClickedReceiver.
        post(new Intent().putExtra(NotifReceiver.ID_KEY, 1008)).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UnityPlayerActivityTest.logs("FirebaseAnalytics").contains("notif_1008_clicked"));
        // The application shadow records the activity start made from the receiver's context.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
    }
}
