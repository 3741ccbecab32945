/*
 * Starts the player on a live channel through the intent the app builds. From the server's request
 * log it checks that the channel guide, the on-air program and the live playlist with an access
 * token were fetched before segments arrive, and that playback is live. The second case removes
 * the channel's programs from the store, showing that the stream still plays with no program
 * lookup.
 */
package player;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import com.telraren.eitvplay.player.ExoPlayerFragment;

/**
 * A live channel in the player screen: its guide loads and the program on air is chosen (its details shown), and
 * the channel's live stream plays; with no program on air the channel's stream plays all the same.
 */
public class LiveChannelTest extends PlayerTest {

    @Test
    public void programOnAirIsChosenAndTheLiveStreamPlays() {
        EitvPlayerActivity screen = start(playLiveChannelIntent("c1"));
        await(() -> requests().contains("/channels/c1/segments/"));
        assertTrue(requests(), requests().contains("GET /channels/c1/guide.json"));
        assertTrue(requests(), requests().contains("GET /channels/c1/program.json?program=pr2"));
        // (?s) lets ".*" span the line breaks in the request log, and the access token is matched
        // as any run of word characters.
        assertTrue(requests(), requests().matches("(?s).*GET /channels/c1/retrieve.m3u8\\?access_token=\\w+&format=auto.*"));
        await(() -> texts(screen.getWindow().getDecorView()).contains("TARDE ESPORTIVA"));
        ExoPlayerFragment player = fragment(screen, ExoPlayerFragment.class);
        awaitTime(player::isPlaying);
        assertTrue(player.isLiveStream());
    }

    @Test
    public void withNoProgramOnAirTheChannelStreamPlays() {
        JsonArray programs = server.store().getAsJsonArray("programs");
        // Iterates over a deep copy because removing from the array being walked would disturb the
        // loop. Removing from the original still finds each program, since JsonArray.remove
        // matches by equality.
        for (JsonElement program : programs.deepCopy()) {
            if (program.getAsJsonObject().get("channel_id").getAsString().equals("c1")) programs.remove(program);
        }
        EitvPlayerActivity screen = start(playLiveChannelIntent("c1"));
        await(() -> requests().contains("/channels/c1/segments/"));
        assertTrue(requests(), requests().contains("GET /channels/c1/guide.json"));
        assertFalse(requests(), requests().contains("program.json"));
        assertTrue(requests(), requests().matches("(?s).*GET /channels/c1/retrieve.m3u8\\?access_token=\\w+&format=auto.*"));
        awaitTime(fragment(screen, ExoPlayerFragment.class)::isPlaying);
    }
}
