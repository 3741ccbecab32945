/*
 * Serves as a Player by showing the server page at url through HtmlFragment's loading, and answers
 * the Player calls with what a WebView can do: stop blanks the page, pause pauses the WebView,
 * close stops. Seeking, fullscreen, casting and the guide setters do nothing, and the queries
 * report no duration, no position, no live stream and no ad.
 */
package webview;

import com.telraren.eitvcloudapi.model.Guide;

import epg.EpgNavigationListener;
import playerapi.Player;
import ui.callbacks.ResultListener;

/**
 * The web player: the server's player page (embed, archive, page, realtime event, quiz) in a WebView, signed in with
 * the session's cookies. Links of the page go to the HtmlListener.
 */
public class WebViewFragment extends HtmlFragment implements Player {

    public void setMultiEpgListener(EpgNavigationListener multiEpgListener) {
    }

    public void setGuide(Guide guide) {
    }

    public void setChannelIndex(int channelIndex) {
    }

    public void setResultListener(ResultListener resultListener) {
    }

    public String getWebViewTag() {
        return getClass().getName();
    }

    @Override
    public void stop() {
        if (webView != null) {
            webView.stopLoading();
            // Loading a blank page replaces the current one, so whatever it was playing ends with
            // it.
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
        // Playing here means only that a view exists and a url was set; a fragment showing an HTML
        // text has no url and reports false.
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
    public boolean isAdPlaying() {
        return false;
    }

    @Override
    public void onPlaylistUpdated() {
    }
}
