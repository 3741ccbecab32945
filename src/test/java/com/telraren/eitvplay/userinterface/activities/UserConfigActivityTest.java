/*
 * Tests UserConfigActivity under Robolectric against the server that StandInTest provides. Each
 * test signs in through HttpRequester, loads the instance info, builds the activity and waits for
 * the profile to show. It then clicks entries by their visible text and checks the texts on
 * screen, the dialogs shown, the intents started, the activity's result, and the server's stored
 * data and recorded requests. openAccount sets controller, account and content, which every later
 * step relies on. The find helpers locate a text and walk up to the row that holds it.
 */
package com.telraren.eitvplay.userinterface.activities;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;

import configuration.SessionCache;
import standin.StandInTest;

/** The account screen against the stand-in: the profile, each list it opens, sign out and account removal. */
@Config(qualifiers = "h2000dp")
public class UserConfigActivityTest extends StandInTest {

    /**
     * Kept so that tests can recreate the screen or drive it through pause, stop and destroy.
     */
    private ActivityController<UserConfigActivity> controller;
    private UserConfigActivity account;
    /**
     * Every list the screen opens is shown inside this container, so each texts() check searches
     * it.
     */
    private View content;

    /** FileProvider keeps the directories of the first app it served in a static cache; each test has its own */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private, so reflection reaches it; it is cleared before any activity
        // starts, so each test's certificate file resolves against its own application's
        // directories.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Signs maria in and opens the account screen, which loads her and shows the profile */
    private void openAccount() {
        // The login result is read before the instance request, so the two calls run in that
        // order.
        Result login = new Result();
        HttpRequester.login(login, "maria@centuryplay.test", "senha123");
        login.body();
        Result instance = new Result();
        HttpRequester.requestInstanceInfo(instance);
        // The instance must be set before the activity is built, because setup() runs onCreate at
        // once.
        EitvApplication.getApplication().setInstance((Instance) instance.body());
        controller = Robolectric.buildActivity(UserConfigActivity.class).setup();
        account = controller.get();
        content = account.findViewById(R.id.profile_fragments_layout);
        // The profile name only appears once the user has loaded, so later clicks find the
        // profile's entries.
        await(() -> texts(content).contains("Maria Silva"));
    }

    /**
     * Returns the dialog shown most recently and fails the test when none has been shown.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Counts exact matches only, so a text that merely contains the word is not counted.
     */
    private static long count(List<String> texts, String text) {
        return texts.stream().filter(text::equals).count();
    }

