/*
 * Shows a modal password-recovery form that checks the typed email and sends a reset request
 * through HttpRequester, with the dialog itself as the Retrofit callback. It then reports the
 * outcome in a second confirmation dialog. While the request is pending, setLoading locks the
 * form. The callback paths unlock it again. bindInstance styles the views that the constructor
 * looks up, so it must be called after construction.
 */
package app.auth.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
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
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import dialogs.DialogUtils;

import utils.ThemeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uses the raw Retrofit Callback, so response bodies arrive untyped and are type-checked in
 * onResponse.
 */
public class ForgetPasswordDialog extends AlertDialog implements Callback {

    private LinearLayout rootLayout;
    private AppCompatTextView titleView;
    private AppCompatTextView messageView;
    private CustomInputField emailInput;
    private ProgressBar progressBar;
    private AppCompatButton okButton;
    private AppCompatButton cancelButton;

    /**
     * Passed to DialogUtils so the result dialog gets the same instance styling.
     */
    private Instance instance;


    @SuppressLint("InflateParams")
    public ForgetPasswordDialog(Context context, Instance instance) {
        super(context);
        this.instance = instance;


        final LayoutInflater inflater = LayoutInflater.from(context);
        // There is no parent view because setView below attaches the layout to the dialog's own
        // container, which is why InflateParams is suppressed.
        final View view = inflater.inflate(R.layout.forget_password_dialog, null);

        rootLayout = view.findViewById(R.id.layout_root);// ID del root del XML
        titleView = view.findViewById(R.id.forget_pass_title);
        messageView = view.findViewById(R.id.forget_pass_text);
        emailInput = view.findViewById(R.id.edit_text_email_code);
        progressBar = view.findViewById(R.id.recover_pass_progress);
        okButton = view.findViewById(R.id.ok_button);
        okButton.setText(R.string.ok_text);
        cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setText(R.string.ssl_cancel);

        okButton.setOnClickListener(v -> submitEmail());
        cancelButton.setOnClickListener(v -> dismiss());

        setView(view);
        // The back key and outside taps cannot close the dialog; only the cancel button or a
        // successful reset does.
        setCancelable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getWindow() != null) {
                // On API 26 and later, autofill is turned off for the whole dialog window and all
                // of its descendants.
                getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }
    }

    private void setLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        okButton.setEnabled(!isLoading);
        // Cancel is locked as well, so the user cannot close the dialog while the request is
        // pending.
        cancelButton.setEnabled(!isLoading);
        emailInput.setEnabled(!isLoading);
    }

    private void submitEmail() {
        String email = emailInput.getText();

        // For example, an empty field or "user@" fails the pattern, so the field shows an error
        // and no request is sent.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getContext().getString(R.string.invalid_email));
            return;
        }
        HttpRequester.resetPassword(this, email);
        setLoading(true);
    }

    private void showResultDialog(String title, String message, boolean shouldDismiss) {
        Runnable onAccept = () -> {
            // Only the success path passes true, so after an error the form stays open for another
            // attempt.
            if (shouldDismiss) dismiss();
        };

        DialogUtils.showConfirmDialog(getContext(),
                instance,
                title,
                message,
                onAccept,
                null,
                false,
                false
        );
    }

    public void bindInstance(Instance instance) {
        // Aplica los estilos de la instancia a las vistas
        ThemeUtils.styleLayout(rootLayout, instance);
        ThemeUtils.applyTextColor(titleView, instance);
        ThemeUtils.applyTextColor(messageView, instance);
        ThemeUtils.applyInputFieldStyle(emailInput, instance);
        ThemeUtils.stylePrimaryButton(okButton, instance);
        ThemeUtils.styleSecondaryButton(cancelButton, instance);
        ThemeUtils.styleProgressBar(progressBar, instance);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A network failure shows no message and only unlocks the form.
        setLoading(false);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()){
            // If the body is of another type, or its own status is not successful, no dialog is
            // shown.
            if (response.body() instanceof DefaultStatusResponse){
                if(((DefaultStatusResponse) response.body()).isSuccessful()){
                    showResultDialog("", getContext().getString(R.string.success_reset_msg), true);
                }
            }
        }else{
            // If the error body cannot be parsed into a result, the user sees nothing.
            DefaultStatusResponse e = HttpRequester.parseDefaultError(response);
            if(e!=null){
                showResultDialog(getContext().getString(R.string.error), e.message, false);
            }
        }
        // This runs after every onResponse branch, so the form is unlocked whatever the outcome.
        setLoading(false);
    }
}
