package dialogs;

import android.app.Activity;
import android.content.Context;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;

/**
 * Dialog utilities
 */
public class DialogUtils {
    // Helpers
    /**
     * Show the terms of service
     *
     * @param context the context
     * @param instance the themed Instance
     * @param okCallback the callback for OK click
     * @param cancelCallback the callback for Cancel click
     */
    public static void showTermsOfService(Context context, Instance instance, final Runnable okCallback, final Runnable cancelCallback) {
        // This read is outside any try, so a null currentInstanceInfo throws to the caller;
        // showConfirmDialog only catches errors raised inside it.
        String messageText = EitvApplication.currentInstanceInfo.terms_of_service;

        // The title is upper-cased with the default locale. Yes/No text is off and Cancel is
        // shown, so the user can decline and cancelCallback runs.
        showConfirmDialog(context,
                instance,
                context.getString(R.string.terms_of_service).toUpperCase(),
                messageText,
                okCallback,
                cancelCallback,
                false,
                true);
    }

    // Public error dialogs
    /**
     * Show an error dialog
     *
     * @param context the context
     * @param instance the instance for theming
     * @param messageText the text to display in the dialog
     */
    public static void showErrorDialog(Context context, Instance instance, String messageText) {
        // Any exception from building, theming or showing is printed and swallowed, so the caller
        // gets no signal and no callback ever runs when the dialog fails to appear.
        try {
            // The onDismiss action is null here; use showErrorDialogWithAction when something must
            // run after the error is closed.
            ErrorDialog dialog = new ErrorDialog(context, messageText, null);
            dialog.bindInstance(instance);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show an error dialog with an onDismiss action
     *
     * @param context the context
     * @param instance the instance for theming
     * @param messageText the text to display in the dialog
     * @param onDismiss the action to run on dismissal
     */
    public static void showErrorDialogWithAction(Context context, Instance instance, String messageText, final Runnable onDismiss) {
        try {
            ErrorDialog dialog = new ErrorDialog(context, messageText, onDismiss);
            dialog.bindInstance(instance);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Public methods
    /**
     * Display a text input prompt
     *
     * @param context the context
     * @param instance the instance for theming
     * @param title the text title
     * @param message the text message
     * @param hint the hint for the text input field
     * @param inputType the input type (used for passwords etc.)
     * @param callback the callback for text input
     */
    public static void showTextInputDialog(Context context, Instance instance, String title, String message, String hint, int inputType, TextInputCallback callback) {
        try {
            TextInputDialog dialog = new TextInputDialog(context, title, message, hint, inputType, callback);
            dialog.bindInstance(instance);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show on OK/Cancel dialog
     *
     * @param context the context
     * @param instance the instance for theming
     * @param dialogTitle the text title
     * @param messageText the text message
     * @param callback the callback for Ok itemClick
     */
    public static void showOkCancelDialog(Context context, Instance instance, String dialogTitle, String messageText, Runnable callback) {
        try {
            // Cancel is shown but has no callback, so only the OK path reports back through
            // callback.
            OkCancelDialog dialog = new OkCancelDialog(context, dialogTitle, messageText, callback, null, false, true);
            dialog.bindInstance(instance);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a confirm dialog
     *
     * @param context the context
     * @param instance the instance for theming
     * @param dialogTitle the text title
     * @param messageText the message to display in the dialog
     * @param okCallback the callback for OK button itemClick
     * @param cancelCallback the callback for Cancel button itemClick
     * @param yesNoText whether to display Yes/No text rather than OK/Cancel
     * @param showCancel whether to show the cancel button
     */
    public static void showConfirmDialog(Context context, Instance instance, String dialogTitle, String messageText, final Runnable okCallback, final Runnable cancelCallback, boolean yesNoText, boolean showCancel) {
        try {
            OkCancelDialog dialog = new OkCancelDialog(context, dialogTitle, messageText, okCallback, cancelCallback, yesNoText, showCancel);
            dialog.bindInstance(instance);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a cancelable dialog
     *
     * @param context the context
     * @param instance the instance for theming
     * @param dialogTitle the text title
     * @param messageText the text message
     * @param callback the callback for Ok itemClick
     * @param showCancel show a cancel button
     */
    public static void showCancelableDialog(Context context, Instance instance, String dialogTitle, String messageText, Runnable callback, boolean showCancel) {
        try {
            // The cancel callback is always null; showCancel only controls whether the button is
            // visible.
            OkCancelDialog dialog = new OkCancelDialog(context, dialogTitle, messageText, callback, null, false, showCancel);
            dialog.bindInstance(instance);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a simple Ok dialog
     *
     * @param context the context
     * @param instance the instance for theming
     * @param dialogTitle the title text
     * @param messageText the message text
     */
    public static void showSimpleDialog(Context context, Instance instance, String dialogTitle, String messageText) {
        try {
            // Neither callback is set and Cancel is hidden, giving a plain OK dialog.
            OkCancelDialog dialog = new OkCancelDialog(context, dialogTitle, messageText, null, null, false, false);
            dialog.bindInstance(instance);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the privacy policy
     *
     * @param context the context
     * @param instance the themed Instance
     */
    public static void showPrivacyPolicy(Context context, Instance instance) {
        // As with the terms of service, a null currentInstanceInfo throws here to the caller
        // rather than inside the guarded dialog code.
        String messageText = EitvApplication.currentInstanceInfo.privacy_policy;

        // Both callbacks are null and Cancel is hidden, so this is a read-only notice with a
        // single OK button.
        showConfirmDialog(context,
                instance,
                context.getString(R.string.privacy_policy).toUpperCase(),
                messageText,
                null,
                null,
                false,
                false);
    }

    /**
     * Show the prompt dialog
     *
     * @param context the context
     * @param dialogText the prompt dialog text
     * @param instance the themed Instance
     * @param listener the prompt dialog listener
     * @param title the title for the dialog
     */
    public static void showTextPrompt(Context context, String title, Instance instance, TextPromptListener listener, String dialogText) {
        try {
            // The instance goes to the constructor and is bound again below. Note the argument
            // order differs from the other helpers: title comes before instance, and dialogText
            // comes last.
            TextPromptDialog dialog = new TextPromptDialog(context, instance, title, listener, true);
            // The text is set before show so it is in place when the dialog first appears.
            dialog.setDialogText(dialogText);
            dialog.bindInstance(instance);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the terms of service dialog
     *
     * @param context the context
     * @param instance the themed Instance
     */
    public static void showTermsOfServiceSimple(Context context, Instance instance) {
        // Same text source as showTermsOfService, but shown with no callbacks and no Cancel
        // button, so nothing waits on the user's answer.
        String messageText = EitvApplication.currentInstanceInfo.terms_of_service;

        showConfirmDialog(context,
                instance,
                context.getString(R.string.terms_of_service).toUpperCase(),
                messageText,
                null,
                null,
                false,
                false);
    }

    /**
     * Show the WebView dialog
     *
     * @param activity the activity
     * @param instance the themed Instance
     * @param html the HTML to display
     * @param onDismiss the action to run on dismissal
     */
    public static void showWebViewDialog(Activity activity, Instance instance, String html, final Runnable onDismiss) {
        try {
            // This needs an Activity rather than a plain Context; the instance is passed in and
            // also bound below.
            WebViewDialog dialog = new WebViewDialog(activity, instance, html, onDismiss);
            dialog.bindInstance(instance);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
