package player;

import static org.junit.Assert.assertTrue;

import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import com.telraren.eitvplay.player.ExoPlayerFragment;

/**
 * A VOD media in the player screen: its details load, its HLS stream is prepared and plays (ExoPlayer, the
 * stand-in's silent AAC), and the statistics (start, then the end with the time played) reach the stand-in.
 */
public class VodPlaybackTest extends PlayerTest {

    @Test
    public void vodMediaPlaysAndReportsStartThenEnd() {
        signIn("maria@centuryplay.test", "senha123");
        EitvPlayerActivity screen = start(openMediaIntent(media("videos", "v1")));

        await(() -> views().toString().contains("\"name\":\"start\""));
        assertTrue(requests(), requests().contains("GET /videos/v1.json?tvod=true&donation=true"));
        assertTrue(requests(), requests().contains("GET /videos/v1/retrieve.m3u8?format=auto"));
        ExoPlayerFragment player = fragment(screen, ExoPlayerFragment.class);
        awaitTime(player::isPlaying);

        // the user seeks to the last seconds: the media plays to its end
        player.seek(146000);
        // A "time" post with value 0 marks the end of playback.
        awaitTime(() -> views().toString().contains("\"name\":\"time\",\"value\":0"));
        String all = views().toString();
        // The start must be reported before the statistics.
        assertTrue(all, all.indexOf("\"name\":\"start\"") < all.indexOf("\"name\":\"statistics\""));
        assertTrue(all, all.contains("/videos/v1/views.json"));
    }
}
