/*
 * Drives MainActivity on a 2000dp-tall screen against the server, after fetching and setting the
 * instance as the login tests do. The tests check several things: the menu shows the instance's
 * items in order, and each item fills the content container with its list. The home loads its
 * second page and reloads on refresh, and a failed page is asked for again. A list arriving while
 * the activity is stopped appears after it resumes, and a channel returned by the account screen
 * opens. Exactly one menu icon carries the selected colour. The static helpers texts and click,
 * which find views by visible text, are also used by other tests.
 */
package com.telraren.eitvplay.userinterface.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.channel.ChannelListFragment;
import base.BaseListFragment;
import standin.StandInTest;

@Config(qualifiers = "h2000dp")
public class MainActivityTest extends StandInTest {

    /** Visible texts under a view, in order */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views and everything under them are skipped, so the result reflects what is on
        // screen. The walk is depth first, giving texts in layout order.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Clicks the clickable view that holds the given text */
    public static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares with the displayed CharSequence, so any spans on it do not
        // matter. The first match in depth-first order wins, and unlike texts the search includes
        // hidden views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private ActivityController<MainActivity> controller;

    private Activity startMain() {
        Result instance = new Result();
        HttpRequester.requestInstanceInfo(instance);
        EitvApplication.getApplication().setInstance((Instance) instance.body());
        // setup runs the activity through create, start and resume; the controller is kept so
        // tests can pause, stop and restart that same activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void aListThatArrivesWhileTheAppIsAwayShowsOnReturn() {
        MainActivity main = (MainActivity) startMain();
        View content = main.findViewById(R.id.main_content_container);
        await(() -> texts(content).contains("Gol da Rodada"));
        click(main.findViewById(R.id.main_menu_container), "Canais");
        // The activity is stopped right after choosing Canais. The test waits for the channel
        // fragment while stopped and expects its channel's title only after restart and resume.
        controller.pause().stop();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_container) instanceof ChannelListFragment);
        controller.restart().resume();
        await(() -> texts(content).contains("TV Century Ao Vivo"));
    }

    @Test
    public void aChannelPickedInTheAccountScreenOpensInMain() {
        Activity main = startMain();
        await(() -> texts(main.findViewById(R.id.main_content_container)).contains("Gol da Rodada"));
        main.findViewById(R.id.main_account_button).performClick();
        Intent account = shadowOf(main).getNextStartedActivity();
        assertEquals(UserConfigActivity.class.getName(), account.getComponent().getClassName());
        // The result is delivered for the account screen's own start intent; its "url" extra names
        // the channel to open, whose content includes "Modulo 2".
        shadowOf(main).receiveResult(account, 4100, new Intent().putExtra("url", "channels/c3"));
        await(() -> texts(main.findViewById(R.id.main_content_container)).contains("Modulo 2"));
    }

    @Test
    public void theMenuShowsTheInstancesItemsAndEachItemItsList() {
        Activity main = startMain();
        View menu = main.findViewById(R.id.main_menu_container);
        View content = main.findViewById(R.id.main_content_container);

        await(() -> texts(menu).contains("Guia"));
        // The menu must list exactly these five items, in this order.
        assertEquals(List.of("Inicio", "Categorias", "Canais", "Planos", "Guia"), texts(menu));
        await(() -> texts(content).contains("Gol da Rodada"));
        // the home's next page after the first (9 medias, 6 a page)
        await(() -> texts(content).contains("Melhores Momentos"));
        // The home holds 9 medias at 6 a page, so "Melhores Momentos" arrives only with page 2.
        assertTrue(server.requests().contains("GET /home.json?page=2"));
        // refreshed after the home lost a media, it shows the home as it is now
        server.store().getAsJsonObject("home").getAsJsonArray("_medias").remove(1);
        RecyclerView homeList = content.findViewById(R.id.base_list_recycler);
        ((BaseListFragment) FragmentManager.findFragment(homeList)).refresh();
        await(() -> server.requests().stream().filter("GET /home.json?page=2"::equals).count() == 2 && homeList.getAdapter().getItemCount() == 8);
        assertTrue(!texts(content).contains("Gol da Rodada"));

        click(menu, "Categorias");
        await(() -> texts(content).containsAll(List.of("Futebol", "Educacao", "Musica")));

        click(menu, "Canais");
        await(() -> texts(content).contains("TV Century Ao Vivo"));
        // Choosing a new item replaces the previous list; no category from the earlier screen may
        // remain under the channel list.
        assertTrue(!texts(content).contains("Futebol"));

        click(menu, "Planos");
        // (?s) lets .* span the joined texts, so the basic plan only has to come before the
        // premium one.
        await(() -> String.join("|", texts(content)).matches("(?s)PLANO BASICO.*PLANO PREMIUM.*"));
    }

    /** The positions of the menu's items whose icon has the selected colour */
    private static List<Integer> marked(View menu) {
        RecyclerView bar = menu.findViewById(R.id.category_bar);
        // The selected colour is the instance's primary background colour applied with SRC_ATOP.
        // PorterDuffColorFilter equality compares colour and mode, so an icon matches only if it
        // was tinted exactly this way.
        ColorFilter selected = new PorterDuffColorFilter(Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg), PorterDuff.Mode.SRC_ATOP);
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only the bar's current children are checked, so the positions are those of the items
            // laid out now.
            if (selected.equals(((ImageView) bar.getChildAt(i).findViewById(R.id.category_bar_item_thumb)).getColorFilter())) marked.add(i);
        }
        return marked;
    }

    @Test
    public void theItemChosenInTheMenuIsTheOnlyOneMarked() {
        // a menu not customized starts with the home item, marked
        server.store().getAsJsonObject("instance").addProperty("menu_customization", false);
        server.store().getAsJsonObject("instance").getAsJsonArray("menu_items").remove(0);
        Activity main = startMain();
        View menu = main.findViewById(R.id.main_menu_container);
        // marked must be exactly [0] at start and exactly [2] after choosing Canais, so choosing
        // an item also clears the earlier mark.
        await(() -> marked(menu).equals(List.of(0)));
        click(menu, "Canais");
        await(() -> marked(menu).equals(List.of(2)));
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void aHomePageThatFailsIsAskedForAgain() {
        Activity main = startMain();
        View content = main.findViewById(R.id.main_content_container);
        await(() -> texts(content).contains("Gol da Rodada"));
        RecyclerView homeList = content.findViewById(R.id.base_list_recycler);
        // On the 640dp screen the first load holds 6 items, and page 2 is asked for only when the
        // list is scrolled to position 5.
        assertEquals(6, homeList.getAdapter().getItemCount());

        // the next page fails on the server (an error status): its progress goes, and the last media shown again asks again
        JsonArray homeMedias = server.store().getAsJsonObject("home").getAsJsonArray("_medias");
        homeMedias.add(new JsonObject());
        homeList.scrollToPosition(5);
        await(() -> server.requests().contains("GET /home.json?page=2"));
        await(() -> content.findViewById(R.id.base_list_progress).getVisibility() == View.GONE);
        // Removing the bad entry lets the retry succeed. Notifying position 5 rebinds the last
        // shown media, which asks for page 2 again, and the list ends at 6 + 3 = 9.
        homeMedias.remove(homeMedias.size() - 1);
        homeList.getAdapter().notifyItemChanged(5);
        await(() -> homeList.getAdapter().getItemCount() == 9);
    }
}
