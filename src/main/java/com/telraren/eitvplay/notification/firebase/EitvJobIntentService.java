/*
 * Handles a push notification in the background. enqueueWork makes sure the notification channel
 * exists, sets up HttpRequester, and queues the intent. onHandleWork parses the intent extras into
 * a NotificationMessage and confirms receipt to the server, or hands that step to the application
 * when no device token exists yet. It then stores the message as JSON in shared preferences and
 * posts a system notification that opens SplashActivity. The channel id and notification id 0 are
 * shared with EitvMessagingService, which calls createNotificationChannel here before posting.
 */
package com.telraren.eitvplay.notification.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;

import base.BaseActivity;

public class EitvJobIntentService extends JobIntentService {

    private static final String CHANNEL_ID = "EiTV_Notification";

    /**
     * if SDK_INT is >= 26 then a new channel will be created. If the ID is the same, nothing happens
     */
    static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id passed to its builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The channel name comes from the app_name string, so the channel is listed under the
        // app's name in system settings.
        NotificationChannel channel = NotificationChannelFactory.createChannel(CHANNEL_ID, context.getString(R.string.app_name), importance);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    static void enqueueWork(Context context, Intent intent) {
        createNotificationChannel(context);

        // HttpRequester is configured statically here so that the calls in onHandleWork find the
        // application and server name already set.
        HttpRequester.setApplication(EitvApplication.getApplication());

        HttpRequester.setServerName("centuryplay");

        // 999 is the job id; JobIntentService expects every enqueue for one service class to use
        // the same id.
        enqueueWork(context, EitvJobIntentService.class, 999, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A null result from parseBundle skips everything below: nothing is confirmed, stored or
        // shown.
        NotificationMessage notification = NotificationMessage.parseBundle(intent.getExtras());

        if(notification != null) {
            // Without an initialized device token, receipt is not sent now; the application gets
            // the action "received" and the notification id instead.
            if(HttpRequester.firebaseDeviceTokenInitialized()) {
                HttpRequester.confirmReceiveNotification(null, notification.getNotificationId());
            }else{
                EitvApplication.requestDeviceToken("received", notification.getNotificationId());
            }

            // Each message is stored under its notification id as the key, so a repeated id
            // overwrites the earlier JSON. apply() writes asynchronously.
            SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            Gson gson = new Gson();
            String jsonNotification = gson.toJson(notification);
            editor.putString(notification.getNotificationId(), jsonNotification);
            editor.apply();

            Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent pendingIntent;
            // API 31 and later require an explicit mutability flag. Request code 0 with
            // FLAG_UPDATE_CURRENT makes every notification reuse one PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }else{
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(notification.getBody())
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Fixed id 0 replaces any notification this app posted earlier with id 0,
                // including those from EitvMessagingService.
                notificationManager.notify(0, builder.build());
            }
        }
    }

}
