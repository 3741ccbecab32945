package player;

import static org.junit.Assert.assertTrue;

import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import com.telraren.eitvplay.player.ExoPlayerFragment;

/**
 * A media with an advertisement in the player screen: its ad tag (with the player's size) goes to IMA; there is no
 * ad server here, so the ad fails and the content plays.
 */
public class AdsTest extends PlayerTest {

    @Test
    public void adTagGoesToImaAndAFailureFallsThroughToTheContent() {
        EitvPlayerActivity screen = start(openMediaIntent(media("videos", "v2")));
        await(() -> requests().contains("/videos/v2/segments/"));
        // The ad tag asks with the display's size in pixels.
        int width = screen.getResources().getDisplayMetrics().widthPixels, height = screen.getResources().getDisplayMetrics().heightPixels;
        assertTrue(requests(), requests().contains("GET /ads/vast.xml?width=" + width + "&height=" + height));
        // The ad tag is asked before the first content segment.
        assertTrue(requests(), requests().indexOf("/ads/vast.xml") < requests().indexOf("/videos/v2/segments/"));
        awaitTime(fragment(screen, ExoPlayerFragment.class)::isPlaying);
    }
}
