/*
 * Checks the Cast options the app gives the cast framework, obtained the way the framework obtains
 * them: the provider class name is read from the manifest meta-data and that class is
 * instantiated. Once SplashActivity has loaded an instance whose "chromecast_app_id" is set, that
 * id becomes the receiver id. In that case the media options point both the expanded controller
 * and the media notification at EitvExpandedControllerActivity, with a 30000 ms skip step. With no
 * instance loaded, the receiver id falls back to the chromecast_app_id string resource.
 */
package com.telraren.eitvplay.player.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.gson.JsonPrimitive;
import com.telraren.centuryplay.R;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInTest;

public class CastOptionsProviderTest extends StandInTest {

    /** What the cast framework does: the provider named by the manifest's meta-data gives the options. */
    private static CastOptions castOptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String provider = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        // newInstance needs a public no-argument constructor on the provider class, just as the
        // framework's own instantiation does.
        return ((OptionsProvider) Class.forName(provider).newInstance()).getCastOptions(app);
    }

    @Test
    public void theLoadedInstanceGivesTheReceiverId() throws Exception {
        // The id is placed in the server's instance before the splash loads it, so the provider
        // can only obtain it from the loaded instance.
        server.store().getAsJsonObject("instance").add("chromecast_app_id", new JsonPrimitive("4F8B3483"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash loads the instance asynchronously; the options are read only after the
        // application holds it.
        await(() -> EitvApplication.getApplication().getCurrentInstance() != null);

        CastOptions options = castOptions();
        assertEquals("4F8B3483", options.getReceiverApplicationId());
        assertTrue(options.getStopReceiverApplicationWhenEndingSession());
        CastMediaOptions media = options.getCastMediaOptions();
        assertEquals(EitvExpandedControllerActivity.class.getName(), media.getExpandedControllerActivityClassName());
        assertEquals(EitvExpandedControllerActivity.class.getName(), media.getNotificationOptions().getTargetActivityClassName());
        // 30000 ms is the step the notification's skip controls jump forward or back.
        assertEquals(30000L, media.getNotificationOptions().getSkipStepMs());
    }

    @Test
    public void withoutInstanceTheDefaultReceiverIdIsUsed() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chromecast_app_id),
                castOptions().getReceiverApplicationId());
    }
}
