/*
 * Shows an HTML message in a WebView inside a non-cancelable dialog with a single OK button. The
 * WebView is configured and loaded through HtmlFragment helpers during construction, using the
 * given Instance and html. OK dismisses the dialog and then runs the optional onOk. bindInstance
 * only themes the root layout and the button, leaving the page rendered by the WebView untouched.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;

import webview.HtmlFragment;
import utils.ThemeUtils;

// Custom dialog class for displaying WebView text
class WebViewDialog extends androidx.appcompat.app.AlertDialog {
    private AppCompatButton okButton;

    private RelativeLayout rootLayout;

    @SuppressLint("InflateParams")
    WebViewDialog(Activity activity, Instance instance, String html, final Runnable onOk) {
        super(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.webview_dialog, null);

        rootLayout = view.findViewById(R.id.layout_root);
        okButton = view.findViewById(R.id.ok_button);

        WebView webView = view.findViewById(R.id.webview_message);

        // Setup runs before loadHtml so the page is loaded into an already configured WebView.
        HtmlFragment.setupWebView(activity, webView, null, null);
        HtmlFragment.loadHtml(instance, webView, html);

        okButton.setText(R.string.ok_text);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before onOk runs; a null onOk just closes it.
                dismiss();
                if (onOk != null) {
                    onOk.run();
                }
            }
        });

        setView(view);
        // Back presses and outside touches cannot close it, so OK is the user's way out.
        setCancelable(false);
    }

    /**
     * Bind an instance to this instance
     *
     * @param instance the instance
     */
    public void bindInstance(Instance instance) {
        ThemeUtils.styleLayout(rootLayout, instance);
        ThemeUtils.stylePrimaryButton(okButton, instance);
    }
}
