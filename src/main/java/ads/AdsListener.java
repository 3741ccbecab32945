package ads;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import v2.AdsController;

public class AdsListener implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    private AdsController controller;
    private boolean adPlaying;
    private boolean notifyOnComplete = false;

    public boolean isAdPlaying() {
        return adPlaying;
    }

    public void setNotifyOnComplete(boolean notifyOnComplete) {
        this.notifyOnComplete = notifyOnComplete;
    }

    public AdsListener(AdsController controller) {
        this.controller = controller;
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.d("EitvAdsListener", "onAdError: " + adErrorEvent.getError().getMessage());
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        AdEvent.AdEventType type = adEvent.getType();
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
            case ALL_ADS_COMPLETED:
                if (controller != null) {
                    controller.onAllAdsCompleted(notifyOnComplete);
                }
                break;
            default:
                break;
        }
    }
}
