/*
 * Drives the app's Firebase message path end to end. A broadcast shaped like an FCM delivery is
 * handed to FirebaseNotificationReceiver, the job it schedules is checked, and that job's work is
 * then run directly in EitvJobIntentService. A message that carries a notification body is
 * confirmed to the server with status "received" and the current device token. It is also stored
 * as JSON under its notification id and posted on the "EiTV_Notification" channel, and tapping it
 * opens SplashActivity. A message without a body leaves no receipt and no stored entry. The
 * @Before step clears JobIntentService's static enqueuer map so each test's own scheduler receives
 * the job.
 */
package com.telraren.eitvplay.notification.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.StandInTest;

public class FirebaseNotificationReceiverTest extends StandInTest {

    /** JobIntentService keeps (statically) the JobScheduler of the first Application; Robolectric makes one per test. */
    @Before
    public void forgetEarlierJobSchedulers() throws Exception {
        // The map is private and static in JobIntentService, so it is reached by reflection.
        // Without clearing it, a later test would enqueue through an enqueuer bound to an earlier
        // test's Application and JobScheduler. The pending-job lookup in receive would then not
        // see the job in this test's scheduler.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** The broadcast FCM sends the app for a message: its fields are the intent's extras. */
    private static Intent fcmBroadcast(String notificationId, String body) {
        // The action and package make the intent look like a platform FCM delivery addressed to
        // this app; the extras below carry the message itself.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("google.message_id", "0:1700000000000000%abc");
        intent.putExtra("google.sent_time", 1700000000000L);
        intent.putExtra("from", "000000000000");
        // A null body leaves out both the notification flag and the body text; the second test
        // uses this case to check that nothing is confirmed or stored.
        if (body != null) {
            intent.putExtra("gcm.n.e", "1");
            intent.putExtra("gcm.notification.body", body);
        }
        // The data fields ride as plain extras; the first test reads channel "c1" and media "m5"
        // back from the stored message.
        intent.putExtra("type", "channel.media");
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("channel_id", "c1");
        intent.putExtra("id", "m5");
        return intent;
    }

    /** The receiver enqueues job 999; the host then runs the job's work in EitvJobIntentService. */
    private static void receive(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        new FirebaseNotificationReceiver().onReceive(app, intent);
        // Receiving only enqueues work under job id 999, and the assertion shows it targets
        // EitvJobIntentService. The work is then run by calling onHandleWork with the same intent,
        // in place of the system running the scheduled job.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(999);
        assertEquals(EitvJobIntentService.class.getName(), job.getService().getClassName());
        Robolectric.setupService(EitvJobIntentService.class).onHandleWork(intent);
    }

    private static JsonArray receipts(JsonObject store) {
        // Before any receipt arrives the store may have no "notification_receipts" key; returning
        // an empty array keeps the size checks at zero instead of failing.
        return store.has("notification_receipts") ? store.getAsJsonArray("notification_receipts") : new JsonArray();
    }

    @Test
    public void aDataMessageIsConfirmedToTheServerStoredAndShown() throws Exception {
        // The token set here must come back in the receipt, showing the receipt carries the token
        // HttpRequester holds when the message is handled.
        HttpRequester.setFirebaseDeviceToken("fcm-token-1");
        receive(fcmBroadcast("n7", "Novo video no canal"));

        // The receipt reaches the server asynchronously, so the test waits for it before reading
        // the store.
        await(() -> receipts(server.store()).size() == 1);
        JsonObject receipt = receipts(server.store()).get(0).getAsJsonObject();
        assertEquals("n7", receipt.get("notification_id").getAsString());
        assertEquals("received", receipt.get("status").getAsString());
        assertEquals("fcm-token-1", receipt.get("token").getAsString());

        Application app = RuntimeEnvironment.getApplication();
        // The message is read back with Gson from the "centuryplay_shared_prefs" file, where it is
        // kept under its notification id "n7".
        SharedPreferences prefs = app.getSharedPreferences("centuryplay_shared_prefs", Context.MODE_PRIVATE);
        ChannelUpdateMessage stored = new Gson().fromJson(prefs.getString("n7", null), ChannelUpdateMessage.class);
        assertEquals("c1", stored.getChannelId());
        assertEquals("m5", stored.getMediaId());
        assertEquals("Novo video no canal", stored.getBody());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel has to exist for the notification posted on it to be shown, so its creation
        // is checked first.
        assertNotNull(manager.getNotificationChannel("EiTV_Notification"));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("EiTV_Notification", posted.get(0).getChannelId());
        assertEquals("Novo video no canal", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent must start SplashActivity, which the application records as
        // its next started activity.
        posted.get(0).contentIntent.send();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutBodyIsNeitherConfirmedNorStored() {
        HttpRequester.setFirebaseDeviceToken("fcm-token-1");
        // The bodiless n8 is received before n9. Waiting for at least one receipt and then finding
        // exactly one, for n9, shows that n8 did not produce the first receipt.
        receive(fcmBroadcast("n8", null));
        receive(fcmBroadcast("n9", "Outro aviso"));

        await(() -> receipts(server.store()).size() >= 1);
        assertEquals(1, receipts(server.store()).size());
        assertEquals("n9", receipts(server.store()).get(0).getAsJsonObject().get("notification_id").getAsString());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("centuryplay_shared_prefs", Context.MODE_PRIVATE);
        // Nothing is written under n8, while n9 is stored just as in the first test.
        assertFalse(prefs.contains("n8"));
        assertTrue(prefs.contains("n9"));
    }
}
