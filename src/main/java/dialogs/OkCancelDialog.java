/*
 * Builds a non-cancelable confirmation dialog with a message, an optional title, an OK button and
 * an optional cancel button. Each button dismisses the dialog and then runs its own optional
 * callback, so the caller learns which choice was made. Constructor flags switch the labels to
 * yes/no and hide the cancel button. bindInstance applies Instance-based theming to the layout,
 * both texts and both buttons.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;

import utils.ThemeUtils;

// Custom dialog class for Ok/Cancel prompt
class OkCancelDialog extends androidx.appcompat.app.AlertDialog {
    private AppCompatTextView titleView;
    private AppCompatTextView messageView;

    private AppCompatButton okButton;
    private AppCompatButton cancelButton;

    private LinearLayout rootLayout;

    /**
     * Constructor
     *
     * @param context the context
     * @param dialogTitle the dialog title
     * @param messageText the dialog message
     */
    @SuppressLint("InflateParams")
    OkCancelDialog(Context context, String dialogTitle, String messageText, final Runnable okCallback, final Runnable cancelCallback, boolean yesNoText, boolean showCancel) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ok_cancel_dialog, null);

        rootLayout = view.findViewById(R.id.layout_root);
        titleView = view.findViewById(R.id.dialog_title);
        messageView = view.findViewById(R.id.dialog_text);
        okButton = view.findViewById(R.id.ok_button);
        cancelButton = view.findViewById(R.id.cancel_button);

        // A null or empty title hides the title view with GONE, so it takes no space above the
        // message.
        if ((dialogTitle != null) && !dialogTitle.isEmpty()) {
            titleView.setText(dialogTitle);
            titleView.setVisibility(View.VISIBLE);
        }
        else {
            titleView.setVisibility(View.GONE);
        }

        messageView.setText(messageText);
        // Default label; it is replaced below when yesNoText is true, so this line has to stay
        // before that check.
        okButton.setText(R.string.ok_text);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (okCallback != null) {
                    okCallback.run();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel follows the same dismiss-then-callback order as OK; either callback may
                // be null, in which case the button only closes the dialog.
                dismiss();
                if (cancelCallback != null) {
                    cancelCallback.run();
                }
            }
        });

        // The yes/no labels replace the texts while the click handlers stay the same, so
        // okCallback still answers yes and cancelCallback answers no.
        if (yesNoText) {
            okButton.setText(R.string.yes_txt);
            cancelButton.setText(R.string.no_txt);
        }

        // With the cancel button gone, OK is the only choice and cancelCallback cannot be reached
        // from a button.
        if (!showCancel) {
            cancelButton.setVisibility(View.GONE);
        }

        // Because back presses cannot close the dialog, neither callback is skipped by backing
        // out.
        setCancelable(false);

        setView(view);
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
        ThemeUtils.stylePrimaryButton(okButton, instance);
        ThemeUtils.styleSecondaryButton(cancelButton, instance);
    }
}
