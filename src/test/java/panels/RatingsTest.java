/*
 * Signs in as Joao and drives the like controls of three things: video v1, one of its comments and
 * the program on air of channel c1. After each tap the test waits for the shown count, then reads
 * the server store to confirm the change was saved. Store objects are read by reference, so their
 * counts reflect writes made after they were fetched.
 */
package panels;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telraren.centuryplay.R;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import app.mediainfo.MediaInfoFragment;
import player.PlayerTest;
import ui.comments.CommentItemFragment;

/** Likes in the player screen: like and dislike a media (a second tap clears), like a program, like a comment. */
public class RatingsTest extends PlayerTest {

    /**
     * Returns the object with that id from the named store array; the id is the failure message if
     * none matches.
     */
    private JsonObject stored(String list, String id) {
        for (JsonElement e : server.store().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    private static int count(JsonObject item, String key) {
        return item.get(key).getAsInt();
    }

    /**
     * Reads the text of the TextView with that id inside the given likes layout.
     */
    private static String shown(View likes, int id) {
        return ((android.widget.TextView) likes.findViewById(id)).getText().toString();
    }

    @Test
    public void likeAndDislikeAMediaAProgramAndAComment() {
        signIn("joao@centuryplay.test", "joao1234");
        EitvPlayerActivity screen = start(openMediaIntent(media("videos", "v1")));
        // Both conditions are needed: the view can exist before the likes row is added to it.
        await(() -> fragment(screen, MediaInfoFragment.class).getView() != null
                && fragment(screen, MediaInfoFragment.class).getView().findViewById(R.id.media_likes_up) != null);
        View likes = fragment(screen, MediaInfoFragment.class).getView().findViewById(R.id.media_likes_main_layout);
        JsonObject v1 = stored("medias", "v1");
        // The store starts v1 at 12 likes.
        assertEquals("12", shown(likes, R.id.media_likes_up_count));

        likes.findViewById(R.id.media_likes_up).performClick();
        await(() -> shown(likes, R.id.media_likes_up_count).equals("13"));
        assertEquals(13, count(v1, "likes"));
        // A second tap on like removes it: 13 goes back to 12.
        likes.findViewById(R.id.media_likes_up).performClick();
        await(() -> shown(likes, R.id.media_likes_up_count).equals("12"));
        assertEquals(12, count(v1, "likes"));
        likes.findViewById(R.id.media_likes_down).performClick();
        await(() -> shown(likes, R.id.media_likes_down_count).equals("2"));
        // The store's key for dislikes is `deslikes`; one tap takes the count from 1 to 2.
        assertEquals(2, count(v1, "deslikes"));
        // The spinner shown during the dislike request is hidden once it ends.
        assertEquals(View.GONE, likes.findViewById(R.id.progress_bar_dislike).getVisibility());

        // a comment: Joao's "Golaco!" (4 likes)
        CommentItemFragment golaco = null;
        // Finds the comment fragment whose texts include "Golaco!"; if none matches, `golaco`
        // stays null and the next line throws.
        for (androidx.fragment.app.Fragment f : fragment(screen, ui.comments.MediaCommentsFragment.class).getChildFragmentManager().getFragments()) {
            if (texts(f.getView()).contains("Golaco!")) golaco = (CommentItemFragment) f;
        }
        View commentLikes = golaco.getView().findViewById(R.id.media_likes_main_layout);
        assertEquals("4", shown(commentLikes, R.id.media_likes_up_count));
        commentLikes.findViewById(R.id.media_likes_up).performClick();
        await(() -> shown(commentLikes, R.id.media_likes_up_count).equals("5"));
        JsonArray comments = v1.getAsJsonArray("_comments");
        // Reads the first stored comment, so this check depends on "Golaco!" being first in v1's
        // `_comments`.
        assertEquals(5, count(comments.get(0).getAsJsonObject(), "likes"));

        // the program on air of a live channel
        EitvPlayerActivity channel = start(playLiveChannelIntent("c1"));
        await(() -> fragment(channel, MediaInfoFragment.class).getView() != null
                && fragment(channel, MediaInfoFragment.class).getView().findViewById(R.id.media_likes_up) != null);
        View programLikes = fragment(channel, MediaInfoFragment.class).getView().findViewById(R.id.media_likes_main_layout);
        assertEquals("5", shown(programLikes, R.id.media_likes_up_count));
        programLikes.findViewById(R.id.media_likes_up).performClick();
        await(() -> shown(programLikes, R.id.media_likes_up_count).equals("6"));
        assertEquals(6, count(stored("programs", "pr2"), "likes"));
        assertEquals(View.GONE, programLikes.findViewById(R.id.progress_bar_like).getVisibility());
    }
}
