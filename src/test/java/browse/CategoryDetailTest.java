/*
 * Drives MainActivity through the menu's Categorias entry to the category list and a category's
 * page, checking the texts shown, the page requests the test server records, back navigation, a
 * list whose view is made again and an activity that is recreated. The last test edits the
 * server's media store before launch to check a card's progress bar and that it goes away when the
 * card is bound to another media.
 */
package browse;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telraren.centuryplay.R;
import com.telraren.eitvplay.userinterface.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A screen 2000dp tall lays out many cards at once.
 */
@Config(qualifiers = "h2000dp")
public class CategoryDetailTest extends BrowseTest {

    @Test
    public void aCategoryChosenInTheListShowsItsMediasPageByPage() {
        Activity main = main();
        View content = main.findViewById(R.id.main_content_container);
        click(main.findViewById(R.id.main_menu_container), "Categorias");
        await(() -> texts(content).contains("Futebol"));

        click(content, "Futebol");
        // its title, its first page (4 medias) and, when the last is shown, the next page after them
        await(() -> texts(content).contains("Gols do Mes"));
        assertTrue(texts(content).contains("Categoria Futebol"));
        // The first page brings four medias and the second two more; filtering the shown texts to
        // these names and comparing lists also checks their order on screen.
        List<String> names = List.of("Gol da Rodada", "Melhores Momentos", "Treino Aberto", "Entrevista Coletiva", "Classico Historico", "Gols do Mes");
        assertEquals(names, texts(content).stream().filter(names::contains).collect(Collectors.toList()));
        assertTrue(server.requests().contains("GET /categories/cat1.json?page=1"));
        assertTrue(server.requests().contains("GET /categories/cat1.json?page=2"));
        // Exactly two category requests: no page is asked for twice and no third page is asked
        // for.
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /categories/cat1.json")).count());

        // back: the list as it was; a category again, then the menu's Categorias from its page
        main.onBackPressed();
        // Waiting also for the media page to be gone makes sure the list is back rather than shown
        // beside it.
        await(() -> texts(content).containsAll(List.of("Futebol", "Educacao", "Musica")) && !texts(content).contains("Gols do Mes"));
        click(content, "Futebol");
        await(() -> texts(content).contains("Categoria Futebol"));
        // From a category's page the menu entry must return to the list, which the second
        // condition checks by the page's title being gone.
        click(main.findViewById(R.id.main_menu_container), "Categorias");
        await(() -> texts(content).containsAll(List.of("Futebol", "Educacao", "Musica")) && !texts(content).contains("Categoria Futebol"));

        // the list's view made again: its categories, which still open
        recreateView(FragmentManager.findFragment(lists(content).get(0)));
        await(() -> texts(content).containsAll(List.of("Futebol", "Educacao", "Musica")));
        click(content, "Futebol");
        await(() -> texts(content).contains("Categoria Futebol"));
    }

    @Test
    public void theScreenTurnedOnTheListStartsAgainAtHome() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen.get().findViewById(R.id.main_menu_container), "Categorias");
        await(() -> texts(screen.get().findViewById(R.id.main_content_container)).contains("Futebol"));
        screen.recreate();
        // After recreation the home screen, not the category list, is expected, shown by one of
        // its medias appearing.
        await(() -> texts(screen.get().findViewById(R.id.main_content_container)).contains("Gol da Rodada"));
    }

    @Test
    public void aMediaWithNoLengthIsListedAndACardUsedAgainDropsTheProgressItShowed() {
        // Musica: the podcast a1 half heard (20 of its 40 minutes), a2 of no length (0 s), then the live show e1
        for (JsonElement m : server.store().getAsJsonArray("medias")) {
            JsonObject media = m.getAsJsonObject();
            // 1200 seconds is 20 minutes, half of the podcast's 40.
            if (media.get("id").getAsString().equals("a1")) media.addProperty("last_view_time", 1200);
            // The length is stored as the string "0", which the list must still accept.
            if (media.get("id").getAsString().equals("a2")) media.addProperty("duration_in_seconds", "0");
        }
        Activity main = main();
        View content = main.findViewById(R.id.main_content_container);
        click(main.findViewById(R.id.main_menu_container), "Categorias");
        await(() -> texts(content).contains("Musica"));
        click(content, "Musica");
        await(() -> texts(content).containsAll(List.of("Podcast Century #1", "Show Acustico", "Show ao Vivo")));

        RecyclerView list = lists(content).stream().filter(l -> texts(l).contains("Show ao Vivo")).findFirst().get();
        View podcast = null;
        int live = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Podcast Century #1")) podcast = list.getChildAt(i);
            // The adapter position is kept rather than the child index, since bindViewHolder below
            // takes an adapter position.
            if (texts(list.getChildAt(i)).contains("Show ao Vivo")) live = list.getChildAdapterPosition(list.getChildAt(i));
        }
        ProgressBar progress = podcast.findViewById(R.id.general_media_list_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // 1200 of 2400 seconds gives 50 percent.
        assertEquals(50, progress.getProgress());

        // the podcast's card bound again, as a recycled card is, to the live show: no progress on it
        list.getAdapter().bindViewHolder(list.getChildViewHolder(podcast), live);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
