package webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.HashMap;
import java.util.Map;

import epg.EpgNavigationListener;
import playerapi.Player;
import ui.callbacks.ResultListener;

/**
 * The web player: the server's player page (embed, archive, page, realtime event, quiz) in a WebView, signed in with
 * the session's cookies. Links of the page go to the HtmlListener.
 */
public class WebViewFragment extends Fragment implements Player {

    private String url;
    private Instance instance;
    private HtmlListener htmlListener;
    private EpgNavigationListener multiEpgListener;
    private Guide guide;
    private int channelIndex;
    private ResultListener resultListener;
    private WebView webView;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setHtmlListener(HtmlListener htmlListener) {
        this.htmlListener = htmlListener;
    }

    public void setMultiEpgListener(EpgNavigationListener multiEpgListener) {
        this.multiEpgListener = multiEpgListener;
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public String getWebViewTag() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        webView = new WebView(getContext());
        HtmlFragment.setupWebView(getContext(), webView, new WebViewClientHandler(instance, null, htmlListener), null);
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", HttpRequester.getCookies());
        headers.put("User-Profile", HttpRequester.USER_PROFILE_ID);
        if (url != null) {
            webView.loadUrl(url, headers);
        }
        return layout;
    }

    @Override
    public void stop() {
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void seek(long position) {
    }

    @Override
    public void close() {
        stop();
    }

    @Override
    public boolean isPlaying() {
        return webView != null && url != null;
    }

    @Override
    public boolean isLiveStream() {
        return false;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentTime() {
        return 0;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
    }

    @Override
    public void showTimeBar() {
    }

    @Override
    public void setCastLoading(boolean loading) {
    }

    @Override
    public void onOrientationChanged(int orientation, int uiVisibility) {
    }

    @Override
    public void onCastStateChanged(boolean casting, String deviceName) {
    }

    @Override
    public boolean isCastActive() {
        return false;
    }

    @Override
    public void onPlaylistUpdated() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
