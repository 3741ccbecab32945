/*
 * Shows either a server page at url, loaded with the session cookie and the user profile header,
 * or an HTML text wrapped in a page coloured with the instance's body font colour. The setters
 * only store the instance, HTML, url, listener and compact flag; onCreateView builds the WebView,
 * hands the instance and listener to a WebViewClientHandler, then calls refresh to load whichever
 * content was set. onInstanceChanged reloads with new colours, and onDestroyView destroys the
 * WebView and nulls it, so refresh does nothing until a new view is made.
 */
package webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * Mostra um HTML (descricoes) ou uma pagina do servidor com a sessao do usuario
 */
public class HtmlFragment extends Fragment {

    private Instance instance;
    private String html;
    protected String url;
    private HtmlListener listener;
    private boolean compact;
    protected WebView webView;

    /**
     * JavaScript and DOM storage are turned on, and the transparent background lets the
     * container's colour show through; a null client falls back to a plain WebViewClient so that
     * followed links load inside this WebView.
     */
    public static void setupWebView(Context context, WebView webView, WebViewClient client, WebChromeClient chromeClient) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(client != null ? client : new WebViewClient());
        if (chromeClient != null) webView.setWebChromeClient(chromeClient);
    }

    /**
     * Carrega o HTML com as cores da instancia
     */
    public static void loadHtml(Instance instance, WebView webView, String html) {
        // The style stays empty unless the instance, its info and its body font colour are all
        // present.
        String style = "";
        if (instance != null && instance.instanceInfo != null && instance.instanceInfo.color_body_font != null) {
            style = "<style>body{color:" + instance.instanceInfo.color_body_font + ";}</style>";
        }
        // A text already holding "<html" is loaded as is, without the colour style; "<p>Oi</p>",
        // for example, becomes a full page with a device-width viewport, the style and the text in
        // its body.
        String page = html.contains("<html") ? html : "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + style + "</head><body>" + html + "</body></html>";
        // The server address as base URL makes relative links and images in the text resolve
        // against the server.
        webView.loadDataWithBaseURL(HttpRequester.SERVER_ADDR_HTTPS, page, "text/html", "utf-8", null);
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    /**
     * Unlike setInstance, this also reloads the content so the new colours show; before the view
     * exists refresh does nothing.
     */
    public void onInstanceChanged(Instance instance) {
        this.instance = instance;
        refresh();
    }

    /**
     * The listener hears the HTML when it is set, even before it is shown; a listener set
     * afterwards never hears it.
     */
    public void setHtml(String html) {
        this.html = html;
        if (listener != null) listener.onHtmlLoaded(html);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHtmlListener(HtmlListener listener) {
        this.listener = listener;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        // compact is read only here, so it must be set before the view is made; when set, the
        // height wraps the page instead of filling the parent.
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                compact ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        // The handler gets the instance and listener held at this moment.
        setupWebView(getContext(), webView, new WebViewClientHandler(instance, null, listener), null);
        refresh();
        return webView;
    }

    public void refresh() {
        if (webView == null) return;
        // A url wins over an HTML text when both are set.
        if (url != null) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Cookie", HttpRequester.getCookies());
            if (!HttpRequester.USER_PROFILE_ID.isEmpty()) headers.put("User-Profile", HttpRequester.USER_PROFILE_ID);
            webView.loadUrl(url, headers);
        } else if (html != null) {
            loadHtml(instance, webView, html);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field makes refresh and the player calls in WebViewFragment skip a destroyed
        // view.
        if (webView != null) webView.destroy();
        webView = null;
    }
}
