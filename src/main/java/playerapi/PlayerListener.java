package playerapi;

/**
 * What a player (playerapi.Player) tells the player screen.
 */
public interface PlayerListener {

    /** Playback started or resumed (the player is ready and playing) */
    void onPlaybackResumed();

    /** The player is ready but paused */
    void onPlaybackPaused();

    /** The media (or its ads) played to the end */
    void onMediaFinished();

    void onError(String error);

    /** Each second: the position (ms) and the share watched so far (%) */
    void onWatchProgress(long position, int progress);

    /** Whether seeking forward is limited to what was watched (next media of a forced-order playlist blocked) */
    boolean isSeekLimited();

    void onLoadingChanged(boolean isLoading);

    void onFullscreenChanged(boolean isFullscreen);

    void onLivePlayerReady();

    /** The statistics must start over (a pause, then a resume) */
    void onStatsReset();

    /** The user asked to try again after an error */
    void onErrorRetry();

    /** The user asked to play on a cast device */
    void onCastRequested();

    default void onSeekProcessed() {
    }

    default void onClose() {
    }

    default void onAdClicked() {
    }

    default void onControllerVisibilityChanged(boolean visible) {
    }
}
