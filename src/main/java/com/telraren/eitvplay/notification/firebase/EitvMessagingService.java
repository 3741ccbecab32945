/*
 * Receives Firebase Cloud Messaging messages and acts only on those that carry a notification
 * payload. Each is parsed into a NotificationMessage and shown as a system notification that opens
 * MainActivity with the message attached. The message is then passed to a listener, if one was
 * registered through setNotificationListener. It posts on the channel that
 * EitvJobIntentService.createNotificationChannel creates, using the same channel id.
 */
package com.telraren.eitvplay.notification.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.telraren.centuryplay.R;
import com.telraren.eitvplay.userinterface.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;

public class EitvMessagingService extends FirebaseMessagingService {

    /**
     * The weak reference means registering does not keep the listener alive; once the listener is
     * collected, get() returns null.
     */
    public static WeakReference<NotificationListener> notificationListener;
    private static final String CHANNEL_ID = "EiTV_Notification";

    public interface NotificationListener {
        void onNotificationArrived(NotificationMessage notificationMessage);
    }

    public static void setNotificationListener(NotificationListener listener) {
        notificationListener = new WeakReference<>(listener);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages, which have no notification part, are ignored.
        if (remoteMessage.getNotification() != null) {
            NotificationMessage notification = NotificationMessage.parseRemoteMessage(remoteMessage);

            if(notification != null) {
                showSystemNotification(getResources().getString(R.string.app_name), notification);
            }
        }
    }

    private void showSystemNotification(String title, NotificationMessage notification) {
        // The channel must exist on API 26 and later before anything is posted on it.
        EitvJobIntentService.createNotificationChannel(this);

        Intent mainIntent = new Intent(this, MainActivity.class);
        // The parsed message is attached as the extra "notification" for MainActivity to read.
        mainIntent.putExtra("notification", notification);
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_IMMUTABLE satisfies the mutability requirement of API 31 and later. FLAG_ONE_SHOT
        // lets the PendingIntent be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(title)
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

        // Get an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 0 replaces any earlier notification from this app that also used 0.
        if (mNotifyMgr != null) {
            // Build the notification and issues it with notification manager.
            mNotifyMgr.notify(0, builder.build());
        }

        if(notificationListener != null) {
            try{
                // If the listener was collected, get() returns null and the NullPointerException
                // is caught and printed, like any exception the listener throws.
                notificationListener.get().onNotificationArrived(notification);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
