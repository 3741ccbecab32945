/*
 * Opens event media through the intent the app builds and checks two outcomes in the player
 * screen. A scheduled event shows a start-time message and fetches no stream. A streaming event
 * fetches its HLS playlist and plays as live.
 */
package player;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import java.text.DateFormat;
import java.time.Instant;
import java.util.Date;

import com.telraren.eitvplay.player.ExoPlayerFragment;

/** An event in the player screen: a scheduled one shows its placeholder with the start time; a streaming one plays live. */
public class EventTest extends PlayerTest {

    @Test
    public void scheduledEventShowsItsStartTime() {
        EitvPlayerActivity screen = start(openMediaIntent(media("events", "e3")));
        // Formatted with the default locale's short date and time style and the JVM's time zone,
        // so the expected string matches wherever the test runs.
        String when = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(Date.from(Instant.parse("2099-05-01T22:30:00.000Z")));
        await(() -> texts(screen.getWindow().getDecorView()).contains("O evento começa em " + when));
        // No playlist request at all shows that the stream is held back for an event that has not
        // begun.
        assertFalse(requests(), requests().contains("retrieve.m3u8"));
    }

    @Test
    public void streamingEventPlaysLive() {
        EitvPlayerActivity screen = start(openMediaIntent(media("events", "e2")));
        await(() -> requests().contains("/events/e2/segments/"));
        assertTrue(requests(), requests().contains("GET /events/e2/retrieve.m3u8?format=auto"));
        ExoPlayerFragment player = fragment(screen, ExoPlayerFragment.class);
        awaitTime(player::isPlaying);
        assertTrue(player.isLiveStream());
    }
}
