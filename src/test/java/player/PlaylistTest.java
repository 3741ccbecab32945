package player;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.LantaRenInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import ixsatra.IxsaTraFragment;
import playlist.PlaylistRelatedFragment;

/**
 * A forced-order playlist in the player screen: the next media stays locked until the view threshold of the one
 * playing is passed, then unlocks; the end of a media advances to the next one.
 */
public class PlaylistTest extends PlayerTest {

    /** Whether the strip shows the media at that position locked */
    private static boolean locked(PlaylistRelatedFragment strip, int position) {
        ViewGroup items = strip.getView().findViewById(R.id.media_list);
        return items.getChildAt(position).findViewById(R.id.simple_media_locked_icon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void nextMediaUnlocksAtTheViewThresholdAndTheEndAdvances() {
        signIn("joao@centuryplay.test", "joao1234");
        Channel courses = (Channel) new Result() {{ HttpRequester.requestChannel(this, "c3", 1, 1, false); }}.body();
        LantaRenInfo playlist = null;
        for (LantaRenInfo media : courses.medias) if (media.id.equals("p1")) playlist = media;
        EitvPlayerActivity screen = start(openMediaIntent(playlist));

        await(() -> requests().contains("/videos/v9/segments/"));
        IxsaTraFragment player = fragment(screen, IxsaTraFragment.class);
        awaitTime(player::isPlaying);
        PlaylistRelatedFragment strip = fragment(screen, PlaylistRelatedFragment.class);
        assertTrue(!locked(strip, 0) && locked(strip, 1) && locked(strip, 2));

        // below the playlist's 80%: still locked
        player.seek(600000);
        awaitTime(() -> player.getCurrentTime() > 602000);
        assertTrue(locked(fragment(screen, PlaylistRelatedFragment.class), 1));

        // past it: the next media unlocks (the one after it stays locked)
        player.seek(1000000);
        awaitTime(() -> !locked(fragment(screen, PlaylistRelatedFragment.class), 1));
        assertTrue(locked(fragment(screen, PlaylistRelatedFragment.class), 2));
        assertTrue(server.store().toString(), server.store().getAsJsonArray("users").get(1).getAsJsonObject()
                .getAsJsonArray("_completed").toString().contains("v9"));

        // the end of the media: the next one plays
        player.seek(1198000);
        awaitTime(() -> requests().contains("/videos/v10/segments/"));
        assertTrue(requests(), requests().contains("GET /playlists/p1/videos/v10.json"));
    }
}
