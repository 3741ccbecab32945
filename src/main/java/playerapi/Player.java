package playerapi;

/**
 * A player shown by the player screen: the ExoPlayer fragment (com.telraren.eitvplay.player.ExoPlayerFragment) or the web player
 * (webview.WebViewFragment). The screen, the statistics (tracking.StatisticsManager) and the playback controller
 * (playback.PlayerController) drive it through this.
 */
public interface Player {

    /**
     * Unlike close, this does not tell the listener that the player was closed.
     */
    void stop();

    void pause();

    void seek(long position);

    /** Stops and tells the listener that the player was closed */
    void close();

    boolean isPlaying();

    boolean isLiveStream();

    /** Milliseconds */
    long getDuration();

    /** Milliseconds */
    long getCurrentTime();

    void setFullscreen(boolean fullscreen);

    void showTimeBar();

    void setCastLoading(boolean loading);

    /** The screen turned (Configuration.ORIENTATION_*): the system UI flags to use */
    void onOrientationChanged(int orientation, int uiVisibility);

    /**
     * The device name comes with the new cast state and may be null when casting stops.
     */
    void onCastStateChanged(boolean casting, String deviceName);

    /** Whether an ad (not the content) plays */
    boolean isAdPlaying();

    /** The forced-order playlist changed (a media was unblocked) */
    void onPlaylistUpdated();
}
