package com.telraren.eitvplay.userinterface.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import standin.StandInTest;

@Config(qualifiers = "h2000dp")
public class MainActivityTest extends StandInTest {

    /** Visible texts under a view, in order */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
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
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void aListThatArrivesWhileTheAppIsAwayShowsOnReturn() {
        MainActivity main = (MainActivity) startMain();
        View content = main.findViewById(R.id.main_content_container);
        await(() -> texts(content).contains("Gol da Rodada"));
        click(main.findViewById(R.id.main_menu_container), "Canais");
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
        shadowOf(main).receiveResult(account, 4100, new Intent().putExtra("url", "channels/c3"));
        await(() -> texts(main.findViewById(R.id.main_content_container)).contains("Modulo 2"));
    }

    @Test
    public void theMenuShowsTheInstancesItemsAndEachItemItsList() {
        Activity main = startMain();
        View menu = main.findViewById(R.id.main_menu_container);
        View content = main.findViewById(R.id.main_content_container);

        await(() -> texts(menu).contains("Guia"));
        assertEquals(List.of("Inicio", "Categorias", "Canais", "Planos", "Guia"), texts(menu));
        await(() -> texts(content).contains("Gol da Rodada"));
        // the home's next page after the first (9 medias, 6 a page)
        await(() -> texts(content).contains("Melhores Momentos"));
        assertTrue(server.requests().contains("GET /home.json?page=2"));

        click(menu, "Categorias");
        await(() -> texts(content).containsAll(List.of("Futebol", "Educacao", "Musica")));

        click(menu, "Canais");
        await(() -> texts(content).contains("TV Century Ao Vivo"));
        assertTrue(!texts(content).contains("Futebol"));

        click(menu, "Planos");
        await(() -> String.join("|", texts(content)).matches("(?s)PLANO BASICO.*PLANO PREMIUM.*"));
    }
}
