package browse;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.telraren.centuryplay.R;
import com.telraren.eitvplay.userinterface.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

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
        List<String> names = List.of("Gol da Rodada", "Melhores Momentos", "Treino Aberto", "Entrevista Coletiva", "Classico Historico", "Gols do Mes");
        assertEquals(names, texts(content).stream().filter(names::contains).collect(Collectors.toList()));
        assertTrue(server.requests().contains("GET /categories/cat1.json?page=1"));
        assertTrue(server.requests().contains("GET /categories/cat1.json?page=2"));
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /categories/cat1.json")).count());

        // back: the list as it was; a category again, then the menu's Categorias from its page
        main.onBackPressed();
        await(() -> texts(content).containsAll(List.of("Futebol", "Educacao", "Musica")) && !texts(content).contains("Gols do Mes"));
        click(content, "Futebol");
        await(() -> texts(content).contains("Categoria Futebol"));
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
        await(() -> texts(screen.get().findViewById(R.id.main_content_container)).contains("Gol da Rodada"));
    }
}
