/*
 * Builds a non-cancelable alert that shows an error message with a single OK button, inflating its
 * own layout and handing it to the AlertDialog through setView. Pressing OK first dismisses the
 * dialog and then runs the optional onDismiss callback. bindInstance restyles the root layout,
 * both texts and the button from an Instance, separately from the content set in the constructor.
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

// Custom dialog class for errors
class ErrorDialog extends androidx.appcompat.app.AlertDialog {
    private AppCompatTextView titleView;
    private AppCompatTextView messageView;

    private AppCompatButton okButton;

    private LinearLayout rootLayout;

    @SuppressLint("InflateParams")
    ErrorDialog(Context context, String errorText, final Runnable onDismiss) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is called, which is why the InflateParams lint warning is suppressed.
        View view = inflater.inflate(R.layout.error_dialog, null);

        rootLayout = view.findViewById(R.id.layout_root);
        titleView = view.findViewById(R.id.error_title);
        messageView = view.findViewById(R.id.error_text);
        okButton = view.findViewById(R.id.ok_button);

        // Only the message is filled in here; the title keeps whatever text the layout defines.
        messageView.setText(errorText);
        okButton.setText(R.string.ok_text);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before onDismiss runs; with a null callback OK just closes
                // it.
                dismiss();
                if (onDismiss != null) {
                    onDismiss.run();
                }
            }
        });

        setView(view);
        // Back presses and outside touches cannot close it, so the user has to press OK.
        setCancelable(false);
    }

    public void bindInstance(Instance instance) {
        ThemeUtils.styleLayout(rootLayout, instance);
        ThemeUtils.applyTextColor(titleView, instance);
        ThemeUtils.applyTextColor(messageView, instance);
        ThemeUtils.stylePrimaryButton(okButton, instance);
    }
}
