/*
 * Exercises SubscribeActivity as BaseActivity's launchers open it. The tests cover subscribing by
 * card, bank slip or coupon and paying a tvod item. They also cover showing, cancelling,
 * reactivating and changing the card of existing subscriptions, and the rule on holding several
 * subscriptions. signIn fetches the instance and user for an account. open has a Host run a
 * launcher and builds the screen from the intent it started, and the tests then fill forms through
 * CustomInputField and click by text. The server's JSON store is changed before a run (gateway
 * acceptance, instance flags, subscription states) and read after it. The tests run on a screen
 * 4000dp tall.
 */
package com.telraren.eitvplay.userinterface.activities;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Media;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.PagseguroFields;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import base.BaseActivity;
import standin.StandInTest;

/** The subscribe screen as BaseActivity's launchers open it, paying through the stand-in server and its gateways. */
@Config(qualifiers = "h4000dp")
public class SubscribeActivityTest extends StandInTest {

    /** A screen of the app that opens the subscribe screen with BaseActivity's launchers */
    public static class Host extends BaseActivity {
        /**
         * Does nothing; Host only calls BaseActivity's launchers and records the activities they
         * start.
         */
        @Override
        public void onCookiesCleanup() {
        }
    }

    /** The subscribe screen, keeping the result it hands the caller: one set once it has finished is lost */
    public static class Finishing extends SubscribeActivity {
        /**
         * Stays null until finishWithResult is called while the screen is not yet finishing;
         * backReturnsTheReloadResult reads it.
         */
        Integer handed;

        @Override
        public void finishWithResult(int result) {
            // Only a call made before finishing records its value. Later calls still reach the
            // superclass but leave handed as it was.
            if (!isFinishing()) handed = result;
            super.finishWithResult(result);
        }
    }

    /**
     * Set by signIn from the server and read by the launcher lambdas passed to open, so signIn
     * must run first.
     */
    private Instance instance;
    private User user;
    /**
     * The SubscribeActivity built by open; root is its main layout, where texts and click search.
     */
    private Activity screen;
    private View root;

    // ---------------------------------------------------------------------------------------------- jobs

