/*
 * Checks the live chat panel of event e1 from start to end: the initial messages, polled new ones
 * and a sent one. Messages are injected by appending to the `_chat` array in the server's JSON
 * store, then advancing the main looper so the app's next fetch picks them up. Later steps rely on
 * state left by earlier ones: the signed-in user names the sent message, and `message` is reused
 * as the template for the message after the refresh.
 */
package panels;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telraren.centuryplay.R;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import chat.ChatFragment;
import comments.MediaComment;
import comments.MediaCommentManager;
import player.PlayerTest;

/**
 * The live chat of an event in the player screen: the messages at the stand-in appear (and new ones as they come),
 * sending one posts it; with no user signed in the input is hidden.
 */
public class ChatTest extends PlayerTest {

    /**
     * Scans the store's `medias` for id e1 and returns its `_chat` array itself, so anything added
     * to it is what the server serves next; throws AssertionError if e1 is absent.
     */
    private JsonArray chat() {
        for (JsonElement m : server.store().getAsJsonArray("medias")) {
            if (m.getAsJsonObject().get("id").getAsString().equals("e1")) return m.getAsJsonObject().getAsJsonArray("_chat");
        }
        throw new AssertionError();
    }

    @Test
    public void messagesAppearSendingPostsAndNoUserHidesTheInput() {
        signIn("maria@centuryplay.test", "senha123");
        EitvPlayerActivity screen = start(openMediaIntent(media("events", "e1")));
        await(() -> fragment(screen, ChatFragment.class).getView() != null);
        View chat = fragment(screen, ChatFragment.class).getView();
        // The expected text pairs the sender's name with the message body.
        await(() -> texts(chat).contains("Joao Souza Boa noite a todos!"));
        assertTrue(texts(chat).contains("Maria Silva Comecou!"));

        // a message another user sends shows on the next round
        JsonObject message = new JsonObject();
        message.addProperty("id", "ch9");
        message.addProperty("user_id", "u2");
        message.addProperty("user_name", "Joao Souza");
        message.addProperty("message", "Que show!");
        message.addProperty("date", "2025-03-10T20:05:00.000Z");
        chat().add(message);
        // Advances the Robolectric main-looper clock by five seconds so delayed tasks due in that
        // window run, including the next chat fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> texts(chat).contains("Joao Souza Que show!"));

        EditText input = chat.findViewById(R.id.send_comment_edit_text);
        input.setText("Estou assistindo!");
        chat.findViewById(R.id.send_comment_send_btn).performClick();
        await(() -> requests().contains("POST /events/e1/chats"));
        // Confirms the server stored the post before waiting for the screen, so a missing line is
        // a display problem, not a send problem.
        await(() -> chat().toString().contains("Estou assistindo!"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> texts(chat).contains("Maria Silva Estou assistindo!"));

        // pulled down to refresh: the chat leaves the screen, and the next message goes to those still listening only
        ChatFragment gone = fragment(screen, ChatFragment.class);
        screen.onRefresh();
        // A null activity shows the old fragment was detached by the refresh.
        await(() -> gone.getActivity() == null);
        List<String> heard = new ArrayList<>();
        // Registers a listener straight on the singleton for e1, standing in for a listener that
        // stays after the panel is gone.
        MediaCommentManager.getInstance().register("e1", new MediaCommentManager.Listener() {
            @Override
            public void onCommentChanged(MediaComment comment) {
                heard.add(comment.id);
            }
        }, null);
        // Copied because `message` is already inside the chat array; changing its id in place
        // would turn ch9 into ch10 instead of adding a message.
        JsonObject next = message.deepCopy();
        next.addProperty("id", "ch10");
        next.addProperty("message", "Mais um!");
        chat().add(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> heard.contains("ch10"));

        // nobody signed in: the chat shows, the input does not
        EitvPlayerActivity guest = startAsGuest();
        await(() -> fragment(guest, ChatFragment.class).getView() != null);
        View guestChat = fragment(guest, ChatFragment.class).getView();
        await(() -> texts(guestChat).contains("Joao Souza Boa noite a todos!"));
        // The layout holding the input is GONE while the history above still loads.
        assertEquals(View.GONE, guestChat.findViewById(R.id.comments_extern_layout).getVisibility());
    }

    private EitvPlayerActivity startAsGuest() {
        // Clears the application's user so the next start runs with nobody signed in.
        com.telraren.eitvplay.EitvApplication.getApplication().setUser(null);
        return start(openMediaIntent(media("events", "e1")));
    }
}
