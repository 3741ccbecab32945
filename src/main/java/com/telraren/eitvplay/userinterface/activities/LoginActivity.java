/*
 * Signs a user in with email and password and routes the server's answers. login shows the spinner
 * and sends the credentials with this activity as the callback. The same onResponse then handles
 * both the login status and the follow-up user request, telling them apart by body type. A
 * verified status fetches the user, an unverified one opens the email code dialog whose success
 * logs in again, and a User is stored before MainActivity replaces this screen.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.qrcode.QrCodeActivity;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import app.auth.ui.EmailCodeDialog;
import app.auth.ui.EmailVerifiedListener;
import app.auth.ui.ForgetPasswordDialog;
import base.BaseActivity;
import dialogs.DialogUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entrada com e-mail e senha
 */
public class LoginActivity extends BaseActivity implements Callback, EmailVerifiedListener {

    private Instance instance;
    private CustomInputField emailInput;
    private CustomInputField passwordInput;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        instance = EitvApplication.getApplication().getCurrentInstance();

        emailInput = findViewById(R.id.login_email);
        passwordInput = findViewById(R.id.login_password);
        passwordInput.showAsPassword();
        progressBar = findViewById(R.id.login_progress);
        findViewById(R.id.login_button).setOnClickListener(v -> login());
        // another service: its QR code switches the server and starts the app again
        findViewById(R.id.login_qr_code).setOnClickListener(v -> startActivity(new Intent(this, QrCodeActivity.class)));
        findViewById(R.id.login_forgot_password).setOnClickListener(v -> {
            ForgetPasswordDialog dialog = new ForgetPasswordDialog(this, instance);
            dialog.bindInstance(instance);
            dialog.show();
        });
    }

    private void login() {
        showProgress(true);
        // Reads both fields at call time, so a retry from onVerificationSuccess sends whatever is
        // typed then.
        HttpRequester.login(this, emailInput.getText(), passwordInput.getText());
    }

    @Override
    public void showProgress(boolean refresh) {
        progressBar.setVisibility(refresh ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVerificationSuccess() {
        login();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Retrofit's body() is null for error status codes, so failed requests fall through to the
        // last branch.
        if (response.body() instanceof DefaultStatusResponse) {
            if (((DefaultStatusResponse) response.body()).verified) {
                HttpRequester.requestUser(this);
                return;
            }
            // Only the unverified path hides the spinner here; the verified path keeps it on until
            // the user request answers.
            showProgress(false);
            EmailCodeDialog dialog = new EmailCodeDialog(this, instance, this);
            dialog.bindInstance(instance);
            dialog.show();
        } else if (response.body() instanceof User) {
            EitvApplication.getApplication().setUser((User) response.body());
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the login screen from the back stack once the user is set.
            finish();
        } else {
            showProgress(false);
            DefaultStatusResponse error = HttpRequester.parseDefaultError(response);
            // Falls back to a generic message when parseDefaultError returns null.
            DialogUtils.showErrorDialog(this, instance, error != null ? error.message : getString(R.string.error_try_again_later));
        }
    }

    /**
     * Network or conversion failures from either request end here with a generic error.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        showProgress(false);
        DialogUtils.showErrorDialog(this, instance, getString(R.string.error_try_again_later));
    }

    @Override
    public void onCookiesCleanup() {
    }
}
