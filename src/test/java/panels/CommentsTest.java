/*
 * Checks the comments panel of video v1 in one pass: the first page, loading the second page, the
 * hidden send button for empty text and a real post. Each step relies on the view state left by
 * the one before.
 */
package panels;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.telraren.centuryplay.R;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import java.util.List;

import player.PlayerTest;
import ui.comments.MediaCommentsFragment;

/**
 * The comments of a media in the player screen: the first page with replies, "load more" for the next page,
 * posting a comment shows it once the stand-in stores it; an empty comment is not sent.
 */
public class CommentsTest extends PlayerTest {

    @Test
    public void commentsListLoadMorePostAndEmptyNotSent() {
        signIn("maria@centuryplay.test", "senha123");
        EitvPlayerActivity screen = start(openMediaIntent(media("videos", "v1")));
        await(() -> fragment(screen, MediaCommentsFragment.class).getView() != null);
        View comments = fragment(screen, MediaCommentsFragment.class).getView();
        await(() -> texts(comments).contains("Assisti ao vivo no estadio!"));
        // These are on the first page, and "Que fase do time." is not, so they also separate the
        // first page from the second.
        assertTrue(texts(comments).containsAll(List.of("Golaco!", "Verdade!", "Melhor lance do ano.", "O goleiro nao tinha chance.")));
        assertFalse(texts(comments).contains("Que fase do time."));

        View loadMore = comments.findViewById(R.id.media_comments_load_more_btn);
        loadMore.performClick();
        await(() -> texts(comments).contains("Primeiro comentario."));
        assertTrue(texts(comments).containsAll(List.of("Que fase do time.", "Replay em camera lenta, por favor.")));
        // After the second page the button hides, since no further page is expected.
        assertEquals(View.GONE, loadMore.getVisibility());

        // an empty comment is not sent
        View send = comments.findViewById(R.id.send_comment_send_btn);
        assertEquals(View.GONE, send.getVisibility());
        // Clicking the hidden button anyway, then idling the looper, gives any request it would
        // start the chance to run before the check.
        send.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The request list is the failure message, so a failure shows what was sent.
        assertFalse(requests(), requests().contains("POST /videos/v1/comments.json"));

        EditText input = comments.findViewById(R.id.send_comment_edit_text);
        input.setText("Que golaco, de novo!");
        // Typing text is what reveals the button.
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        await(() -> texts(comments).contains("Que golaco, de novo!"));
        assertTrue(requests(), requests().contains("POST /videos/v1/comments.json"));
        assertTrue(server.store().toString().contains("Que golaco, de novo!"));
        // The input is emptied once the comment is sent.
        assertEquals("", input.getText().toString());
    }

    /**
     * Local wrapper around Robolectric's `shadowOf`, since this file does not import it
     * statically.
     */
    private static org.robolectric.shadows.ShadowLooper shadowOf(android.os.Looper looper) {
        return org.robolectric.Shadows.shadowOf(looper);
    }
}
