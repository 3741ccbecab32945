/*
 * Exercises the login screen against the server, with the instance info fetched and set on the
 * application before the screen is built. Correct credentials start MainActivity and set the
 * current user. A wrong password shows the server's own error message rather than the generic
 * retry text, starts nothing and leaves no cookies. An unverified account opens the email-code
 * dialog, where a wrong code shows an error and the right code signs in. The forgot-password
 * dialog rejects a malformed email without calling the server, shows an error for an unknown
 * address while staying open, and confirms a reset for a known one.
 */
package com.telraren.eitvplay.userinterface.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.auth.ui.EmailCodeDialog;
import app.auth.ui.ForgetPasswordDialog;
import standin.StandInTest;

public class LoginActivityTest extends StandInTest {

    private Activity login;

    @Before
    public void openLogin() {
        Result instance = new Result();
        // The instance is requested and set before LoginActivity is built, so the screen already
        // has an instance when it is created.
        HttpRequester.requestInstanceInfo(instance);
        EitvApplication.getApplication().setInstance((Instance) instance.body());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Object root, int id, String text) {
        // Input fields sit either on the activity or on a dialog; the two types have no shared
        // findViewById, so each case is cast separately.
        CustomInputField field = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        // The text goes into the inner text field that the CustomInputField wraps.
        field.getTextInputField().setText(text);
    }

    private void signIn(String email, String password) {
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
    }

    private static Dialog awaitDialog(Class<?> type) {
        // The wait ends only when the newest dialog is of the given type and showing. Dialog.class
        // matches any dialog, so callers passing it get whichever dialog opened last.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theRightPasswordOpensTheMainScreen() {
        signIn("maria@centuryplay.test", "senha123");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("u1", EitvApplication.currentUser.userInfo.id);
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        signIn("maria@centuryplay.test", "errada");
        Dialog error = awaitDialog(Dialog.class);
        String message = text(error, R.id.error_text);
        assertFalse(message.isEmpty());
        // Differing from the generic retry string shows the message came from the server's
        // response.
        assertFalse(message.equals(login.getString(R.string.error_try_again_later)));
        assertNull(shadowOf(login).peekNextStartedActivity());
        // A refused sign-in must leave HttpRequester with no session cookies.
        assertFalse(HttpRequester.haveCookies());
    }

    @Test
    public void anUnverifiedAccountIsVerifiedByItsCodeAndThenEnters() {
        signIn("pedro@centuryplay.test", "pedro123");
        Dialog codeDialog = awaitDialog(EmailCodeDialog.class);
        // This first code is refused and shows an error. Signing in again reopens the code dialog,
        // where the second code is accepted.
        type(codeDialog, R.id.edit_text_email_code, "000000");
        type(codeDialog, R.id.edit_text_password, "pedro123");
        codeDialog.findViewById(R.id.ok_button).performClick();
        Dialog error = awaitDialog(Dialog.class);
        assertFalse(text(error, R.id.error_text).isEmpty());

        signIn("pedro@centuryplay.test", "pedro123");
        codeDialog = awaitDialog(EmailCodeDialog.class);
        type(codeDialog, R.id.edit_text_email_code, "482913");
        type(codeDialog, R.id.edit_text_password, "pedro123");
        codeDialog.findViewById(R.id.ok_button).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenAsksTheServer() {
        login.findViewById(R.id.login_forgot_password).performClick();
        Dialog forgot = awaitDialog(ForgetPasswordDialog.class);
        // The malformed email is stopped by the field's error text; the request log shows no
        // "password_resets" call was made.
        type(forgot, R.id.edit_text_email_code, "not-an-email");
        forgot.findViewById(R.id.ok_button).performClick();
        CustomInputField field = forgot.findViewById(R.id.edit_text_email_code);
        assertEquals(login.getString(R.string.invalid_email), field.getTextInputField().getError().toString());
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("password_resets")));

        type(forgot, R.id.edit_text_email_code, "ninguem@centuryplay.test");
        forgot.findViewById(R.id.ok_button).performClick();
        Dialog unknown = awaitDialog(Dialog.class);
        assertEquals(login.getString(R.string.error), text(unknown, R.id.dialog_title));
        // The error for the unknown address opens over the forgot dialog, which stays showing for
        // another try; its OK closes only the error.
        assertTrue(forgot.isShowing());
        unknown.findViewById(R.id.ok_button).performClick();

        type(forgot, R.id.edit_text_email_code, "maria@centuryplay.test");
        forgot.findViewById(R.id.ok_button).performClick();
        // The success dialog is identified as the newest dialog that is neither the earlier error
        // nor the forgot dialog.
        await(() -> ShadowDialog.getLatestDialog() != unknown && ShadowDialog.getLatestDialog() != forgot);
        assertEquals(login.getString(R.string.success_reset_msg), text(ShadowDialog.getLatestDialog(), R.id.dialog_text));
    }
}
