package browse;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Channel;

import org.junit.Test;

import java.util.List;

import app.channel.ChannelDetailFragment;
import base.BasePagedMediaFragment;

public class ChannelDetailTest extends BrowseTest {

    /** The strip (a sub-channel's, the quizzes') whose header says title */
    private static RecyclerView strip(View view, String title) {
        // All strips share the same layout ids, so the header text picks one. The first match in
        // depth-first order wins.
        if (view.getId() == R.id.paged_media_main_layout && texts(view).contains(title)) {
            return view.findViewById(R.id.paged_media_list);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = strip(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        // Returns null when no strip has that title; callers then fail on their first use of the
        // result.
        return null;
    }

    @Test
    public void aChosenChannelPlaysOrOpensItsPageWhichLoadsMoreAndPagesItsStrips() {
        Activity main = main();
        View content = main.findViewById(R.id.main_content_container);
        click(main.findViewById(R.id.main_menu_container), "Canais");
        await(() -> texts(content).contains("Cursos"));

        // a live channel the user may see plays; any other opens its page
        click(content, "TV Century Ao Vivo");
        Intent player = awaitStarted(main);
        assertEquals("com.telraren.eitvplay.player.EitvPlayerActivity", player.getComponent().getClassName());
        // The player receives the channel as the serializable extra "channel_info".
        assertEquals("c1", ((Channel) player.getSerializableExtra("channel_info")).channelInfo.id);
        // Starting the player leaves the list on screen, so the next channel can be chosen from
        // it.
        click(content, "Cursos");

        // info, quizzes, the first page of medias and one strip per sub-channel
        await(() -> texts(content).contains("Modulo 2"));
        List<String> shown = texts(content);
        assertTrue(shown.toString(), shown.containsAll(List.of("Cursos", "Aprenda com os especialistas.", "Questionarios", "Quiz do Campeonato",
                "Curso Completo", "Aula 1 - Introducao", "Aula 2 - Pratica", "Treino Aberto", "Modulos", "Modulo 1", "Modulo 2")));
        // Entrevista Coletiva is on page 2, which is not loaded yet.
        assertTrue(!shown.contains("Entrevista Coletiva"));

        // at the bottom, "load more" appends the next page and goes away on the last one
        NestedScrollView scroll = content.findViewById(R.id.channel_media_list_scroll);
        View loadMore = content.findViewById(R.id.general_media_list_load_more_btn);
        // The button stays hidden until the scroll view reaches its bottom.
        assertEquals(View.GONE, loadMore.getVisibility());
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight()); // the bottom
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        await(() -> texts(content).contains("Entrevista Coletiva"));
        assertEquals(View.GONE, loadMore.getVisibility());
        // The page-2 request keeps quiz_page=1 and restricted=false next to page=2.
        assertTrue(server.requests().contains("GET /channels/c3.json?quiz_page=1&restricted=false&page=2"));

        // a sub-channel's strip asks for its next page when its last media is shown
        RecyclerView module2 = strip(content, "Modulo 2");
        // The first page holds 4 medias. Showing index 3, the last, asks for page 2, which adds
        // one more, making 5.
        assertEquals(4, module2.getAdapter().getItemCount());
        module2.scrollToPosition(3);
        await(() -> module2.getAdapter().getItemCount() == 5);
        assertTrue(server.requests().contains("GET /channels/c3/subchannels/sc2.json?restricted=false&page=2"));
    }

    @Test
    public void aPageStaysUsableWhenItsRequestsAreCutOffOrItsViewIsMadeAgain() {
        // Gives the third channel an HTML description. After its view is made again, it must be
        // shown exactly once.
        server.store().getAsJsonArray("channels").get(2).getAsJsonObject().addProperty("html_description", "<p>Cursos livres</p>");
        Activity main = main();
        View content = main.findViewById(R.id.main_content_container);
        View menu = main.findViewById(R.id.main_menu_container);
        click(menu, "Canais");
        await(() -> texts(content).contains("Cursos"));
        click(content, "Cursos");
        await(() -> texts(content).contains("Modulo 2"));

        // "load more" cut off (the guide from the menu cancels the requests): its progress goes away
        NestedScrollView scroll = content.findViewById(R.id.channel_media_list_scroll);
        View progress = content.findViewById(R.id.channel_media_list_progress_bar);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        content.findViewById(R.id.general_media_list_load_more_btn).performClick();
        // The progress shows while the request is on its way. Choosing Guia then cancels it.
        assertEquals(View.VISIBLE, progress.getVisibility());
        click(menu, "Guia");
        await(() -> progress.getVisibility() == View.GONE);

        // a sub-channel's next page cut off the same way is asked for again
        RecyclerView module2 = strip(content, "Modulo 2");
        BasePagedMediaFragment strip = FragmentManager.findFragment(module2);
        View stripProgress = strip.getView().findViewById(R.id.paged_media_progress);
        strip.loadNextPage();
        click(menu, "Guia");
        await(() -> stripProgress.getVisibility() == View.GONE);
        // The second call must send the request again; the cut-off request must not leave the
        // strip stuck as loading.
        strip.loadNextPage();
        await(() -> module2.getAdapter().getItemCount() == 5);

        // the page's view made again: its HTML description once; reloaded, its quizzes and sub-channels under their titles
        ChannelDetailFragment page = FragmentManager.findFragment(scroll);
        recreateView(page);
        Fragment info = page.getChildFragmentManager().findFragmentById(R.id.channel_info_container);
        // One child fragment in the info container: making the view again must not add a second
        // description.
        assertEquals(1, info.getChildFragmentManager().getFragments().size());
        page.reload();
        await(() -> texts(content).containsAll(List.of("Questionarios", "Modulos", "Modulo 2")));

        // leaving the page while a sub-channel's next page is on its way
        BasePagedMediaFragment again = FragmentManager.findFragment(strip(content, "Modulo 2"));
        View loading = again.getView().findViewById(R.id.paged_media_progress);
        again.loadNextPage();
        main.onBackPressed();
        // The strip's progress must end even though the page was left before the response came.
        await(() -> loading.getVisibility() == View.GONE);
    }
}