    @Test
    public void subscribeByCard() {
        // Account u2 holds no subscription at the start, which the zero counts below rely on.
        signIn("joao@centuryplay.test", "joao1234");
        open(host -> host.openPlan(group("g1"), instance, user));
        await(() -> texts(root).contains("Mensal: R$ 19,90"));
        fillCard("4111111111111111");

        // the gateway stand-in refuses: the card number field shows the error, nothing is subscribed
        click(root, "Assinar");
        // The refusal comes back asynchronously, so the test waits until the field's error is set.
        await(() -> error(R.id.card_number) != null);
        assertTrue(errorText(), errorText().contains("is not valid"));
        assertEquals(0, subscriptions("u2").size());

        // accepted, but the terms are not
        server.setGatewayAccepts(true);
        click(root, "Assinar");
        // Accepted card data still needs the agreement checkbox, so the terms message shows in the
        // error dialog and nothing is stored.
        await(() -> screen.getString(R.string.must_accept_terms).equals(errorText()));
        assertEquals(0, subscriptions("u2").size());

        check(R.id.agreement_checkbox);

        // the gateway refuses a four-digit code on a Visa: the error is shown and the form comes back
        type(screen.findViewById(R.id.credit_card_form), R.id.card_cvv, "1234");
        click(root, "Assinar");
        // This refusal shows the general failure message in a dialog rather than on a field, and
        // the Assinar button stays for another try.
        await(() -> screen.getString(R.string.general_fail_message).equals(errorText()));
        assertTrue(texts(root).contains("Assinar"));

        type(screen.findViewById(R.id.credit_card_form), R.id.card_cvv, "123");
        click(root, "Assinar");
        // In the paid state the plan line gets " - Pago", and the card's last four digits and the
        // cancel button are shown.
        await(() -> texts(root).contains("Mensal: R$ 19,90 - Pago"));
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.List.of("**** 1111", "Cancelar assinatura")));
        // The stored subscription is u2's first, and it records status, payment method and plan id
        // g1.
        JsonObject sub = subscriptions("u2").get(0).getAsJsonObject();
        assertEquals("paid", sub.get("status").getAsString());
        assertEquals("card", sub.get("payment_method").getAsString());
        assertEquals("g1", sub.get("user_group_id").getAsString());
    }

    @Test
    public void subscribeByBankSlip() {
        signIn("joao@centuryplay.test", "joao1234");
        open(host -> host.openPlan(group("g1"), instance, user));
        await(() -> texts(root).contains("Boleto"));
        // Switching to Boleto shows the bank slip form, whose fields are filled by id.
        click(root, "Boleto");
        View slip = screen.findViewById(R.id.bank_slip_form);
        type(slip, R.id.payer_name, "Joao Souza");
        type(slip, R.id.payer_cpf_cnpj, "12345678900");
        type(slip, R.id.payer_street, "Rua Augusta");
        type(slip, R.id.payer_street_number, "500");
        type(slip, R.id.payer_district, "Consolacao");
        type(slip, R.id.payer_cep, "01305000");
        type(slip, R.id.payer_city, "Sao Paulo");
        check(R.id.agreement_checkbox);

        // a CPF with wrong check digits is refused on its field
        click(root, "Assinar");
        // There is no await here: the CPF check digits are validated on the device before any
        // request, so the error is already set right after the click.
        assertEquals(screen.getString(R.string.invalid_number), error(slip, R.id.payer_cpf_cnpj));
        assertEquals(0, subscriptions("u2").size());

        type(slip, R.id.payer_cpf_cnpj, "52998224725");
        // The field formats the eleven digits as a CPF, so 52998224725 becomes 529.982.247-25.
        assertEquals("529.982.247-25", ((CustomInputField) slip.findViewById(R.id.payer_cpf_cnpj)).getText());
        click(root, "Assinar");
        // A bank slip leaves the subscription pending and offers downloads of the slip and the
        // invoice.
        await(() -> texts(root).contains("Mensal: R$ 19,90 - Pendente"));
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.List.of("Baixar boleto", "Baixar fatura")));
        JsonObject sub = subscriptions("u2").get(0).getAsJsonObject();
        assertEquals("pending", sub.get("status").getAsString());
        assertEquals("boleto", sub.get("payment_method").getAsString());
        // The CEP typed as 01305000 reaches the server as 01305-000.
        assertEquals("01305-000", sub.getAsJsonObject("_payer").getAsJsonObject("address").get("zip_code").getAsString());
        assertEquals("pending", sub.getAsJsonArray("invoices").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void subscribeWithCoupon() {
        signIn("joao@centuryplay.test", "joao1234");
        open(host -> host.openPlan(group("g1"), instance, user));
        await(() -> texts(root).contains("Mensal: R$ 19,90"));
        View coupon = screen.findViewById(R.id.coupom_widget);
        // Typing waits until the coupon widget's progress view is gone, so the widget's own
        // loading can't interfere with the typed code.
        await(() -> coupon.findViewById(R.id.coupon_progress).getVisibility() == View.GONE);

        // the server's error for an unknown coupon, on the coupon field; prices stay
        type(coupon, R.id.coupom_code, "NAOEXISTE");
        click(coupon, "Adicionar");
        await(() -> "Cupom invalido".equals(error(coupon, R.id.coupom_code)));
        assertTrue(texts(root).contains("Mensal: R$ 19,90"));

        type(coupon, R.id.coupom_code, "PROMO50");
        click(coupon, "Adicionar");
        // PROMO50 halves the monthly price from 19,90 to 9,95 and adds the coupon's description to
        // the price line.
        await(() -> texts(root).contains("Mensal: R$ 9,95\nCupom: 50% de desconto no primeiro mes"));
        assertTrue(texts(coupon).contains("Remover"));

        server.setGatewayAccepts(true);
        fillCard("4111111111111111");
        check(R.id.agreement_checkbox);
        click(root, "Assinar");
        await(() -> texts(root).contains("Mensal: R$ 9,95 - Pago"));
        // The stored price is in cents, so R$ 9,95 is 995.
        assertEquals(995, subscriptions("u2").get(0).getAsJsonObject().get("price").getAsInt());
    }

    @Test
    public void payTvodRental() {
        signIn("joao@centuryplay.test", "joao1234");
        // openTvodPurchase on media v7 shows a rental price, a purchase price and a Pagar button
        // instead of Assinar.
        open(host -> host.openTvodPurchase(media("v7"), instance, user));
        await(() -> texts(root).containsAll(java.util.List.of("Aluguel 48h: R$ 9,90", "Compra: R$ 29,90", "Pagar")));
        fillCard("4111111111111111");
        check(R.id.agreement_checkbox);

        // refused by the gateway: stays unpaid
        click(root, "Pagar");
        // As with plans, a gateway refusal lands on the card number field and the screen stays
        // open.
        await(() -> error(R.id.card_number) != null);
        assertFalse(screen.isFinishing());
        assertEquals(0, store("u2").getAsJsonArray("_tvods").size());
        // media fetches v7 from the server on each call, so tvod_user reflects the server's state
        // at that moment.
        assertFalse(media("v7").tvod_user);

        server.setGatewayAccepts(true);
        click(root, "Pagar");
        await(() -> screen.isFinishing());
        // A paid item finishes the screen with result code 2100. No option was picked, and the
        // stored item is a rental.
        assertEquals(2100, shadowOf(screen).getResultCode());
        assertTrue(media("v7").tvod_user);
        JsonObject tvod = store("u2").getAsJsonArray("_tvods").get(0).getAsJsonObject();
        assertEquals("rental", tvod.get("duration").getAsString());
        assertEquals("paid", tvod.get("status").getAsString());
    }

    @Test
    public void existingSubscriptionShowsItsStateAndDownloadsItsInvoice() {
        // u1 starts with a paid card subscription s1 to plan g1, shown with its invoice list and
        // no Assinar button.
        signIn("maria@centuryplay.test", "senha123");
        open(host -> host.openPlan(group("g1"), instance, user));
        await(() -> texts(root).contains("Mensal: R$ 19,90 - Pago"));
        assertTrue(texts(root).toString(), texts(root).containsAll(java.util.List.of("Plano Basico", "Forma de pagamento: Cartão de crédito",
                "**** 1111", "2025-01-05 - R$ 19,90 - Paga", "Cancelar assinatura")));
        assertFalse(texts(root).contains("Assinar"));

        // The invoice is saved as invoice_s1.pdf in the app's external downloads directory, then
        // opened by an ACTION_VIEW intent of type application/pdf.
        click(root, "Baixar fatura");
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File file = new File(screen.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "invoice_s1.pdf");
        // Only the first four bytes are checked, which are the PDF signature.
        assertTrue(new String(read(file), 0, 4).equals("%PDF"));
    }

    @Test
    public void pendingPixSubscriptionOpensItsPaymentPage() {
        // u1's second subscription, s2 on plan g2, is changed in the store before signIn, so the
        // fetched user already carries the pending pix state.
        JsonObject s2 = subscriptions("u1").get(1).getAsJsonObject();
        s2.addProperty("status", "pending");
        s2.addProperty("payment_method", "pix");
        signIn("maria@centuryplay.test", "senha123");
        open(host -> host.openPlan(group("g2"), instance, user));
        await(() -> texts(root).contains("Concluir pagamento"));
        assertTrue(texts(root).contains("Pagamento via Pix"));

        click(root, "Concluir pagamento");
        // The payment page opens for result with request code 6000, and its "url" extra holds the
        // server's pix address for u1's s2.
        ShadowActivity.IntentForResult page = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(6000, page.requestCode);
        assertEquals(server.url() + "management/users/u1/subscriptions/s2/pix", page.intent.getStringExtra("url"));
    }

    @Test
    public void cancelTakesThePassword() {
        // Without a cancellation quiz in the instance, cancelling asks only for the password.
        server.store().getAsJsonObject("instance").remove("cancellation_quiz");
        signIn("maria@centuryplay.test", "senha123");
        open(host -> host.openPlan(group("g1"), instance, user));
        await(() -> texts(root).contains("Cancelar assinatura"));

        click(root, "Cancelar assinatura");
        answer("errada");
        // A wrong password brings the server's message in the error dialog and leaves s1 paid.
        await(() -> "Senha incorreta".equals(errorText()));
        assertEquals("paid", subscriptions("u1").get(0).getAsJsonObject().get("status").getAsString());
        assertFalse(screen.isFinishing());

        click(root, "Cancelar assinatura");
        answer("senha123");
        await(() -> screen.isFinishing());
        // A successful cancel finishes the screen with 1100 and marks s1 canceled.
        assertEquals(1100, shadowOf(screen).getResultCode());
        assertEquals("canceled", subscriptions("u1").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void cancelThroughTheCancellationQuiz() {
        signIn("maria@centuryplay.test", "senha123");
        open(host -> host.openPlan(group("g1"), instance, user));
        await(() -> texts(root).contains("Cancelar assinatura"));
        click(root, "Cancelar assinatura");
        // With the instance's cancellation quiz in place, the right password doesn't cancel yet;
        // it starts the quiz screen for result.
        answer("senha123");

        // the instance's cancellation quiz, answered in the quiz screen, hands the password back
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(5000, started.requestCode);
        Activity quiz = Robolectric.buildActivity(QuizActivity.class, started.intent).setup().get();
        View questions = quiz.findViewById(R.id.quiz_questions);
        await(() -> texts(questions).contains("Qual o motivo do cancelamento?"));
        ((android.widget.EditText) questions.findViewById(R.id.quiz_question_answer)).setText("Preco");
        click(quiz.findViewById(android.R.id.content), "Enviar respostas");
        await(quiz::isFinishing);
        assertEquals("paid", subscriptions("u1").get(0).getAsJsonObject().get("status").getAsString());
        // Handing the quiz's result code and intent back lets the subscribe screen complete the
        // cancel. The answer is then stored under u1's _quiz_results.
        shadowOf(screen).receiveResult(started.intent, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());

        await(() -> screen.isFinishing());
        assertEquals("canceled", subscriptions("u1").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("Preco", store("u1").getAsJsonArray("_quiz_results").get(0).getAsJsonObject().getAsJsonArray("_answers")
                .get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void canceledSubscriptionIsReactivated() {
        signIn("maria@centuryplay.test", "senha123");
        open(host -> host.openPlan(group("g2"), instance, user));
        // s2 on plan g2 starts canceled, so the screen offers reactivation at R$ 39,90.
        await(() -> texts(root).contains("Reativar assinatura"));
        assertTrue(texts(root).contains("Mensal: R$ 39,90 - Cancelado"));

        click(root, "Reativar assinatura");
        // Reactivating marks s2 paid again and brings back the cancel button.
        await(() -> texts(root).contains("Mensal: R$ 39,90 - Pago"));
        assertTrue(texts(root).contains("Cancelar assinatura"));
        assertEquals("paid", subscriptions("u1").get(1).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void savedCardIsChangedFromTheAccount() {
        signIn("maria@centuryplay.test", "senha123");
        // subscribeToPlan with true opens on u1's saved card, ending in 1111.
        open(host -> host.subscribeToPlan(group("g1"), null, instance, user, true));
        await(() -> texts(root).contains("**** 1111"));

        // The change-card button opens the card form, and its confirm button is clicked by id
        // rather than by text.
        click(root, "Alterar cartão");
        server.setGatewayAccepts(true);
        fillCard("5555555555554444");
        screen.findViewById(R.id.change_card_btn).performClick();
        await(() -> texts(root).contains("**** 4444"));
        // The server records the new card's last four digits, 4444.
        assertEquals("4444", subscriptions("u1").get(0).getAsJsonObject().get("card_last_digits").getAsString());
    }

    @Test
    public void oneSubscriptionAtATimeUnlessTheInstanceAllowsSeveral() {
        // With s2 expired, u1 still holds s1, so plan g2 is refused with the one-subscription
        // message and no Assinar button.
        subscriptions("u1").get(1).getAsJsonObject().addProperty("status", "expired");
        signIn("maria@centuryplay.test", "senha123");
        open(host -> host.openPlan(group("g2"), instance, user));
        await(() -> screen.getString(R.string.cannot_subscribe_more_than_one).equals(errorText()));
        assertFalse(texts(root).contains("Assinar"));

        // subscription_multiple is set on the server's instance, and signIn runs again so that the
        // Instance handed to the launcher carries the flag. Only then is g2 offered.
        server.store().getAsJsonObject("instance").addProperty("subscription_multiple", true);
        signIn("maria@centuryplay.test", "senha123");
        open(host -> host.openPlan(group("g2"), instance, user));
        await(() -> texts(root).contains("Assinar"));
        assertTrue(texts(root).contains("Mensal: R$ 39,90"));
    }

    // ---------------------------------------------------------------------------------------------- rules under the jobs

    /** From the account, a plan with no subscription of the user's: the search ends and it can be subscribed */
    @Test
    public void planWithoutSubscriptionFromTheAccountEndsTheSearch() {
        signIn("joao@centuryplay.test", "joao1234");
        open(host -> host.subscribeToPlan(group("g1"), null, instance, user, true));
        await(() -> texts(root).contains("Assinar"));
        // More than two fetches of u2's subscription list fail the test, which bounds how long the
        // search may go on.
        assertTrue(count("GET /management/users/u2/subscriptions.json") <= 2);
    }

    /** Opened with no user: there are no subscriptions of the user's to look through, the plan can be subscribed */
    @Test
    public void planOpenedWithoutAUserOffersItsPaymentOptions() {
        signIn("joao@centuryplay.test", "joao1234");
        // A null user is passed while the session stays signed in.
        open(host -> host.openPlan(group("g1"), instance, null));
        await(() -> texts(root).contains("Assinar"));
        assertTrue(texts(root).contains("Mensal: R$ 19,90"));
    }

    /** Going back hands the caller 1100 (reload) */
    @Test
    public void backReturnsTheReloadResult() {
        signIn("maria@centuryplay.test", "senha123");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.openPlan(group("g1"), instance, user);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // setClass redirects the started intent to Finishing, so the result the screen hands back
        // is recorded in handed.
        Finishing screen = Robolectric.buildActivity(Finishing.class, intent.setClass(host, Finishing.class)).setup().get();
        // Waits for the loaded subscription before going back, so back acts on a complete screen.
        await(() -> texts(screen.findViewById(R.id.subscribe_main_layout)).contains("Cancelar assinatura"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Integer.valueOf(1100), screen.handed);
    }

    /** Stripe: the SDK's token request can't reach its server; its error is shown and nothing is subscribed */
    @Test
    public void stripeCardFailureIsShown() {
        // The first user group in the store gets provider "stripe" and a public key before the
        // plan is fetched, so the screen builds its card payment for that provider.
        JsonObject gateway = server.store().getAsJsonArray("user_groups").get(0).getAsJsonObject().getAsJsonObject("payment_gateway");
        gateway.addProperty("provider", "stripe");
        gateway.addProperty("public_api_key", "pk_test_standin");
        signIn("joao@centuryplay.test", "joao1234");
        open(host -> host.openPlan(group("g1"), instance, user));
        await(() -> texts(root).contains("Mensal: R$ 19,90"));
        fillCard("4242424242424242");
        check(R.id.agreement_checkbox);
        click(root, "Assinar");
        // Any error dialog text counts; the form stays and u2 gets no subscription.
        await(() -> errorText() != null);
        assertTrue(texts(root).contains("Assinar"));
        assertEquals(0, subscriptions("u2").size());
    }

    /** PagSeguro boleto: the sender hash comes from the page's script on the WebView's own thread */
    @Test
    public void pagseguroBankSlipTakesTheSenderHashFromThePage() throws Exception {
        // The same group's provider becomes "pagseguro", whose bank slip form has a CPF field and
        // a phone field.
        server.store().getAsJsonArray("user_groups").get(0).getAsJsonObject().getAsJsonObject("payment_gateway").addProperty("provider", "pagseguro");
        signIn("joao@centuryplay.test", "joao1234");
        open(host -> host.openPlan(group("g1"), instance, user));
        await(() -> texts(root).contains("Boleto"));
        click(root, "Boleto");
        View slip = screen.findViewById(R.id.bank_slip_form);
        type(slip, R.id.payer_name, "Joao Souza");
        type(slip, R.id.payer_cpf, "52998224725");
        type(slip, R.id.payer_telephone, "1");
        type(slip, R.id.payer_street, "Rua Augusta");
        type(slip, R.id.payer_street_number, "500");
        type(slip, R.id.payer_district, "Consolacao");
        type(slip, R.id.payer_cep, "01305000");
        type(slip, R.id.payer_city, "Sao Paulo");
        check(R.id.agreement_checkbox);

        // a phone without all its digits is refused on its field
        click(root, "Assinar");
        // The phone "1" is refused on its field before any request is sent.
        assertEquals(screen.getString(R.string.invalid_number), error(slip, R.id.payer_telephone));

        type(slip, R.id.payer_telephone, "11987654321");
        click(root, "Assinar");
        // Valid data loads the server's subscription page for g1 into the screen's WebView.
        WebView page = screen.findViewById(R.id.pagseguroWebView);
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server.url() + "user_groups/g1/subscription", shadowOf(page).getLastLoadedUrl());

        // The page's script reaches the app through the JavaScript interface registered as
        // AccessPagseguroAPI.
        PagseguroFields bridge = (PagseguroFields) shadowOf(page).getJavascriptInterface("AccessPagseguroAPI");
        // The hash is set from a separate thread, as a page script calls the bridge off the main
        // thread. join makes sure it has been delivered before the test waits for the outcome.
        Thread script = new Thread(() -> bridge.setSender_hash("HASH-123"));
        script.start();
        script.join();
        await(() -> texts(root).contains("Mensal: R$ 19,90 - Pendente"));
        JsonObject payer = subscriptions("u2").get(0).getAsJsonObject().getAsJsonObject("_payer");
        // The phone 11987654321 is split into area code 11 and number 987654321.
        assertEquals("11", payer.get("phone_area_code").getAsString());
        assertEquals("987654321", payer.get("phone_number").getAsString());
    }

    // ---------------------------------------------------------------------------------------------- helpers

    private void signIn(String email, String password) {
        // Fetches the instance and sets it on the application, logs in and waits, then fetches the
        // user, so each step runs on the state the one before set. Calling it again refreshes
        // instance and user from the store.
        Result info = new Result();
        HttpRequester.requestInstanceInfo(info);
        instance = (Instance) info.body();
        EitvApplication.getApplication().setInstance(instance);
        Result login = new Result();
        HttpRequester.login(login, email, password);
        login.await();
        Result me = new Result();
        HttpRequester.requestUser(me);
        user = (User) me.body();
    }

    private void open(Consumer<Host> launcher) {
        // Builds a fresh Host, lets the launcher start the subscribe screen, and asserts which
        // class was launched.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        launcher.accept(host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.class.getName(), started.intent.getComponent().getClassName());
        while (shadowOf(host).getNextStartedActivity() != null) {
            // the launch is also in the list of started activities
        }
        // Built from the captured intent, so the screen gets the extras the launcher set.
        screen = Robolectric.buildActivity(SubscribeActivity.class, started.intent).setup().get();
        root = screen.findViewById(R.id.subscribe_main_layout);
    }

    private static UserGroupInfo group(String id) {
        Result result = new Result();
        // Fetches the plan by id from the server on each call and returns its UserGroupInfo.
        HttpRequester.requestUserGroup(result, id, 1);
        return ((UserGroup) result.body()).userGroupInfo;
    }

    private static MediaInfo media(String id) {
        Result result = new Result();
        // Fetches the video by id on each call, so the returned info reflects the server at that
        // moment.
        HttpRequester.requestMedia(result, "videos", id, 1, true, false);
        return ((Media) result.body()).info;
    }

    private void fillCard(String number) {
        // Types the given number, CVV 123 and a holder name into the card form, and picks the
        // third entry of the year spinner.
        View card = screen.findViewById(R.id.credit_card_form);
        type(card, R.id.card_number, number);
        type(card, R.id.card_cvv, "123");
        type(card, R.id.card_name, "Cliente Teste");
        ((Spinner) card.findViewById(R.id.year_spinner)).setSelection(2);
    }

    private void check(int id) {
        ((android.widget.CheckBox) screen.findViewById(id)).setChecked(true);
    }

    /**
     * Sets the text of the CustomInputField with that id under root, so the field's own formatting
     * applies.
     */
    private static void type(View root, int id, String text) {
        ((CustomInputField) root.findViewById(id)).setText(text);
    }

    private String error(int id) {
        // The form that takes only an id reads its errors from the card form.
        return error(screen.findViewById(R.id.credit_card_form), id);
    }

    private static String error(View root, int id) {
        // Reads the error on the field's inner text input and returns null when none is set, so
        // awaits can poll for it.
        CharSequence error = ((CustomInputField) root.findViewById(id)).getTextInputField().getError();
        return error == null ? null : error.toString();
    }

    /** The text of the latest error dialog */
    private static String errorText() {
        // Returns null when there is no dialog, the dialog has no error_text view, or it isn't
        // showing, so an await can poll until a message shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.error_text);
        return text == null || !dialog.isShowing() ? null : text.getText().toString();
    }

    /** Types into the password prompt and confirms */
    private static void answer(String text) {
        // Treats the latest dialog as the password prompt: types into input_text and presses ok.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((CustomInputField) prompt.findViewById(R.id.input_text)).setText(text);
        prompt.findViewById(R.id.ok_button).performClick();
    }

    private int count(String request) {
        int n = 0;
        // Matches by prefix, so a recorded request with a query string after the path still
        // counts.
        for (String r : server.requests()) if (r.startsWith(request)) n++;
        return n;
    }

    private JsonObject store(String userId) {
        for (JsonElement u : server.store().getAsJsonArray("users")) {
            // Returns the store's own object for the user, so edits made through it change what
            // the server serves.
            if (u.getAsJsonObject().get("id").getAsString().equals(userId)) return u.getAsJsonObject();
        }
        throw new AssertionError(userId);
    }

    private JsonArray subscriptions(String userId) {
        // The array belongs to the store, so tests can edit subscriptions in place before signing
        // in.
        return store(userId).getAsJsonArray("_subscriptions");
    }

    private static byte[] read(File file) {
        try {
            // An IOException becomes an AssertionError, so callers need no throws clause.
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
