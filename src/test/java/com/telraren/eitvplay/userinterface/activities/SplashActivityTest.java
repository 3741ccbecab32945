/*
 * Checks where SplashActivity sends the user at start-up: to login without a session, to the main
 * screen with a live or saved session, and to a dialog first when the app is out of date, the
 * server can't be reached, or the notification permission has not been granted yet. Each test
 * first shapes the state through a permission grant, a login through HttpRequester, the server's
 * JSON store, SessionCache or the network state. It then builds the splash and reads the next
 * activity it starts or the latest dialog. The splash works asynchronously, so both readers wait,
 * and nextScreen also pops the activity it reports.
 */
package com.telraren.eitvplay.userinterface.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import configuration.SessionCache;
import standin.StandInTest;

public class SplashActivityTest extends StandInTest {

    /**
     * Granting the permission beforehand keeps the splash from stopping at the runtime prompt;
     * only the prompt test leaves it ungranted.
     */
    private static void allowNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static Activity start() {
        // setup takes the activity through create, start and resume, so its start-up work begins.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static String nextScreen(Activity splash) {
        // The splash decides asynchronously, so this waits for the first started activity and then
        // takes it off the list, so a second call sees only a later start.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private static String dialogText() {
        // Waits until the latest dialog is showing, then reads its text view with id dialog_text.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
    }

    @Test
    public void withoutSessionTheLoginScreenOpens() {
        allowNotifications();
        // No login has been done, so the splash opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextScreen(start()));
    }

    @Test
    public void theNotificationPromptComesFirstAndItsAnswerRoutes() {
        Activity splash = start();
        // Without the grant, the splash requests POST_NOTIFICATIONS before routing, and the test
        // waits for that request.
        await(() -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Drops any activity started before the answer, so nextScreen reads only the screen the
        // denial leads to.
        shadowOf(splash).getNextStartedActivity();
        // A denial still lets routing go on, which reaches login since there is no session.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void aSessionGoesToTheMainScreenWithItsUser() {
        allowNotifications();
        Result login = new Result();
        HttpRequester.login(login, "maria@centuryplay.test", "senha123");
        // Login is awaited before the splash starts, so the session exists when the splash checks
        // for it.
        login.await();
        assertEquals(MainActivity.class.getName(), nextScreen(start()));
        // The splash also loads the user and keeps it as currentUser; u1 is the id of the account
        // that logged in.
        assertEquals("u1", com.telraren.eitvplay.EitvApplication.currentUser.userInfo.id);
    }

    @Test
    public void anOutOfDateAppAsksToUpdateFirst() {
        allowNotifications();
        // Sets app_min_version in the server's instance object to a value the installed app falls
        // short of, as the update dialog asserted next shows.
        server.store().getAsJsonObject("instance").add("app_min_version", new JsonPrimitive(300000));
        Activity splash = start();
        assertEquals(splash.getString(R.string.update_app_message), dialogText());
        // No screen has been started while the dialog is showing.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Cancelling the update dialog lets the splash carry on, to login since there is no
        // session.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void anUnreachableServerOffersToRetry() {
        allowNotifications();
        // With the server stopped, every request fails and the splash shows the retry message
        // instead of routing.
        server.stop();
        Activity splash = start();
        assertEquals(splash.getString(R.string.general_fail_try_again), dialogText());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void offlineWithASavedSessionTheMainScreenOpens() {
        allowNotifications();
        Result instance = new Result();
        Result login = new Result();
        Result user = new Result();
        // The instance and login requests are sent first, and login is awaited so that requestUser
        // runs under the session.
        HttpRequester.requestInstanceInfo(instance);
        HttpRequester.login(login, "maria@centuryplay.test", "senha123");
        login.await();
        HttpRequester.requestUser(user);
        // body() gives the parsed Instance and User, and SessionCache.save keeps both for start-up
        // without a network.
        SessionCache.save((Instance) instance.body(), (User) user.body());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device read as offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        Activity splash = start();
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        // Opening the main screen also finishes the splash.
        assertTrue(splash.isFinishing());
    }
}
