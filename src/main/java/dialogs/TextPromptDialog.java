/*
 * Asks for a PIN in a numeric password field and sends it to the server; the dialog is its own
 * request callback. OK is disabled while a check runs and enabled again on any outcome. A passed
 * check dismisses the dialog and notifies the listener; otherwise an error appears on the field
 * and the dialog stays open.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.ThemeUtils;

/**
 * Pede o PIN do controle parental e o confere no servidor
 */
public class TextPromptDialog extends AlertDialog implements Callback {
    private AppCompatTextView titleView;
    private AppCompatTextView messageView;
    private CustomInputField inputField;

    private AppCompatButton okButton;
    private AppCompatButton cancelButton;

    private LinearLayout rootLayout;

    private TextPromptListener listener;

    @SuppressLint("InflateParams")
    public TextPromptDialog(Context context, Instance instance, String title, TextPromptListener listener, boolean cancelable) {
        super(context);
        this.listener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_input, null);

        rootLayout = view.findViewById(R.id.layout_root);
        titleView = view.findViewById(R.id.dialog_title);
        messageView = view.findViewById(R.id.dialog_text);
        inputField = view.findViewById(R.id.input_text);
        okButton = view.findViewById(R.id.ok_button);
        cancelButton = view.findViewById(R.id.cancel_button);

        titleView.setText(title);
        messageView.setText(R.string.parental_control_message);
        // Digits only, shown masked.
        inputField.getTextInputField().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        okButton.setText(R.string.ok_text);
        okButton.setOnClickListener(v -> {
            // Keeps a second request from starting while one is pending.
            okButton.setEnabled(false);
            HttpRequester.sendParentalControlPin(this, inputField.getText());
        });
        // Cancelling only dismisses; the listener is not told.
        cancelButton.setOnClickListener(v -> dismiss());

        setView(view);
        // Controls whether back or a tap outside dismisses the dialog.
        setCancelable(cancelable);
        // The theme is applied once here; calling bindInstance again restyles every part.
        bindInstance(instance);
    }

    /**
     * Replaces the default parental-control message set in the constructor.
     */
    public void setDialogText(String text) {
        messageView.setText(text);
    }

    public void bindInstance(Instance instance) {
        ThemeUtils.styleLayout(rootLayout, instance);
        ThemeUtils.applyTextColor(titleView, instance);
        ThemeUtils.applyTextColor(messageView, instance);
        ThemeUtils.applyInputFieldStyle(inputField, instance);
        ThemeUtils.stylePrimaryButton(okButton, instance);
        ThemeUtils.styleSecondaryButton(cancelButton, instance);
    }

    @Override
    public void onResponse(Call call, Response response) {
        okButton.setEnabled(true);
        // Both the HTTP status and the body's own status must succeed; a 200 reply whose body
        // reports failure shows the invalid-PIN error.
        if (response.isSuccessful() && response.body() instanceof DefaultStatusResponse
                && ((DefaultStatusResponse) response.body()).isSuccessful()) {
            // The dialog closes before the listener runs.
            dismiss();
            if (listener != null) listener.onParentalControlUnblocked();
        } else {
            inputField.setError(getContext().getString(R.string.invalid_pin));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        okButton.setEnabled(true);
        // A network failure shows the generic retry message, not the invalid-PIN one.
        inputField.setError(getContext().getString(R.string.error_try_again_later));
    }
}
