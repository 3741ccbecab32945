/*
 * Drives the main screen's menu to the guide, which opens the player screen. The first case checks
 * that the guide lists the live channels with their program times, plays the first channel, and
 * switches to another when it is clicked. The second case marks every seeded channel as not live
 * and checks that the guide loads empty while the screen stays open. openGuide signs in, waits for
 * the menu and captures the activity the click starts, so both cases begin from that screen.
 */
package player;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonElement;
import com.telraren.centuryplay.R;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.player.EitvPlayerActivity;
import com.telraren.eitvplay.userinterface.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import epg.MultiEpgFragment;

/** The instance's "Guia" menu entry opens the player's guide of the live channels; a channel chosen in it plays. */
public class GuideTest extends PlayerTest {

    /** The player screen that the main screen's "Guia" entry opens */
    private EitvPlayerActivity openGuide() {
        signIn("maria@centuryplay.test", "senha123");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = main.findViewById(R.id.main_menu_container);
        await(() -> texts(menu).contains("Guia"));
        click(menu, "Guia");
        // The click only records the started intent under Robolectric; start then builds the
        // player activity from it and registers it for teardown.
        return start(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theGuideEntryListsTheLiveChannelsAndSwitchesBetweenThem() {
        EitvPlayerActivity screen = openGuide();

        // the guide's channels with their programs; its first channel plays
        await(() -> fragment(screen, MultiEpgFragment.class).getView() != null);
        View channels = fragment(screen, MultiEpgFragment.class).getView();
        // The texts are joined with "|" and matched by regex, and each program line's two-digit
        // time accepts any value. Only the names and their order are fixed: the first channel, its
        // four programs, then the second channel.
        await(() -> String.join("|", texts(channels)).matches("TV Century Ao Vivo\\|\\d\\d:\\d\\d  Jornal da Manha\\|\\d\\d:\\d\\d  Tarde Esportiva"
                + "\\|\\d\\d:\\d\\d  Cinema em Casa\\|\\d\\d:\\d\\d  Jornal da Noite\\|Century Protegido"));
        await(() -> requests().contains("/channels/c1/segments/"));
        assertTrue(requests(), requests().contains("GET /guide.json"));
        assertEquals("TV Century Ao Vivo", texts(screen.findViewById(R.id.eitv_player_media_info_container)).get(0));

        // another channel of the guide plays
        click(channels, "Century Protegido");
        await(() -> requests().contains("GET /channels/c8.json"));
        await(() -> requests().contains("/channels/c8/segments/"));
        await(() -> "Century Protegido".equals(texts(screen.findViewById(R.id.eitv_player_media_info_container)).get(0)));
    }

    @Test
    public void aGuideWithNoLiveChannelsOpensWithoutThem() {
        // Edits the server's seeded store before the app loads anything, so the guide request that
        // follows finds no live channel.
        for (JsonElement channel : server.store().getAsJsonArray("channels")) channel.getAsJsonObject().addProperty("live_linear", false);
        EitvPlayerActivity screen = openGuide();
        await(() -> EitvApplication.getApplication().getGuide() != null);
        assertTrue(EitvApplication.getApplication().getGuide().list.isEmpty());
        assertFalse(screen.isFinishing());
    }
}
