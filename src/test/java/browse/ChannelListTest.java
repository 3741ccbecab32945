package browse;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.telraren.centuryplay.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A 2000dp tall screen shows the last row of page 1 without scrolling, so page 2 is asked for.
 */
@Config(qualifiers = "h2000dp")
public class ChannelListTest extends BrowseTest {

    /**
     * users[0] in the server's store is maria; _channels holds the channels she follows.
     */
    private static JsonArray followed(ChannelListTest test) {
        return test.server.store().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("_channels");
    }

    /** The follow button of a channel's row */
    private static String button(View content, String channel) {
        List<String> texts = texts(content);
        // A row's button text comes right after its channel name. If the name is missing, indexOf
        // gives -1 and this returns the first text instead of failing.
        return texts.get(texts.indexOf(channel) + 1);
    }

    @Test
    public void theListPagesAndFollowingChangesTheButtonAndTheServer() {
        signIn("maria@centuryplay.test", "senha123");
        Activity main = main();
        View content = main.findViewById(R.id.main_content_container);
        click(main.findViewById(R.id.main_menu_container), "Canais");

        // the first page (4 channels), then the next one appended at the end when the last row is shown
        await(() -> texts(content).contains("Century Protegido"));
        List<String> names = List.of("TV Century Ao Vivo", "Esportes", "Cursos", "Musica", "Eventos", "Premium", "Infantil", "Century Protegido");
        // Screen order must be page 1's four channels, then page 2's four appended.
        assertEquals(names, texts(content).stream().filter(names::contains).collect(java.util.stream.Collectors.toList()));
        assertTrue(server.requests().contains("GET /channels.json?page=1"));
        assertTrue(server.requests().contains("GET /channels.json?page=2"));

        // maria follows c1 and c3: unfollow c1, then follow it again
        assertEquals("Cancelar inscrição", button(content, "TV Century Ao Vivo"));
        assertEquals("Inscrever-se", button(content, "Esportes"));
        click(content, "Cancelar inscrição");
        await(() -> button(content, "TV Century Ao Vivo").equals("Inscrever-se"));
        assertFalse(followed(this).toString().contains("c1"));
        click(content, "Inscrever-se");
        await(() -> button(content, "TV Century Ao Vivo").equals("Cancelar inscrição"));
        assertTrue(followed(this).toString().contains("c1"));

        // a follow cut off (the guide from the menu cancels the requests): the button works again
        View esportes = PlansListTest.row(content, "Esportes");
        click(esportes, "Inscrever-se");
        click(main.findViewById(R.id.main_menu_container), "Guia");
        // The button is checked to be enabled again after the request is cut off.
        await(() -> esportes.findViewById(R.id.channel_list_item_follow_btn).isEnabled());

        // a channel's page, then back: the list as it was, both pages, not asked for again
        click(content, "Cursos");
        await(() -> texts(content).contains("Modulo 2"));
        main.onBackPressed();
        await(() -> texts(content).containsAll(names) && !texts(content).contains("Modulo 2"));
        // Page 1 requested exactly once: coming back shows the list kept from before, with no new
        // fetch.
        assertEquals(1, server.requests().stream().filter("GET /channels.json?page=1"::equals).count());

        // the list's view made again: its channels, which still open
        recreateView(FragmentManager.findFragment(lists(content).get(0)));
        await(() -> texts(content).containsAll(names));
        click(content, "Cursos");
        await(() -> texts(content).contains("Modulo 2"));
    }
}
