package player;

import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.telraren.eitvcloudapi.network.HttpRequester;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;

import ixsatra.IxsaTraFragment;
import playerapi.PlayerListener;
import standin.StandInTest;

/** A VOD media's HLS stream from the stand-in plays in the player fragment (ExoPlayer) until it reaches playing. */
public class VodPlaybackTest extends StandInTest {

    private boolean playing;

    @Before
    public void audioDecoder() {
        MediaCodecUtil.clearDecoderInfoCache(); // an earlier player in this JVM may have cached "no decoder"
        // the device's AAC decoder: Robolectric's media codec shadows, giving 16-bit stereo PCM (silence) per frame
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("standin.aac.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(false).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        ShadowMediaCodec.addDecoder("standin.aac.decoder", new ShadowMediaCodec.CodecConfig(1024, 4096,
                (ByteBuffer in, ByteBuffer out) -> {
                    in.position(in.limit());
                    while (out.remaining() > 0) out.put((byte) 0);
                }));
    }

    @Test
    public void vodStreamReachesPlaying() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        IxsaTraFragment player = new IxsaTraFragment();
        player.setUrl(HttpRequester.getDefaultHlsPlayUrl("videos", "v1"));
        player.setVideoId("v1");
        player.setVideoType("videos");
        player.setListener(new Listener(), null, null);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        await(() -> playing);
        assertTrue(server.requests().toString(), server.requests().toString().contains("/videos/v1/retrieve.m3u8?format=auto"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("/videos/v1/segments/0-10.aac"));
        host.pause().stop().destroy();
    }

    private class Listener implements PlayerListener {
        public void onPlaybackResumed() { playing = true; }
        public void onPlaybackPaused() {}
        public void onMediaFinished() {}
        public void onError(String error) {}
        public void onWatchProgress(long position, int progress) {}
        public boolean isSeekLimited() { return false; }
        public void onLoadingChanged(boolean isLoading) {}
        public void onFullscreenChanged(boolean isFullscreen) {}
        public void onLivePlayerReady() {}
        public void onStatsReset() {}
        public void onErrorRetry() {}
        public void onCastRequested() {}
    }
}
