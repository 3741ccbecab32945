package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ExoPlayer's IMA extension ({@code com.google.android.exoplayer2:extension-ima}), which the package
 * registry here does not serve. Only what the player calls: the Builder with the IMA error and event listeners,
 * setPlayer, release, and the AdsLoader calls ExoPlayer makes.
 *
 * <p>start() puts the ad tag into an IMA AdsRequest and requests it (an HTTP GET of the tag, as the IMA SDK would)
 * off the main thread. There is no ad server here and this stand-in plays no ads: when the request fails, answers an
 * error or brings no ad, the AdErrorListener gets an IMA AdError (FAILED_TO_REQUEST_ADS, or VAST_EMPTY_RESPONSE) and
 * ExoPlayer gets an ad playback state without ad groups, so the content plays, as the extension does on an ad error.
 */
public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {

        private final Context context;
        private AdErrorEvent.AdErrorListener adErrorListener;
        private AdEvent.AdEventListener adEventListener;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(adErrorListener, adEventListener);
        }
    }

    private final AdErrorEvent.AdErrorListener adErrorListener;
    private final AdEvent.AdEventListener adEventListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Player player;
    private volatile boolean released;

    private ImaAdsLoader(AdErrorEvent.AdErrorListener adErrorListener, AdEvent.AdEventListener adEventListener) {
        this.adErrorListener = adErrorListener;
        this.adEventListener = adEventListener;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        released = true;
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider,
                      EventListener eventListener) {
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        request.setAdTagUrl(adTagDataSpec.uri.toString());
        new Thread(() -> {
            AdError error;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getAdTagUrl()).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS, "Ad request failed: HTTP " + code);
                } else {
                    try (InputStream in = connection.getInputStream()) {
                        while (in.read() != -1) {
                            // the VAST is read, but no ad is played here
                        }
                    }
                    error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ad to play");
                }
                connection.disconnect();
            } catch (IOException e) {
                error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS, "Ad request failed: " + e);
            }
            final AdError adError = error;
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
                            return request.getUserRequestContext();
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
