package panels;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import java.util.List;

import app.media.list.MediaListFragment;
import app.media.list.QuizzesFragment;
import app.media.list.RelatedVideosFragment;
import player.PlayerTest;

/**
 * The strips under a live channel's program in the player screen, related videos and quizzes: choosing an item
 * opens it, focus moves to the next and the previous item, and the next page loads at the end without repeats.
 */
public class StripsTest extends PlayerTest {

    private static final List<String> RELATED = List.of("Chamada da Programacao", "Treino Aberto", "Entrevista Coletiva", "Classico Historico");
    private static final List<String> QUIZZES = List.of("Quiz do Campeonato", "Quiz de Historia", "Quiz de Regras", "Quiz de Estadios");

    /**
     * Reads and removes the activity the screen started last, so each call sees the next start. A
     * related video carries its MediaInfo under "media_info"; a quiz carries only its id under
     * "quizId".
     */
    private String opened(EitvPlayerActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next.hasExtra("media_info")) return ((MediaInfo) next.getSerializableExtra("media_info")).id;
        return next.getStringExtra("quizId");
    }

    // the strip's first page under its header; choosing an item opens it; at the last item of the page the next page
    // comes, each item once
    private void choiceAndNextPage(EitvPlayerActivity screen, MediaListFragment strip, String header, List<String> firstPage,
                                   String lastPageItem, String second) {
        View view = strip.getView();
        // The first page has loaded once all its titles are on screen.
        await(() -> texts(view).containsAll(firstPage));
        assertEquals(header, texts(view).get(0));
        // The header is the strip's first text, followed by the page's items in order.
        assertEquals(firstPage, texts(view).subList(1, texts(view).size()));
        click(view, firstPage.get(1));
        assertEquals(second, opened(screen));
        // The page's last item is chosen to reach the end of the page. Its start is then read and
        // dropped so later opened() calls see only the focus moves.
        click(view, firstPage.get(3));
        opened(screen);
        await(() -> texts(view).contains(lastPageItem));
        List<String> all = texts(view).subList(1, texts(view).size());
        // Four items of the first page plus one from the next gives five.
        assertEquals(5, all.size());
        // As many distinct titles as items means no item came twice.
        assertEquals(5, new java.util.HashSet<>(all).size());
    }

    @Test
    public void relatedVideosAndQuizzesStrips() {
        EitvPlayerActivity screen = start(playLiveChannelIntent("c1"));
        await(() -> fragment(screen, RelatedVideosFragment.class).getView() != null
                && fragment(screen, QuizzesFragment.class).getView() != null);
        MediaListFragment related = fragment(screen, RelatedVideosFragment.class);
        choiceAndNextPage(screen, related, "Vídeos relacionados", RELATED, "Gols do Mes", "v3");
        // focus moves to the next and the previous item; past the last it comes back to the first, before the first
        // it goes to the last
        related.focusNext();
        // Each focus move starts the focused item, so opened() shows where the focus went.
        assertEquals("v6", opened(screen));
        related.focusNext();
        assertEquals("v12", opened(screen));
        related.focusPrevious();
        assertEquals("v6", opened(screen));
        related.focusPrevious();
        assertEquals("v5", opened(screen));
        choiceAndNextPage(screen, fragment(screen, QuizzesFragment.class), "Questionarios", QUIZZES, "Quiz de Artilheiros", "q3");
        // Each strip's next page moves only its own page parameter: related videos use page,
        // quizzes use quiz_page.
        assertTrue(requests(), requests().contains("GET /channels/c1.json?quiz_page=1&restricted=false&page=2"));
        assertTrue(requests(), requests().contains("GET /channels/c1.json?quiz_page=2&restricted=false&page=1"));

        // a choice, then the screen closed before the strip scrolls to it (300 ms on)
        click(related.getView(), RELATED.get(0));
        opened(screen);
        // The screen started above is destroyed here. destroyScreens then fails to destroy it
        // again and ignores that.
        started.get(0).pause().stop().destroy();
        // Running the clock past the 300 ms delay runs the strip's delayed scroll on the destroyed
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }
}
