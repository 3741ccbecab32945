/*
 * Tests the screen of one user group, reached the way the app reaches it: a group's title is
 * tapped in the plans list, the started intent is checked and then replayed into a
 * UserGroupActivity built by Robolectric. openGroup keeps that activity's controller in a field so
 * a test can recreate the activity later, so it must run before controller is used. The tests
 * cover what the screen lists for a signed-in holder of the plan and for a guest, how it survives
 * being made again and coming back from a channel's page, and the progress and message shown when
 * the network is gone.
 */
package browse;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvplay.userinterface.activities.UserGroupActivity;

import app.usergroup.UserGroupFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@Config(qualifiers = "h2000dp")
public class UserGroupActivityTest extends BrowseTest {

    /**
     * Set only by openGroup and read by the recreation test; JUnit makes a new instance per test,
     * so it is null until openGroup runs.
     */
    private ActivityController<UserGroupActivity> controller;

    /** The user group screen, opened as the app opens it: a plan's name chosen in the plans list */
    private Activity openGroup(String title) {
        Activity main = main();
        View content = main.findViewById(R.id.main_content_container);
        click(main.findViewById(R.id.main_menu_container), "Planos");
        await(() -> String.join("|", texts(content)).matches("(?s)PLANO BASICO.*PLANO PREMIUM.*"));
        // The title is clicked, not the subscribe button; the title is what opens the group
        // screen.
        PlansListTest.row(content, title).findViewById(R.id.usergroup_title).performClick();
        // The intent asked for by the main activity is not run by Robolectric, so it is built here
        // by hand; setup() takes the new activity through create, start and resume.
        Intent intent = awaitStarted(main);
        assertEquals(UserGroupActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(UserGroupActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The group's seven channels in the order they must appear; the tests compare order, not only
     * membership.
     */
    private static final List<String> CHANNELS = List.of("TV Century Ao Vivo", "Esportes", "Cursos", "Musica", "Eventos", "Premium", "Infantil");

    @Test
    public void theGroupShowsItsPlansAndChannelsAndALiveChannelPlays() {
        signIn("maria@centuryplay.test", "senha123");
        Activity group = openGroup("PLANO PREMIUM");
        View screen = group.findViewById(R.id.user_group_main_layout);

        // icon, name, plans summary, description, then all its channels (two pages)
        await(() -> texts(screen).contains("Infantil"));
        // The texts are read once, after the last channel appears, so all the checks below see the
        // same snapshot.
        List<String> shown = texts(screen);
        // The summary joins each plan's period and price with ": " and the plans with " | "; the
        // assertion message is the whole list, so a failure shows what was read.
        assertTrue(shown.toString(), shown.containsAll(List.of("Plano Premium", "Tudo, inclusive filmes.", "Mensal: R$39,90 | Trimestral: R$119,70 | Anual: R$478,80")));
        // Filtering keeps only the channel names, and their order must equal CHANNELS, so the
        // second page's channels must have been appended after the first page's.
        assertEquals(CHANNELS, shown.stream().filter(CHANNELS::contains).collect(java.util.stream.Collectors.toList()));
        // The screen itself must have asked for the second page of the group.
        assertTrue(server.requests().contains("GET /user_groups/g2.json?page=2"));
        // The loading indicator must be gone once both pages have arrived.
        assertEquals(View.GONE, group.findViewById(R.id.user_group_fragment_progress).getVisibility());

        // maria holds this plan: its live channel plays
        click(screen, "TV Century Ao Vivo");
        // A holder of the plan gets the player started; its Channel extra carries the channel info
        // whose id is compared.
        Intent player = awaitStarted(group);
        assertEquals("com.telraren.eitvplay.player.EitvPlayerActivity", player.getComponent().getClassName());
        assertEquals("c1", ((Channel) player.getSerializableExtra("channel_info")).channelInfo.id);
    }

    @Test
    public void aGuestSeesFreePlansAndALiveChannelHeMayNotWatchOpensItsPage() {
        // The second group in the store loses its payment_gateway before the screen opens and no
        // one signs in, so the summary checked below shows the periods without prices.
        server.store().getAsJsonArray("user_groups").get(1).getAsJsonObject().remove("payment_gateway");
        Activity group = openGroup("PLANO PREMIUM");
        View screen = group.findViewById(R.id.user_group_main_layout);
        await(() -> texts(screen).contains("Infantil"));
        assertTrue(texts(screen).contains("Mensal | Trimestral | Anual"));

        // the plan is not the guest's: the live channel is not played, its page is shown
        click(screen, "TV Century Ao Vivo");
        // The channel's page is awaited inside the same screen, not in a started activity.
        await(() -> texts(screen).contains("Chamada da Programacao"));
        assertTrue(texts(screen).containsAll(List.of("TV Century Ao Vivo", "Programacao ao vivo 24 horas.")));
        // Another channel's name being absent shows the group's list was replaced rather than
        // covered.
        assertTrue(!texts(screen).contains("Esportes"));
        // Nothing was started, so the guest's tap did not reach the player.
        assertNull(shadowOf(group).peekNextStartedActivity());
    }

    @Test
    public void theGroupIsShownOnceWhenTheScreenIsMadeAgainAndAgainOnComingBackFromAChannelPage() {
        openGroup("PLANO PREMIUM");
        // turned: the screen made again shows its group, once
        FragmentActivity group = (FragmentActivity) controller.recreate().get();
        View screen = group.findViewById(R.id.user_group_main_layout);
        await(() -> texts(screen).contains("Infantil"));
        // Exactly one UserGroupFragment after recreation: the restored one, with no second one
        // added on top of it.
        assertEquals(1, group.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserGroupFragment).count());

        // a channel's page, then back: the group again, with its description once
        click(screen, "TV Century Ao Vivo");
        await(() -> texts(screen).contains("Chamada da Programacao"));
        // Back leaves the channel's page and shows the group again.
        group.onBackPressed();
        await(() -> texts(screen).containsAll(List.of("Plano Premium", "Infantil")));
        // The fragment in the main layout must hold a single child fragment after coming back, so
        // the group's content is not added twice.
        Fragment shown = group.getSupportFragmentManager().findFragmentById(R.id.user_group_main_layout);
        assertEquals(1, shown.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void aChannelAskedForWithoutNetworkEndsTheProgressWithAMessage() {
        Activity group = openGroup("PLANO PREMIUM");
        View screen = group.findViewById(R.id.user_group_main_layout);
        await(() -> texts(screen).contains("Infantil"));
        // The network is removed through Robolectric's connectivity shadow only after the list has
        // loaded, so only the channel request meets the lost network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        click(screen, "TV Century Ao Vivo");
        // The progress must end on the failure path as well; waiting for GONE proves the failure
        // hides it.
        await(() -> group.findViewById(R.id.user_group_progress).getVisibility() == View.GONE);
        // The error dialog must show the generic try-again text.
        assertEquals(group.getString(R.string.error_try_again_later), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_text)).getText().toString());
    }
}
