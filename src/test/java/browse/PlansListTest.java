/*
 * Drives the plans list of the main screen against the test server: each test opens the main
 * activity, picks "Planos" from the menu and waits until both plan rows are laid out. The first
 * test checks each row's pager, background colour and the intent its subscribe button starts; the
 * second marks one subscription expired in the server's store before signing in and checks that
 * subscribing is refused with a dialog and no screen is started. The static row lookup is also
 * used by ChannelListTest and UserGroupActivityTest to reach rows of their own lists.
 */
package browse;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.UserGroupInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "h2000dp")
public class PlansListTest extends BrowseTest {

    /** The row of the plans list whose title starts with name */
    static View row(View content, String name) {
        // Only the first RecyclerView under content is searched, and only its attached children,
        // so a row that is not currently laid out is not found.
        RecyclerView list = lists(content).get(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The match is a prefix of the row's first text, so a title with more after the name
            // still matches; when two rows share the prefix, the first attached one is returned.
            if (texts(row).get(0).startsWith(name)) return row;
        }
        // The failure message lists every text the screen held, which shows what was there
        // instead.
        throw new AssertionError(name + " not in " + texts(content));
    }

    @Test
    public void eachRowShowsItsPlansAndSubscribesToThePlanItShows() {
        Activity main = main();
        View content = main.findViewById(R.id.main_content_container);
        click(main.findViewById(R.id.main_menu_container), "Planos");
        // The texts are joined with "|" and matched with (?s) so the dot also crosses line breaks
        // inside a text; the pattern passes only once both titles are shown, basic before premium.
        await(() -> String.join("|", texts(content)).matches("(?s)PLANO BASICO.*PLANO PREMIUM.*"));

        View basic = row(content, "PLANO BASICO");
        View premium = row(content, "PLANO PREMIUM");
        ViewPager premiumPlans = premium.findViewById(R.id.usergroup_plans_pager);
        // The pager sizes are the plan counts of the two groups, two for basic and three for
        // premium.
        assertEquals(2, ((ViewPager) basic.findViewById(R.id.usergroup_plans_pager)).getAdapter().getCount());
        assertEquals(3, premiumPlans.getAdapter().getCount());
        // the recommended row on the instance's primary colour, the other on its body colour
        assertEquals(Color.parseColor("#E50914"), ((ColorDrawable) premium.getBackground()).getColor());
        assertEquals(Color.parseColor("#101820"), ((ColorDrawable) basic.getBackground()).getColor());

        // the premium row shows its second plan, the basic row still its first
        premium.findViewById(R.id.item_arrow_right).performClick();
        // The arrow moves only the premium pager, from index 0 to 1; the basic pager stays at 0,
        // which decides the plan its subscribe button sends below.
        assertEquals(1, premiumPlans.getCurrentItem());

        // Subscribing sends the row's group and the plan its pager shows now; the basic pager was
        // never moved, so its first plan, priced 1990, is expected.
        basic.findViewById(R.id.usergroup_subscribe_btn).performClick();
        Intent subscribe = awaitStarted(main);
        assertEquals("com.telraren.eitvplay.userinterface.activities.SubscribeActivity", subscribe.getComponent().getClassName());
        assertEquals("g1", ((UserGroupInfo) subscribe.getSerializableExtra("userGroupInfo")).id);
        assertEquals(1990, ((UserGroupInfo.PlanItem) subscribe.getSerializableExtra("selectedPlan")).price);

        premium.findViewById(R.id.usergroup_subscribe_btn).performClick();
        subscribe = awaitStarted(main);
        assertEquals("g2", ((UserGroupInfo) subscribe.getSerializableExtra("userGroupInfo")).id);
        // The premium pager was moved to index 1, so its second plan (10990) is sent rather than
        // its first, which ties the button to the page on screen.
        assertEquals(10990, ((UserGroupInfo.PlanItem) subscribe.getSerializableExtra("selectedPlan")).price);
    }

    @Test
    public void aUserWhoHoldsAPlanIsToldSheCannotSubscribeToAnother() {
        // maria's premium subscription has ended; her basic one runs and the instance allows one plan
        server.store().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("_subscriptions").get(1).getAsJsonObject().addProperty("status", "expired");
        // The store is changed before signing in and before the main screen opens, so the user
        // data the app loads already holds the expired subscription.
        signIn("maria@centuryplay.test", "senha123");
        Activity main = main();
        View content = main.findViewById(R.id.main_content_container);
        click(main.findViewById(R.id.main_menu_container), "Planos");
        await(() -> String.join("|", texts(content)).matches("(?s)PLANO BASICO.*PLANO PREMIUM.*"));

        row(content, "PLANO PREMIUM").findViewById(R.id.usergroup_subscribe_btn).performClick();
        // The refusal is read through Robolectric's latest-dialog shadow and must be showing, not
        // merely created.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != null && notice.isShowing());
        assertEquals(main.getString(R.string.cannot_subscribe_more_than_one), ((TextView) notice.findViewById(R.id.error_text)).getText().toString());
        // Nothing may be queued to start: the refusal takes the place of the subscribe screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
