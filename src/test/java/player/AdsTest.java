package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ads.AdEventHandler;
import playback.AdEventCallback;
import standin.StandInTest;

/** An advertisement's tag goes to IMA; with no ad server the error falls through to the content (no ad groups). */
public class AdsTest extends StandInTest {

    @Test
    public void adFailureFallsThroughToContent() {
        AtomicReference<AdErrorEvent> error = new AtomicReference<>();
        AdEventHandler handler = new AdEventHandler(new AdEventCallback() {
            public void onAdLoaded() {}
            public void onAdCompleted() {}
            public void onAdsFinished(boolean postroll) {}
            public void onAdPaused() {}
            public void onAdResumed() {}
            public void onAdClicked() {}
        }) {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                super.onAdError(adErrorEvent);
                error.set(adErrorEvent);
            }
        };
        ImaAdsLoader loader = new ImaAdsLoader.Builder(RuntimeEnvironment.getApplication())
                .setAdErrorListener(handler).setAdEventListener(handler).build();
        AtomicReference<AdPlaybackState> state = new AtomicReference<>();
        String tag = server.url() + "ads/vast.xml?width=320&height=480";
        loader.start(null, new DataSpec(Uri.parse(tag)), "v2", null, new AdsLoader.EventListener() {
            @Override
            public void onAdPlaybackState(AdPlaybackState adPlaybackState) {
                state.set(adPlaybackState);
            }
        });
        await(() -> state.get() != null);
        assertTrue(server.requests().toString(), server.requests().toString().contains("/ads/vast.xml"));
        assertNotNull(error.get());
        assertEquals(0, state.get().adGroupCount);
        assertTrue(!handler.isAdPlaying());
    }
}
