/*
 * Sends WebView navigation to an HtmlListener instead of letting the WebView follow links itself.
 * When a listener is present, every link is intercepted and reported either as a back request or
 * as a selected URL. Page start and finish show or hide the optional progress bar and report the
 * URL, then the title and completion.
 */
package webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telraren.eitvcloudapi.model.instance.Instance;

/**
 * Mostra o progresso da pagina e entrega ao HtmlListener os links seguidos
 */
public class WebViewClientHandler extends WebViewClient {

    private final Instance instance;
    private final ProgressBar progressBar;
    private final HtmlListener listener;
    private boolean webViewLogin;

    public WebViewClientHandler(Instance instance, ProgressBar progressBar, HtmlListener listener) {
        this.instance = instance;
        this.progressBar = progressBar;
        this.listener = listener;
    }

    public void setWebViewLogin(boolean webViewLogin) {
        this.webViewLogin = webViewLogin;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load the URL itself when nobody listens.
        if (listener == null) return false;
        String url = request.getUrl().toString();
        // Either path may appear anywhere in the URL, including its query. "/login/success" counts
        // only after setWebViewLogin(true).
        if (url.contains("/back") || (webViewLogin && url.contains("/login/success"))) {
            listener.onBackRequested();
        } else {
            listener.onUrlSelected(url);
        }
        // Returning true stops the WebView from navigating, so any new page load is left to the
        // listener.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (listener != null) listener.onUrlLoading(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (listener != null) {
            listener.onTitleChanged(view.getTitle());
            listener.onPageFinished();
        }
    }
}
