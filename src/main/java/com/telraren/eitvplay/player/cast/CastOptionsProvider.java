/*
 * Builds the Cast framework's configuration: notification buttons, the expanded controller screen
 * and the receiver application id. The receiver id comes from the current instance's info when an
 * instance is set, and otherwise from a string resource, so the id depends on the application
 * state at the moment the options are asked for.
 */
package com.telraren.eitvplay.player.cast;

import android.content.Context;

import com.telraren.centuryplay.R;
import com.telraren.eitvplay.EitvApplication;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add("com.google.android.gms.cast.framework.action.REWIND");
        buttonActions.add("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK");
        buttonActions.add("com.google.android.gms.cast.framework.action.FORWARD");
        buttonActions.add("com.google.android.gms.cast.framework.action.STOP_CASTING");
        // Indices into buttonActions for the compact notification view: 1 is TOGGLE_PLAYBACK and 3
        // is STOP_CASTING.
        int[] compatButtonActionsIndicies = new int[] { 1, 3 };

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndicies)
                .setSkipStepMs(NotificationOptions.SKIP_STEP_THIRTY_SECONDS_IN_MS)
                .setTargetActivityClassName(EitvExpandedControllerActivity.class.getName()).build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(EitvExpandedControllerActivity.class.getName()).build();

        String cast_app_id;
        // With no current instance, the receiver id falls back to the chromecast_app_id string
        // resource.
        if(EitvApplication.getApplication().getCurrentInstance() != null){
            cast_app_id= EitvApplication.getApplication().getCurrentInstance().instanceInfo.chromecast_app_id;
        } else {
            cast_app_id = context.getString(R.string.chromecast_app_id);
        }

        return new CastOptions.Builder()
                .setReceiverApplicationId(cast_app_id)
                .setStopReceiverApplicationWhenEndingSession(true)
                .setCastMediaOptions(mediaOptions).build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null means no extra session providers are offered.
        return null;
    }
}
