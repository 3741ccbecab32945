/*
 * Hands each received broadcast, with its unchanged Context and Intent, to
 * EitvJobIntentService.enqueueWork and does nothing else in onReceive.
 */
package com.telraren.eitvplay.notification.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FirebaseNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EitvJobIntentService.enqueueWork(context, intent);
    }
}
