/*
 * Shows a modal dialog that collects an emailed verification code and a password, sends them
 * through HttpRequester.emailVerification with itself as the Retrofit callback, and reports the
 * outcome. Both fields must be non-empty before any request is made. While a request is pending,
 * the progress bar is shown and all inputs and buttons are disabled. The response handler then
 * either notifies the EmailVerifiedListener and closes, shows a server error dialog and closes, or
 * re-enables the form for another try.
 */
package app.auth.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.EmailVerificationResponse;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import dialogs.DialogUtils;

import utils.ThemeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The raw Callback type means onResponse receives an untyped body, so the body is checked with
 * instanceof before it is read.
 */
public class EmailCodeDialog extends AlertDialog implements Callback {

    private LinearLayout rootLayout;
    private AppCompatTextView titleView;
    private AppCompatTextView messageView;
    private CustomInputField codeInput;
    private CustomInputField passwordInput;
    private AppCompatButton okButton;
    private AppCompatButton cancelButton;
    private ProgressBar progressBar;

    private EmailVerifiedListener listener;
    /**
     * Kept for the error dialog styling in onResponse; bindInstance styles with its own argument
     * instead.
     */
    private Instance instance;

    /**
     * The layout is inflated with a null parent because AlertDialog supplies the container through
     * setView, which is why the lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    public EmailCodeDialog(Context context, Instance instance, EmailVerifiedListener listener) {
        super(context);
        this.instance = instance;
        this.listener = listener;

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_email_code, null);

        rootLayout = view.findViewById(R.id.layout_root); // Usa el root del layout XML
        titleView = view.findViewById(R.id.email_confirmation_title);
        messageView = view.findViewById(R.id.email_confirmation_text);
        codeInput = view.findViewById(R.id.edit_text_email_code);
        passwordInput = view.findViewById(R.id.edit_text_password);
        progressBar = view.findViewById(R.id.email_validation_progress);
        okButton = view.findViewById(R.id.ok_button);
        okButton.setText(R.string.ok_text);
        cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setText(R.string.ssl_cancel);

        okButton.setOnClickListener(v -> submitVerification());
        cancelButton.setOnClickListener(v -> dismiss());

        setView(view);
        // With cancelling off, back presses and outside taps do nothing, so the dialog closes only
        // through the cancel button or the response handling.
        setCancelable(false);

        // The autofill importance flag exists only from API 26, and getWindow can be null, so both
        // are checked before the decor view is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getWindow() != null) {
                getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }
    }

    /**
     * Disables every control during a request so the user cannot edit or resubmit until a callback
     * re-enables them.
     */
    private void setLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        okButton.setEnabled(!isLoading);
        cancelButton.setEnabled(!isLoading);
        codeInput.setEnabled(!isLoading);
        passwordInput.setEnabled(!isLoading);
    }

    private void submitVerification() {

        boolean isValid = true;
        String code = codeInput.getText();
        String password = passwordInput.getText();
        // Both checks run even if the first fails, so each empty field gets its own error at once.
        if(code.isEmpty()){
            codeInput.setError(getContext().getString(R.string.invalid_code));
            isValid = false;
        }

        if(password.isEmpty()){
            passwordInput.setError(getContext().getString(R.string.invalid_password));
            isValid = false;
        }
        if(isValid){
            // The network call starts only when both fields are filled; otherwise only the field
            // errors are shown.
            HttpRequester.emailVerification(this, code, password);
            setLoading(true);
        }

    }

    /**
     * Colors and styles every view from the given instance, and can be called after construction
     * to restyle the dialog.
     */
    public void bindInstance(Instance instance) {
        // Aplica los estilos de la instancia a las vistas
        ThemeUtils.styleLayout(rootLayout, instance);
        ThemeUtils.applyTextColor(titleView, instance);
        ThemeUtils.applyTextColor(messageView, instance);
        ThemeUtils.applyInputFieldStyle(codeInput, instance);
        ThemeUtils.applyInputFieldStyle(passwordInput, instance);
        ThemeUtils.stylePrimaryButton(okButton, instance);
        ThemeUtils.styleSecondaryButton(cancelButton, instance);
        ThemeUtils.styleProgressBar(progressBar, instance);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A transport failure only re-enables the form, so the user can retry with no message
        // shown.
        setLoading(false);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if(response.isSuccessful()){
            if (response.body() instanceof EmailVerificationResponse){
                // Success needs an HTTP 2xx, an EmailVerificationResponse body, and a status equal
                // to the string "true"; any other successful body leaves the dialog open.
                if(((EmailVerificationResponse)response.body()).status.equals("true")){
                    // With a null listener, the dialog stays open even when verification succeeds.
                    if(listener!=null){
                        listener.onVerificationSuccess();
                        dismiss();
                    }
                }
            }
        }else{
            DefaultStatusResponse e = HttpRequester.parseDefaultError(response);
            // If the error body cannot be parsed into a status response, no message is shown and
            // the dialog stays open for another try.
            if(e!=null){
                DialogUtils.showErrorDialog(getContext(), instance, e.message);
                dismiss();
            }

        }
        // Runs on every path, so the form is re-enabled even when the dialog remains open after a
        // rejected code.
        setLoading(false);
    }
}
