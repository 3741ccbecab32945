package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ExoPlayer's IMA extension ({@code com.google.android.exoplayer2:extension-ima}), which the package
 * registry here does not serve. Only what the player calls: the Builder with the IMA error and event listeners,
 * setPlayer, release, and the AdsLoader calls ExoPlayer makes.
 *
 * <p>start() requests the ad tag (an HTTP GET, as the IMA SDK would) off the main thread. There is no ad server here
 * and this stand-in plays no ads: the AdErrorListener gets an IMA AdError (FAILED_TO_REQUEST_ADS) and ExoPlayer gets
 * an ad playback state without ad groups, so the content plays, as the extension does on an ad error.
 */
public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {

        private AdErrorEvent.AdErrorListener adErrorListener;

        public Builder(Context context) {
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(adErrorListener);
        }
    }

    private final AdErrorEvent.AdErrorListener adErrorListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    private ImaAdsLoader(AdErrorEvent.AdErrorListener adErrorListener) {
        this.adErrorListener = adErrorListener;
    }

    @Override
    public void setPlayer(Player player) {
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider,
                      EventListener eventListener) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(adTagDataSpec.uri.toString()).openConnection();
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                // no ad server: the same error as below
            }
            AdError adError = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS, "No ad to play");
            mainHandler.post(() -> {
                if (released) {
                    return;
                }
                if (adErrorListener != null) {
                    adErrorListener.onAdError(new AdErrorEvent() {
                        @Override
                        public AdError getError() {
                            return adError;
                        }

                        @Override
                        public Object getUserRequestContext() {
                            return null;
                        }
                    });
                }
                // no ad groups: the content plays
                eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
            });
        }, "ima-ads-request").start();
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }
}
