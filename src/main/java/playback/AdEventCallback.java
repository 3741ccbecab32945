package playback;

/**
 * What the IMA ad events (ads.AdEventHandler) tell the player.
 */
public interface AdEventCallback {

    void onAdLoaded();

    void onAdCompleted();

    /** All ads played; postroll: they were the ads after the content */
    void onAdsFinished(boolean postroll);

    void onAdPaused();

    void onAdResumed();

    void onAdClicked();
}
