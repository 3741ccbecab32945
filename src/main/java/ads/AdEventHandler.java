/*
 * Receives IMA ad events and errors, and keeps whether an ad currently has the content paused. It
 * tells the callback when an ad completes and when all ads end. Errors are only logged.
 */
package ads;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import playback.AdEventCallback;

/**
 * Listens to the IMA ad events and errors of the player's ads and tells the player (AdEventCallback).
 */
public class AdEventHandler implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    private AdEventCallback controller;
    /**
     * True between CONTENT_PAUSE_REQUESTED and CONTENT_RESUME_REQUESTED.
     */
    private boolean adPlaying;
    /**
     * Handed back unchanged with onAdsFinished, so the callback can tell which ad break ended.
     */
    private boolean postroll = false;

    public boolean isAdPlaying() {
        return adPlaying;
    }

    public void setPostroll(boolean postroll) {
        this.postroll = postroll;
    }

    public AdEventHandler(AdEventCallback controller) {
        this.controller = controller;
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.d("EitvAdsListener", "onAdError: " + adErrorEvent.getError().getMessage());
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        AdEvent.AdEventType type = adEvent.getType();
        // Progress events are left out of the log because they arrive repeatedly while an ad
        // plays.
        if (type != AdEvent.AdEventType.AD_PROGRESS) {
            Log.d("EitvAdsListener", "onAdEvent: " + type.name());
        }
        switch (type) {
            case CONTENT_PAUSE_REQUESTED:
                adPlaying = true;
                break;
            case CONTENT_RESUME_REQUESTED:
                adPlaying = false;
                break;
            case COMPLETED:
                // The callback may be null, and then events only change adPlaying.
                if (controller != null) {
                    controller.onAdCompleted();
                }
                break;
            case ALL_ADS_COMPLETED:
                if (controller != null) {
                    controller.onAdsFinished(postroll);
                }
                break;
            default:
                break;
        }
    }
}