    /** Clicks an entry of the popup menu on screen (androidx PopupMenu shows it in its own window) */
    @SuppressWarnings("unchecked")
    private static void clickPopupItem(String title) throws Exception {
        // The popup is shown in a window of its own, outside the activity's decor view, so the
        // root views are read from WindowManagerGlobal's private list. In each root the first
        // ListView is searched, and its laid-out child whose texts contain the title is clicked.
        // An AssertionError is thrown when no root holds such a row.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View root : (List<View>) views.get(instance)) {
            ListView list = findList(root);
            // Roots without a list are skipped by the null check in the loop condition.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(title)) {
                    // performItemClick with the row's position and id goes through the list's item
                    // click listener, as a tap would.
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Searches depth first in child order and returns the first ListView, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void achievementsShowTheBlockedOnesMarkedAndTheCertificateDownloads() throws Exception {
        openAccount();
        // The texts are passed as the failure message, so a failure shows what the screen held.
        assertTrue(texts(content).toString(), texts(content).containsAll(List.of("maria@centuryplay.test", "150 pontos · 5º no ranking")));

        click(content, "Conquistas");
        await(() -> texts(content).contains("Maratonista"));
        assertTrue(texts(content).containsAll(List.of("Conquistas", "Primeiro Video", "Curso Concluido", "Comentarista", "+200")));
        // The overlay is hidden on an achievement that has been earned and shown on one that is
        // still blocked.
        assertEquals(View.GONE, overlay("Curso Concluido").getVisibility());
        assertEquals(View.VISIBLE, overlay("Comentarista").getVisibility());

        click(content, "Curso Concluido");
        await(() -> texts(content).contains("Baixar certificado"));
        assertTrue(texts(content).containsAll(List.of("Curso Concluido", "+100", "Concluiu o Curso Completo.")));
        click(content, "Baixar certificado");
        // The certificate is expected under the app's external Downloads directory, named by the
        // achievement's id.
        File file = new File(account.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cert_ac2.pdf");
        // The file is read only after the viewing intent has started, so it must be complete by
        // then.
        await(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent view = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // ISO_8859_1 maps each byte to exactly one char, so the text can be searched for in the
        // raw PDF bytes.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
                .contains("Certificado: Maria Silva - Curso Concluido"));

        // a blocked achievement shows no certificate
        account.onBackPressed();
        // Back returns from the detail to the achievements list.
        await(() -> texts(content).contains("Maratonista"));
        click(content, "Maratonista");
        await(() -> texts(content).contains("+200 (bloqueada)"));
        assertFalse(texts(content).contains("Baixar certificado"));
    }

    /** The blocked overlay of an achievement's row */
    private View overlay(String name) {
        // Walks up from the name's TextView to the achievement_layout row, then takes that row's
        // overlay.
        View row = find(content, name);
        while (row.getId() != R.id.achievement_layout) row = (View) row.getParent();
        return row.findViewById(R.id.achievement_blocked_layout);
    }

    /**
     * Matches a TextView whose text equals the given text exactly; contentEquals also compares
     * spanned text. The search is depth first and returns the first match, or null.
     */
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

    /** Types into the latest text prompt and confirms; returns the prompt */
    private static Dialog answer(String text) {
        // Callers keep the returned prompt so that they can wait for a newer dialog, such as an
        // error, to replace it.
        Dialog prompt = dialog();
        ((CustomInputField) prompt.findViewById(R.id.input_text)).setText(text);
        prompt.findViewById(R.id.ok_button).performClick();
        return prompt;
    }

    @Test
    public void aProfileWithAPinSwitchesOnlyWithItsPin() {
        openAccount();
        // Saved so the test can show that a wrong PIN leaves the active profile unchanged.
        String current = HttpRequester.USER_PROFILE_ID;
        await(() -> texts(content).contains("Criancas"));
        click(content, "Criancas");
        Dialog prompt = answer("1111");
        // A wrong PIN shows a new dialog, so the test waits until the latest dialog is no longer
        // the prompt.
        await(() -> ShadowDialog.getLatestDialog() != prompt);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("PIN incorreto"));
        assertEquals(current, HttpRequester.USER_PROFILE_ID);
        assertFalse(account.isFinishing());

        click(content, "Criancas");
        answer("2580");
        // The right PIN finishes the screen and makes pf2 the active profile.
        await(() -> account.isFinishing());
        assertEquals("pf2", HttpRequester.USER_PROFILE_ID);
    }

    @Test
    public void subscriptionsArePagedAndEachOpensItsPlanOrItsState() throws Exception {
        // It is removed before sign-in, so the instance the app loads comes without it, and the
        // cancel below is answered with one password prompt.
        server.store().getAsJsonObject("instance").remove("cancellation_quiz");
        openAccount();
        click(content, "Minhas assinaturas");
        await(() -> texts(content).contains("Planos"));
        // six subscriptions, four a page: the second page comes when the last row shows
        await(() -> texts(content).stream().filter(t -> t.matches("Pago|Cancelado|Expirado|Pendente")).count() == 6);
        // The server's request log shows that the second page was asked for.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("subscriptions.json") && r.contains("page=2")));
        // Exactly one subscription is canceled before the paid one is canceled below.
        assertEquals(1, count(texts(content), "Cancelado"));

        // Tapping the row opens that subscription's group, here g2.
        click(content, "Cancelado");
        Intent group = shadowOf(account).getNextStartedActivity();
        assertEquals("com.telraren.eitvplay.userinterface.activities.UserGroupActivity", group.getComponent().getClassName());
        assertEquals("g2", group.getStringExtra("userGroupId"));

        // Walks up to the subscription row to reach its menu button.
        View row = find(content, "Cancelado");
        while (row.getId() != R.id.subscription_main_layout) row = (View) row.getParent();
        row.findViewById(R.id.subscription_menu).performClick();
        // Runs the pending work once, so the popup is laid out before its rows are searched.
        await(() -> true); // the popup lays out
        clickPopupItem("Informações");
        Intent state = shadowOf(account).getNextStartedActivity();
        assertEquals("com.telraren.eitvplay.userinterface.activities.SubscribeActivity", state.getComponent().getClassName());
        assertEquals("g2", state.getStringExtra("userGroupId"));
        assertTrue(state.getBooleanExtra("isUserConfig", false));

        // the paid one canceled in its screen: back on the account page, Planos asks again and shows it canceled
        View paid = find(content, "Pago");
        while (paid.getId() != R.id.subscription_main_layout) paid = (View) paid.getParent();
        paid.findViewById(R.id.subscription_menu).performClick();
        await(() -> true);
        clickPopupItem("Informações");
        Intent info = shadowOf(account).getNextStartedActivity();
        // Robolectric does not start the captured activity itself, so SubscribeActivity is built
        // from that intent.
        Activity subscribe = Robolectric.buildActivity(SubscribeActivity.class, info).setup().get();
        await(() -> texts(subscribe.findViewById(R.id.subscribe_main_layout)).contains("Cancelar assinatura"));
        click(subscribe.findViewById(R.id.subscribe_main_layout), "Cancelar assinatura");
        answer("senha123");
        await(subscribe::isFinishing);
        // The subscribe screen's result is handed to the account screen as a return would, and the
        // subscriptions list then closes. Opening it again shows two canceled subscriptions.
        shadowOf(account).receiveResult(info, shadowOf(subscribe).getResultCode(), null);
        await(() -> texts(content).contains("Minhas assinaturas"));
        assertFalse(texts(content).contains("Pago"));
        click(content, "Minhas assinaturas");
        await(() -> count(texts(content), "Cancelado") == 2);
    }

    @Test
    public void donationsLoadTheirNextPage() {
        openAccount();
        click(content, "Minhas doações");
        await(() -> texts(content).contains("Doacoes"));
        // The test waits for an amount from the later rows, so both pages have been shown.
        await(() -> texts(content).contains("R$50,00"));
        assertTrue(texts(content).containsAll(List.of("R$10,00", "R$5,00", "R$20,00", "R$15,00", "R$7,00", "R$3,00")));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("donations.json") && r.contains("page=2")));
        // The donations list never requests the rentals list.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("tvods.json")));
    }

    @Test
    public void rentalsShowTheirWholeRentalPeriod() {
        openAccount();
        click(content, "Meus aluguéis e compras");
        await(() -> texts(content).contains("Final do Campeonato - Aluguel"));
        // The day count shown spans from the rental's start to its expiry, computed here the same
        // way.
        long days = ChronoUnit.DAYS.between(LocalDate.of(2025, 1, 10), LocalDate.of(2099, 1, 12));
        assertTrue(texts(content).contains("Aluguel por " + days + " dias\nExpira em: 12/01/2099"));
        // A rental counted in hours is shown in hours, not days.
        assertTrue(texts(content).contains("Aluguel por 48 horas\nExpira em: 03/02/2024"));
        assertTrue(texts(content).contains("Compra (Acesso vitalício)"));

        // "view" plays the rented media: its id, collection and type
        click(content, "Filme da Semana - Aluguel");
        // Tapping a rental starts the player with the media's info as a serializable extra.
        Intent play = shadowOf(account).getNextStartedActivity();
        assertEquals("com.telraren.eitvplay.player.EitvPlayerActivity", play.getComponent().getClassName());
        com.telraren.eitvcloudapi.model.MediaInfo media = (com.telraren.eitvcloudapi.model.MediaInfo) play.getSerializableExtra("media_info");
        assertEquals(List.of("v11", "videos", "video"), List.of(media.id, media.collection, media.type));
    }

    @Test
    public void theRankingAndTheFollowedChannels() {
        openAccount();
        click(content, "Ranking");
        await(() -> texts(content).contains("Clara Reis"));
        List<String> ranking = texts(content);
        // Higher scores come first, so the leader's name precedes the user's in the collected
        // texts.
        assertTrue(ranking.indexOf("Ana Lima") < ranking.indexOf("Maria Silva"));
        assertTrue(ranking.containsAll(List.of("420", "150", "20")));

        account.onBackPressed();
        await(() -> texts(content).contains("Meus canais"));
        click(content, "Meus canais");
        await(() -> texts(content).containsAll(List.of("TV Century Ao Vivo", "Cursos")));
        // Only followed channels are listed, so a channel not followed is absent.
        assertFalse(texts(content).contains("Esportes"));

        // picking a channel hands it to the screen that opened the account screen
        click(content, "Cursos");
        // The chosen channel goes back as result 4100 with its relative address, and the screen
        // finishes.
        assertEquals(4100, shadowOf(account).getResultCode());
        assertEquals("channels/c3", shadowOf(account).getResultIntent().getStringExtra("url"));
        assertTrue(account.isFinishing());
    }

    @Test
    public void signOutEndsTheSessionAndReturnsToTheStart() {
        openAccount();
        click(content, "Sair");
        // Sign out asks for confirmation first, and its OK is pressed here.
        dialog().findViewById(R.id.ok_button).performClick();
        assertEquals(4100, shadowOf(account).getResultCode());
        Intent result = shadowOf(account).getResultIntent();
        assertEquals("signout", result.getStringExtra("url"));
        // The default is true, so a missing extra would fail the check.
        assertFalse(result.getBooleanExtra("userDeleted", true));

        // the main screen hands the result to handleUrlAction
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // The sign-out address from the result is passed to the main screen.
        main.handleUrlAction(EitvApplication.getApplication().getCurrentUser(), false, result.getStringExtra("url"));
        // the app starts again once the session has ended at the server
        assertNull(shadowOf(main).peekNextStartedActivity());
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The server holds no sessions, and the client has dropped its cookies and its cached
        // session.
        assertEquals("{}", server.store().getAsJsonObject("sessions").toString());
        assertFalse(HttpRequester.haveCookies());
        assertNull(SessionCache.load());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingTheAccountNeedsThePasswordAndEndsWithTheUserGone() {
        openAccount();
        click(content, "Excluir conta");
        // A wrong password shows an error dialog and leaves the screen open.
        Dialog prompt = answer("errada");
        await(() -> ShadowDialog.getLatestDialog() != prompt);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Senha incorreta"));
        assertFalse(account.isFinishing());

        click(content, "Excluir conta");
        answer("senha123");
        await(() -> account.isFinishing());
        assertEquals(4100, shadowOf(account).getResultCode());
        assertEquals("signout", shadowOf(account).getResultIntent().getStringExtra("url"));
        // The default is false, so the extra must be present and true.
        assertTrue(shadowOf(account).getResultIntent().getBooleanExtra("userDeleted", false));
        // The whole store is serialized and searched, so no record of the user may still hold the
        // email.
        assertFalse(server.store().toString().contains("maria@centuryplay.test"));
    }

    /** Turning the device rebuilds the screen with the list that was open, which the system makes anew without its data */
    @Test
    public void eachListOfTheAccountOutlivesTurningTheDevice() {
        // Each pair is a list entry and a text that shows once that list has loaded; openAccount
        // builds a new controller on each pass.
        for (String[] list : new String[][]{{"Conquistas", "Maratonista"}, {"Ranking", "Clara Reis"},
                {"Minhas assinaturas", "Pago"}, {"Minhas doações", "R$50,00"}, {"Meus aluguéis e compras", "Final do Campeonato - Aluguel"}}) {
            openAccount();
            click(content, list[0]);
            await(() -> texts(content).contains(list[1]));
            // recreate() destroys the activity and builds a new one, so the container is looked up
            // again in the new instance.
            View rebuilt = controller.recreate().get().findViewById(R.id.profile_fragments_layout);
            await(() -> texts(rebuilt).contains("Maria Silva"));
            // back, the page on top is the one the system rebuilt: its entries answer
            controller.get().onBackPressed();
            // The rebuilt container must hold exactly two children; the top one, at index 1, must
            // answer clicks, and a shown dialog proves it does.
            await(() -> ((ViewGroup) rebuilt).getChildCount() == 2);
            click(((ViewGroup) rebuilt).getChildAt(1), "Termos de uso");
            assertTrue(dialog().isShowing());
        }
    }

    @Test
    public void noAchievementsShowNoLoading() {
        // The first user in the store is given empty achievement lists before sign-in.
        JsonObject maria = server.store().getAsJsonArray("users").get(0).getAsJsonObject();
        maria.add("_achievements", new JsonArray());
        maria.add("_achievements_blocked", new JsonArray());
        openAccount();
        click(content, "Conquistas");
        // The progress view exists only once the list page is inflated, so the test waits for it
        // before checking that it is hidden.
        await(() -> content.findViewById(R.id.base_list_progress) != null);
        assertEquals(View.GONE, content.findViewById(R.id.base_list_progress).getVisibility());
    }

    /** The server cannot be reached: a list says so while the screen is there, and nothing is shown once it is gone */
    @Test
    public void aFailedRequestIsToldOnlyWhileTheScreenIsThere() {
        openAccount();
        await(() -> texts(content).contains("Criancas"));
        // The server stops before the click, so the ranking request fails.
        server.stop();
        click(content, "Ranking");
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(account.getString(R.string.error_try_again_later)));
        // After the failure the screen's progress bar is hidden again.
        assertEquals(View.GONE, account.findViewById(R.id.profile_progressbar).getVisibility());

        // Starts the account deletion, whose request also fails because the server is down.
        click(content, "Maria");
        click(content, "Excluir conta");
        answer("senha123");
        // The activity is destroyed while that request is still pending, and the test then waits
        // until HttpRequester has no calls left.
        controller.pause().stop().destroy();
        await(() -> pendingRequests().isEmpty());
    }

    /** The requests HttpRequester has not had an answer to */
    private static List<?> pendingRequests() {
        // Reads HttpRequester's private static calls list; a reflection failure becomes an
        // AssertionError.
        try {
            Field calls = HttpRequester.class.getDeclaredField("calls");
            calls.setAccessible(true);
            return (List<?>) calls.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
