/*
 * Builds a non-cancelable prompt that asks for text in a CustomInputField, with a message,
 * optional title, hint and input type. OK dismisses the dialog and then passes the field's text to
 * the TextInputCallback; cancel only dismisses, so the callback never hears about a cancel.
 * dismiss is overridden to hide the soft keyboard before closing, which covers both buttons.
 * bindInstance themes the layout, texts, input field and buttons from an Instance.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import utils.ThemeUtils;

// Custom dialog class for text input
class TextInputDialog extends androidx.appcompat.app.AlertDialog {
    private AppCompatTextView titleView;
    private AppCompatTextView messageView;
    private CustomInputField inputField;

    private AppCompatButton okButton;
    private AppCompatButton cancelButton;

    private LinearLayout rootLayout;

    private TextInputCallback callback;

    /**
     * Constructor
     *
     * @param context the context
     * @param dialogTitle the dialog title
     * @param messageText the message
     * @param hintText the hint for the text input
     * @param inputType the input type (used eg. for password entry)
     * @param callback the callback for text input
     */
    @SuppressLint("InflateParams")
    TextInputDialog(Context context, String dialogTitle, String messageText, String hintText, int inputType, TextInputCallback callback) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_text_input, null);

        this.callback = callback;

        rootLayout = view.findViewById(R.id.layout_root);
        titleView = view.findViewById(R.id.dialog_title);
        messageView = view.findViewById(R.id.dialog_text);
        inputField = view.findViewById(R.id.input_text);
        okButton = view.findViewById(R.id.ok_button);
        cancelButton = view.findViewById(R.id.cancel_button);

        // Unlike OkCancelDialog, a null or empty title does not hide the view; it keeps the
        // layout's own text.
        if ((dialogTitle != null) && !dialogTitle.isEmpty()) {
            titleView.setText(dialogTitle);
        }

        messageView.setText(messageText);
        okButton.setText(R.string.ok_text);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss hides the keyboard and closes the dialog before the entered text is
                // handed to the callback; a null callback makes OK behave like cancel.
                dismiss();

                if (callback != null) {
                    callback.onTextEntered(inputField.getText());
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports nothing to the caller.
                dismiss();
            }
        });

        // Hint and input type go to the inner text field of the CustomInputField; inputType takes
        // android.text.InputType flags, such as a password variation.
        inputField.getTextInputField().setHint(hintText);
        inputField.getTextInputField().setInputType(inputType);

        setView(view);
        setCancelable(false);
    }

    /**
     * Dismiss the dialog
     */
    @Override
    public void dismiss() {
        // close the soft keyboard
        try {
            // The keyboard is hidden using the window token of the focused view; if nothing has
            // focus, getCurrentFocus returns null and the resulting exception is caught, so
            // closing still goes ahead.
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (mgr != null) {
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs in every case after the keyboard step, whether or not hiding the keyboard
        // succeeded.
        super.dismiss();
    }

    /**
     * Bind an instance to this instance
     *
     * @param instance the instance
     */
    public void bindInstance(Instance instance) {
        ThemeUtils.styleLayout(rootLayout, instance);
        ThemeUtils.applyTextColor(titleView, instance);
        ThemeUtils.applyTextColor(messageView, instance);
        // Same styling as the other dialogs, plus the input field.
        ThemeUtils.applyInputFieldStyle(inputField, instance);
        ThemeUtils.stylePrimaryButton(okButton, instance);
        ThemeUtils.styleSecondaryButton(cancelButton, instance);
    }
}
