package browse;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvplay.userinterface.pages.ComponentsPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import app.pagelist.PageListAdapter;

/**
 * A 2000dp tall screen so both rows and all their cards are laid out.
 */
@Config(qualifiers = "h2000dp")
public class ComponentsPageTest extends BrowseTest {

    @Test
    public void aPageOfComponentsShowsItsSliderAndItsPagedMediaRow() {
        // the page is a media of the home list; its first media watched halfway
        server.store().getAsJsonArray("medias").get(0).getAsJsonObject().addProperty("last_view_time", 75);
        Activity main = main();
        View content = main.findViewById(R.id.main_content_container);
        await(() -> texts(content).contains("Destaques"));
        click(content, "Destaques");
        Intent intent = awaitStarted(main);
        assertEquals(ComponentsPageActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the started intent but opens nothing, so the page activity is built
        // from that intent.
        Activity page = Robolectric.buildActivity(ComponentsPageActivity.class, intent).setup().get();
        View rows = page.findViewById(R.id.components_page_activity_main_container);

        // the slider's pictures, then the first page of media cards (12)
        await(() -> lists(rows).size() == 2 && lists(rows).get(1).getAdapter().getItemCount() == 12);
        assertEquals(List.of("Em cartaz", "Destaques"), List.of(texts(rows).get(0), texts(rows).get(texts(rows).indexOf("Destaques"))));
        RecyclerView slider = lists(rows).get(0);
        RecyclerView medias = lists(rows).get(1);
        assertEquals(2, slider.getAdapter().getItemCount());
        assertTrue(texts(medias).containsAll(List.of("Gol da Rodada", "Filme da Semana")));

        // a card shows its media's progress, and none when it is bound again to a media not watched
        PageListAdapter adapter = (PageListAdapter) medias.getAdapter();
        // A holder made outside the list, so binding it leaves the list's own cards untouched.
        RecyclerView.ViewHolder card = adapter.createMediaHolder(medias);
        View progress = card.itemView.findViewById(R.id.page_item_card_list_progress);
        adapter.onBindViewHolder(card, 0);
        assertEquals(View.VISIBLE, progress.getVisibility());
        adapter.onBindViewHolder(card, 1);
        assertEquals(View.GONE, progress.getVisibility());

        // the media row asks for its next page when its last card is shown, once however often it is bound meanwhile
        adapter.onBindViewHolder(card, 11);
        adapter.onBindViewHolder(card, 11);
        medias.scrollToPosition(11);
        // 12 cards from page 1 plus 2 from page 2 gives 14.
        await(() -> medias.getAdapter().getItemCount() == 14);
        medias.scrollToPosition(13);
        await(() -> texts(medias).contains("Entrevista Externa"));
        // Showing the last card of page 2 adds nothing more; 14 stays.
        assertEquals(14, medias.getAdapter().getItemCount());
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /carousel.json") && r.contains("page_item=pi1") && r.contains("page=2")).count());

        // a slider picture opens its content in the player
        slider.getChildAt(0).performClick();
        Intent player = awaitStarted(page);
        assertEquals("com.telraren.eitvplay.player.EitvPlayerActivity", player.getComponent().getClassName());
        assertEquals("v7", ((MediaInfo) player.getSerializableExtra("media_info")).id);
    }
}
