package player;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.EitvPlayerActivity;
import com.telraren.eitvplay.userinterface.activities.QuizActivity;
import com.telraren.eitvplay.userinterface.activities.QuizActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import com.telraren.eitvplay.player.ExoPlayerFragment;
import playlist.PlaylistRelatedFragment;

/**
 * A forced-order playlist in the player screen: the next media stays locked until the view threshold of the one
 * playing is passed, then unlocks; the end of a media advances to the next one. A quiz of the playlist unlocks the
 * next media once it is answered in the quiz screen.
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
        // The anonymous Result issues the request with itself as the callback, and body() runs the
        // main looper until the answer arrives.
        Channel courses = (Channel) new Result() {{ HttpRequester.requestChannel(this, "c3", 1, 1, false); }}.body();
        MediaInfo playlist = null;
        // If the channel lists no media with id "p1", playlist stays null.
        for (MediaInfo media : courses.medias) if (media.id.equals("p1")) playlist = media;
        EitvPlayerActivity screen = start(openMediaIntent(playlist));

        await(() -> requests().contains("/videos/v9/segments/"));
        ExoPlayerFragment player = fragment(screen, ExoPlayerFragment.class);
        awaitTime(player::isPlaying);
        PlaylistRelatedFragment strip = fragment(screen, PlaylistRelatedFragment.class);
        // In forced order only the first media starts unlocked; the rest open one at a time.
        assertTrue(!locked(strip, 0) && locked(strip, 1) && locked(strip, 2));

        // below the playlist's 80%: still locked
        player.seek(600000);
        // Waits for playback to run on past the seek point, so the lock is checked after the
        // player has played from there.
        awaitTime(() -> player.getCurrentTime() > 602000);
        // The strip is looked up again rather than reusing strip, so the check reads the fragment
        // attached now.
        assertTrue(locked(fragment(screen, PlaylistRelatedFragment.class), 1));

        // past it: the next media unlocks (the one after it stays locked)
        player.seek(1000000);
        awaitTime(() -> !locked(fragment(screen, PlaylistRelatedFragment.class), 1));
        assertTrue(locked(fragment(screen, PlaylistRelatedFragment.class), 2));
        // This assumes the signed-in user is the store's second user. The whole store is the
        // failure message, so a miss shows what was recorded.
        assertTrue(server.store().toString(), server.store().getAsJsonArray("users").get(1).getAsJsonObject()
                .getAsJsonArray("_completed").toString().contains("v9"));

        // the end of the media: the next one plays
        player.seek(1198000);
        awaitTime(() -> requests().contains("/videos/v10/segments/"));
        // The next media is fetched through the playlist, not on its own.
        assertTrue(requests(), requests().contains("GET /playlists/p1/videos/v10.json"));
        awaitTime(() -> views().toString().contains("/videos/v10/views.json {\"name\":\"start\""));
    }

    @Test
    public void aQuizOfThePlaylistIsAnsweredInTheAppAndUnlocksTheNextMedia() {
        signIn("joao@centuryplay.test", "joao1234");
        Playlist course = (Playlist) new Result() {{ HttpRequester.requestPlaylist(this, "p2", 1, 0); }}.body();
        EitvPlayerActivity screen = start(openMediaIntent(course.playlistInfo));

        // the first media is a quiz: the quiz screen opens for it, the next media stays locked
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The quiz screen is started for a result with request code 5000. The one-slot array lets
        // the lambda hand out the intent it saw.
        await(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null && started[0].requestCode == 5000);
        await(() -> fragment(screen, PlaylistRelatedFragment.class).getView() != null);
        assertTrue(locked(fragment(screen, PlaylistRelatedFragment.class), 1));
        // Robolectric does not start the quiz screen itself, so it is built from the captured
        // intent.
        Activity quiz = Robolectric.buildActivity(QuizActivity.class, started[0].intent).setup().get();
        View root = quiz.findViewById(android.R.id.content);
        await(() -> texts(root).containsAll(List.of("Avaliacao do Curso", "Quantos minutos tem um tempo de jogo?", "O que voce aprendeu na aula?")));

        // Every question must be answered, or the answers are refused and the quiz does not count
        // as completed.
        QuizActivityTest.choose(root, "45");
        ((EditText) root.findViewWithTag("qq5").findViewById(R.id.quiz_question_answer)).setText("As regras");
        click(root, "Enviar respostas");
        await(() -> texts(root).contains("Sua nota: 100% - Aprovado"));
        click(root, "Concluir");
        // 5100 is the result code the player gets back after a finished quiz.
        assertEquals(5100, shadowOf(quiz).getResultCode());

        // back in the player: the next media is unlocked
        shadowOf(screen).receiveResult(started[0].intent, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        await(() -> !locked(fragment(screen, PlaylistRelatedFragment.class), 1));
        assertTrue(requests(), requests().contains("GET /playlists/p2/quizzes/q7.json"));
    }
}
