/*
 * Runs a checkout screen for either a user-group plan or a per-media rental or purchase, depending
 * on whether userGroupInfo or mediaInfo comes in the intent. onCreate leads to
 * initSubscriptionView, which ends in one of two states: an editable payment form built by
 * setupPaymentOptions, or a read-only view of an existing subscription built by showSubscription.
 * submitPayment routes the selected method to the bank-slip, coupon or card path. Card paths first
 * get a gateway token, over HTTP for stripe, iugu and vindi or through a WebView script for
 * pagseguro, then meet in processCardToken and submitSubscription. Replies to requests that pass
 * this activity as callback arrive in onResponse, which branches on the body's class and often
 * chains the next request into pendingCall. Fields such as provider, publicApiKey, coupon,
 * selectedPlan, tvodPrice and the pagseguro hash, brand and token carry state between these steps.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Media;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.PaymentGateway;
import com.telraren.eitvcloudapi.model.Subscription;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.TVODPrice;
import com.telraren.eitvcloudapi.model.TvOdInfoId;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.PagseguroFields;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.CardHolder;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenError;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequestData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeTokenResponse;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenError;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequestData;
import com.telraren.eitvcloudapi.network.responses.Coupon;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.DeleteSusbscriptionResponse;
import com.telraren.eitvcloudapi.network.responses.IuguTokenResponse;
import com.telraren.eitvcloudapi.network.responses.PagSeguroSessionIdResponse;
import com.telraren.eitvcloudapi.network.responses.PayTVODMediaResponse;
import com.telraren.eitvcloudapi.network.responses.ReactivateSubscriptionResponse;
import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;
import com.telraren.eitvcloudapi.network.responses.VindiTokenResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.widgets.BankSlipFormWidget;
import com.telraren.eitvplay.userinterface.widgets.CouponWidget;
import com.telraren.eitvplay.userinterface.widgets.CreditCardFormWidget;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.userinterface.widgets.InvoicesWidget;
import com.telraren.eitvplay.userinterface.widgets.PaymentMethodWidget;

import com.google.gson.Gson;

import com.telraren.eitvplay.userinterface.widgets.PlanOptionView;
import com.telraren.eitvplay.userinterface.widgets.PlanSelector;

import utils.CurrencyFormatter;
import utils.ThemeUtils;

import base.BaseActivity;

import dialogs.DialogUtils;
import dialogs.TextInputCallback;

import webview.HtmlFragment;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the listener for each of its widgets, the Retrofit Callback for requests that
 * pass this, and the Observer handed to PagseguroFields in onCreate, so widget events, server
 * replies and WebView script results all come back to the methods below.
 */
public class SubscribeActivity extends BaseActivity
        implements PaymentMethodWidget.PaymentMethodWidgetListener, CouponWidget.CouponWidgetListener, CreditCardFormWidget.WidgetListener,
        BankSlipFormWidget.BankSlipListener, PlanSelector.PlanSelectionListener, InvoicesWidget.InvoicesWidgetListener, Callback, Observer {
    private AppCompatImageButton backButton;
    private AppCompatImageView actionBarImage;
    private LinearLayout progressLayout;
    private LinearLayout subscribeLayout;
    private LinearLayout mainLayout;
    private LinearLayout buyerFormLayout;
    private LinearLayout ownerCardFormLayout;

    private AppCompatTextView pixPaymentLabel;
    private AppCompatTextView planNameText;
    private AppCompatTextView baseErrorText;
    private AppCompatTextView trialText;
    private CustomInputField payerCpfField;

    private WebView planDescriptionWebView;

    private PlanSelector planSelector;
    private PaymentMethodWidget paymentMethodWidget;
    private CreditCardFormWidget creditCardForm;
    private BankSlipFormWidget bankSlipForm;
    private CouponWidget couponWidget;
    private AppCompatTextView durationLabel;
    private RadioGroup durationsContainer;
    private LinearLayout agreementLayout;
    private AppCompatCheckBox agreementCheckBox;
    private AppCompatButton subscribeButton;
    private AppCompatButton subscriptionActionButton;
    private AppCompatButton finishPixButton;
    private InvoicesWidget invoicesWidget;
    private ProgressBar progressBar;
    private Toolbar toolbar;

    /**
     * Non-null for a group plan, either from the intent or from the UserGroup reply when only a
     * group id was passed; it is replaced when the coupon widget reports success through
     * onSubscribeSuccess.
     */
    private UserGroupInfo userGroupInfo;
    /**
     * Non-null for a media purchase. In the bank-slip branch of showSubscription it is also
     * pointed at userGroupInfo, which compiles only because UserGroupInfo is a MediaInfo; after
     * that both fields are set, and downloadInvoice then names files by this id.
     */
    private MediaInfo mediaInfo;
    /**
     * The subscription shown on screen. onResponse fills it from TvOdInfoId, Subscription, a
     * matching Subscriptions entry or a Media reply, and cancellation, reactivation, card change
     * and invoice download all read its id or invoices.
     */
    private SubscriptionInfo currentSubscription;
    private Instance instance;
    /**
     * The group plan to preselect. It starts from the intent and is updated by
     * onPlanOrPriceSelected, and refreshPlanOptions reselects it each time it rebuilds the
     * options.
     */
    private UserGroupInfo.PlanItem selectedPlan;
    /**
     * The media price last chosen, used the same way as selectedPlan; its payment_gateway decides
     * provider, tvodType and publicApiKey in onPlanOrPriceSelected.
     */
    private TVODPrice tvodPrice;
    private User user;
    private User.PaymentInfo paymentInfo;
    /**
     * Bank-slip data for pagseguro, held from submitBoletoPayment until the WebView script returns
     * a sender hash; onPagseguroFieldsChanged then completes it in fillBoletoDataAndSubmit.
     */
    private SubscriptionUserData pendingBoletoData;

    /**
     * Gateway name ("stripe", "iugu", "vindi" or "pagseguro") that selects the token path, the
     * payer-country preset and where server field errors are shown. It is set from the group's
     * gateway or from the chosen media price's gateway.
     */
    private String provider;
    /**
     * Needed by submitPagseguroPayment for media; only onPlanOrPriceSelected sets it, and only
     * when the chosen price has a gateway.
     */
    private String tvodType;

    /**
     * Results collected from the pagseguro script across several notifications; processCardToken
     * resets each to "" after using them.
     */
    private String cardBrand;
    private String senderHash;
    private String cardToken;
    /**
     * Gateway public key for the token requests. refreshPlanOptions overwrites it for each priced
     * option it adds, so with both rental and purchase prices the purchase key is left, unless
     * onPlanOrPriceSelected later sets it from the chosen price's gateway.
     */
    private String publicApiKey;

    /**
     * Bridge object exposed to the WebView's JavaScript; the script reads session and card values
     * from it and writes hash, brand, token or an error flag back.
     */
    private PagseguroFields pagseguroFields;

    /**
     * Coupon accepted by the coupon widget, or null. Its code is added to every subscription
     * payload, it is passed to each PlanOptionView binding, and onCouponError clears it.
     */
    private Coupon coupon;

    private CustomInputField payerCpfCnpjField;
    private CustomInputField payerTelephoneField;

    /**
     * Key strings compared by getPaymentSetting; rentalType and purchaseType also choose which
     * media price's gateway is read.
     */
    private final String currencyKey = "currency";
    private final String providerKey = "provider";
    private final String publicApiKeyKey = "public_api_key";
    private final String rentalType = "rental";
    private final String purchaseType = "purchase";

    private boolean showChangeCardButton = false;
    /**
     * When true, initSubscriptionView skips the new-subscription checks and goes straight to
     * loading the user's subscriptions.
     */
    private boolean isUserConfig = false;
    /**
     * Set only by submitPaymentFromWidget; while true, processCardToken uses the next token to
     * replace the saved card instead of subscribing.
     */
    private boolean tokenRequestPending;
    /**
     * Marks that the last submit failed, so the next subscribe tap hides the previous base error
     * first.
     */
    private boolean paymentError = false;
    /**
     * Switches the Subscriptions branch of onResponse between two modes: false looks for this
     * group's own subscription, true checks whether the user may start a new one.
     */
    private boolean checkingSubscriptions = false;

    /**
     * Last step of every new subscription or purchase: it needs the terms box checked, then posts
     * the payload to the group or media endpoint with this activity as callback.
     */
    private void submitSubscription(SubscriptionUserData data) {
        if (agreementCheckBox.isChecked()) {
            setLoading(true);

            if (userGroupInfo != null) {
                pendingCall = HttpRequester.subscribeUserGroup(this, userGroupInfo.id, data);
            }

            if (mediaInfo != null) {
                pendingCall = HttpRequester.payTVODVideos(this, mediaInfo.collection, mediaInfo.id, data);
            }

        } else {
            // Callers have already shown the spinner, so the form is restored here when the terms
            // were not accepted.
            DialogUtils.showErrorDialog(this, instance, getString(R.string.must_accept_terms));
            setLoading(false);
        }
    }

    /**
     * Rebuilds the plan or price choices from scratch: the container and selector are emptied, one
     * PlanOptionView is added per option, and the stored selection is restored. It runs after
     * every payment-method change and coupon update, so each view is rebound with the current
     * coupon.
     */
    private void refreshPlanOptions() {
        durationsContainer.removeAllViews();
        planSelector.clear();
        if (userGroupInfo != null) {
            String currency = getPaymentSetting(currencyKey, null);
            publicApiKey = getPaymentSetting(publicApiKeyKey, null);

            if (userGroupInfo.plans != null) {
                for (UserGroupInfo.PlanItem item : userGroupInfo.plans.getPlans()) {
                    // Plans priced at zero or below are left out; with plans priced 0 and 9.9 only
                    // one option is shown, and if every plan is free the selector stays empty and
                    // the duration section is hidden.
                    if (item.price > 0) {
                        PlanOptionView plan = new PlanOptionView(this, instance);
                        plan.bindPlan(item, currency, userGroupInfo, coupon);
                        plan.applyTheme(instance);
                        durationsContainer.addView(plan);
                        planSelector.add(plan);
                    }
                }
                if (planSelector.size() == 0) {
                    durationsContainer.setVisibility(View.GONE);
                    durationLabel.setVisibility(View.GONE);
                } else {

                    // A coupon payment has no duration choice, so the views just added are dropped
                    // from the selector again and the section is hidden.
                    if (paymentMethodWidget.getCurrentSelectedMethod().equals("coupon")) {
                        planSelector.clear();
                        durationsContainer.setVisibility(View.GONE);
                        durationLabel.setVisibility(View.GONE);
                    } else {
                        durationsContainer.setVisibility(View.VISIBLE);
                        durationLabel.setVisibility(View.VISIBLE);
                        planSelector.select(selectedPlan);
                    }
                }
            }

            // Trial text is shown only for card or bank-slip payment. A user who has not used the
            // trial sees the day count, with the singular string when trial_days is 1 and the
            // plural otherwise (7 gives "7 " plus the plural text); a user who has used it sees
            // the unavailable message.
            if(!paymentMethodWidget.getCurrentSelectedMethod().equals("coupon")){
                if (userGroupInfo.trial && !userGroupInfo.trial_user) {
                    if (userGroupInfo.trial_days == 1){
                        trialText.setText( ""+ userGroupInfo.trial_days + " "+ getResources().getString(R.string.number_free_day));
                    } else {
                        trialText.setText( ""+ userGroupInfo.trial_days + " "+ getResources().getString(R.string.number_free_days));
                    }

                    ThemeUtils.applyTextColor(trialText, instance);
                    trialText.setVisibility(View.VISIBLE);
                }

                if (userGroupInfo.trial && userGroupInfo.trial_user){
                    trialText.setText(getResources().getString(R.string.evaluation_unavailable));

                    ThemeUtils.applyTextColor(trialText, instance);
                    trialText.setVisibility(View.VISIBLE);
                }
            } else {
                trialText.setVisibility(View.GONE);
            }

        }
        // Media gets at most two options, rental first and then purchase, each formatted with its
        // own gateway's currency; planSelector.select then restores the previously chosen price.
        if (mediaInfo != null) {
            if (mediaInfo.tvOdRentalPrice != null) {
                String currency = getPaymentSetting(currencyKey, rentalType);
                publicApiKey = getPaymentSetting(publicApiKeyKey, rentalType);

                PlanOptionView plan = new PlanOptionView(this, instance);
                plan.bindTvod(mediaInfo.tvOdRentalPrice, currency, coupon);
                plan.applyTheme(instance);
                durationsContainer.addView(plan);
                planSelector.add(plan);
            }
            if (mediaInfo.tvOdPurchasePrice != null) {
                String currency = getPaymentSetting(currencyKey, purchaseType);
                publicApiKey = getPaymentSetting(publicApiKeyKey, purchaseType);

                PlanOptionView plan = new PlanOptionView(this, instance);
                plan.bindTvod(mediaInfo.tvOdPurchasePrice, currency, coupon);
                plan.applyTheme(instance);
                durationsContainer.addView(plan);
                planSelector.add(plan);
            }
            planSelector.select(tvodPrice);
        }
    }

    /**
     * Decides the screen's first state. A group either checks the user's subscriptions before
     * building the form or loads the existing subscription; media shows its description and either
     * its existing subscription or the form. With neither, the activity closes.
     */
    private void initSubscriptionView() {

        if (userGroupInfo != null) {
            // provider is still null only on the first run from intent data; the UserGroup reply
            // in onResponse sets provider before calling here, so the payer-country preset runs
            // only in the first case.
            if (provider == null) {
                provider = getPaymentSetting(providerKey, null);
                setDefaultPayerCountry();
            }
            // the gateway's key, also for changing the card of a subscription held
            publicApiKey = getPaymentSetting(publicApiKeyKey, null);
            planNameText.setText(userGroupInfo.name);
            creditCardForm.clearForm();
            bankSlipForm.reset();
            // A group the user has not subscribed to, opened outside user configuration, is
            // prepared for a new subscription. The saved card's last four digits are shown, and
            // the number row is hidden when they are null or empty.
            if (!userGroupInfo.subscribed && !isUserConfig) {
                setLoading(true);
                if (user != null) {
                    creditCardForm.setCardLastDigits(user.userInfo.payment_card_last_4_digits);
                    if (user.userInfo.payment_card_last_4_digits != null) {
                        if (user.userInfo.payment_card_last_4_digits.equals("")) {
                            creditCardForm.setCardNumberHidden(true);
                        }
                    } else {
                        creditCardForm.setCardNumberHidden(true);
                    }

                    if (creditCardForm.isCardNumberHidden()) {
                        creditCardForm.findViewById(R.id.default_card_data_layout).setVisibility(View.GONE);
                    }
                } else {
                    creditCardForm.setCardLastDigits("");
                }

                // Page 1 of the user's subscriptions is requested, and checkingSubscriptions
                // switches its reply into the may-subscribe check. The flag is set after the
                // request because the reply comes later on the main thread; without a user,
                // setupPaymentOptions runs at once.
                if (user != null) {
                    pendingCall = HttpRequester.requestUserSubscriptions(this, user.userInfo.id, 1, false);
                } else {
                    setupPaymentOptions(); // no user's subscriptions to look through
                }

                checkingSubscriptions = true;
            } else {
                // Subscribed group or user configuration: checkingSubscriptions is not set here,
                // so the reply searches the list for this group's subscription. This branch reads
                // user.userInfo, so a user must be present.
                setLoading(true);
                subscriptionActionButton.setVisibility(View.GONE);

                pendingCall = HttpRequester.requestUserSubscriptions(this, user.userInfo.id, 1, false);
            }
        } else if (mediaInfo != null) {
            planNameText.setText(mediaInfo.name);

            // The HTML description is loaded into the WebView only when it is non-empty; otherwise
            // the view is hidden.
            if (mediaInfo.tvod_html_description != null && !mediaInfo.tvod_html_description.isEmpty()) {
                HtmlFragment.setupWebView(this, planDescriptionWebView, null, null);
                HtmlFragment.loadHtml(instance, planDescriptionWebView, mediaInfo.tvod_html_description);
                planDescriptionWebView.setVisibility(View.VISIBLE);
            } else {
                planDescriptionWebView.setVisibility(View.GONE);
            }

            creditCardForm.clearForm();
            bankSlipForm.reset();

            // The media path reads user.userInfo without a null check, so a user must be present
            // for media.
            creditCardForm.setCardLastDigits(user.userInfo.payment_card_last_4_digits);
            creditCardForm.setChangeCardButtonHidden(true);

            // A media item that already has a subscription gets the read-only view; otherwise the
            // card form is shown, with its number row hidden when no saved last digits exist, and
            // the payment options are built.
            if (mediaInfo.tvod_subscription != null) {
                creditCardForm.setCardNumberHidden(true);
                showSubscription(mediaInfo.tvod_subscription);
            } else {

                creditCardForm.setVisibility(View.VISIBLE);
                if (user.userInfo.payment_card_last_4_digits == null || user.userInfo.payment_card_last_4_digits.equals("")) {
                    creditCardForm.setCardNumberHidden(true);
                }
                bankSlipForm.setVisibility(View.GONE);

                setupPaymentOptions();
            }

            if (creditCardForm.isCardNumberHidden()) {
                creditCardForm.findViewById(R.id.default_card_data_layout).setVisibility(View.GONE);
            }

            setLoading(false);
        } else {
            finish();
        }
    }

    /**
     * Asks for confirmation before cancelling. Users of neither Facebook nor Google login must
     * type their password; other users only confirm. When the instance has a cancellation quiz,
     * openQuiz takes over instead of sending the cancel request here.
     */
    @SuppressLint("InflateParams")
    private void showCancelConfirmation() {
        setLoading(true);

        if (!user.userInfo.facebook && !user.userInfo.google) {
            DialogUtils.showTextInputDialog(SubscribeActivity.this, instance, getString(R.string.cancelation_confirmation),
                    getString(R.string.delete_susbscription_warning), getString(R.string.password_hint),
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                    new TextInputCallback() {
                        @Override
                        public void onTextEntered(String content) {
                            if (EitvApplication.currentInstanceInfo.cancellation_quiz != null) {
                                openQuiz(instance, user, EitvApplication.currentInstanceInfo.cancellation_quiz.id, null, content, true);
                            } else {
                                pendingCall = HttpRequester.cancelSubscription(SubscribeActivity.this, user.userInfo.id, currentSubscription.id, content);
                            }
                        }
                    });
        } else {
            DialogUtils.showConfirmDialog(SubscribeActivity.this, instance, getString(R.string.cancelation_confirmation),
                    getString(R.string.delete_susbscription_warning), new Runnable() {
                        @Override
                        public void run() {
                            if (EitvApplication.currentInstanceInfo.cancellation_quiz != null) {
                                openQuiz(instance, user, EitvApplication.currentInstanceInfo.cancellation_quiz.id, null, null, true);
                            } else {
                                pendingCall = HttpRequester.cancelSubscription(SubscribeActivity.this, user.userInfo.id, currentSubscription.id, null);
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Declining undoes the spinner shown at the start of this method.
                            setLoading(false);
                        }
                    }, false, true);
        }
    }

    /**
     * Sends the new card token for the held subscription; it runs only for a group with a known
     * current subscription, otherwise the token is dropped.
     */
    private void changeCreditCard(String cardToken) {
        if (userGroupInfo != null && currentSubscription != null) {
            pendingCall = HttpRequester.changeCreditCard(this, user.userInfo.id, currentSubscription.id, cardToken);
        }
    }

    /**
     * Passes the instance's theme to each widget and styles the toolbar, labels, checkbox, buttons
     * and progress bar.
     */
    private void applyInstanceTheme(Instance instance) {
        paymentMethodWidget.applyInstance(instance);
        creditCardForm.bindInstance(instance);
        bankSlipForm.applyInstance(instance);
        couponWidget.bindInstance(instance);
        invoicesWidget.applyInstance(instance);
        ThemeUtils.applyToolbarStyle(toolbar, instance);
        ThemeUtils.applyBackButtonStyle(backButton, instance);
        ThemeUtils.styleLayout(mainLayout, instance);
        ThemeUtils.applyTextColor(planNameText, instance);
        ThemeUtils.applyTextColor(pixPaymentLabel, instance);
        ThemeUtils.applyTextColor(durationLabel, instance);
        ThemeUtils.applyCheckBoxTheme(agreementCheckBox, instance);
        ThemeUtils.stylePrimaryButton(subscribeButton, instance);
        ThemeUtils.styleSecondaryButton(subscriptionActionButton, instance);
        ThemeUtils.styleProgressBar(progressBar, instance);
        ThemeUtils.stylePrimaryButton(finishPixButton, instance);
    }

    /**
     * Completes pagseguro bank-slip data once the script has produced a sender hash. Card-holder
     * and card fields are sent as empty strings with card_token "default", and the selected plan
     * name and coupon code are added.
     */
    private void fillBoletoDataAndSubmit(SubscriptionUserData data) {
        CardHolder cardHolder = new CardHolder();
        cardHolder.name = "";
        cardHolder.date_of_birth = "";
        cardHolder.cpf_cnpj = "";
        cardHolder.phone_area_code = "";
        cardHolder.phone_number = "";
        data.card_holder = cardHolder;
        if (senderHash != null && !senderHash.isEmpty()) {
            data.sender_hash = senderHash;
        }
        data.card_brand = "";
        data.card_last_4_digits = "";
        data.card_token = "default";
        data.reload = "false";
        data.duration = getSelectedPlanName();
        if (coupon != null) {
            data.coupon = coupon.code;
        }
        submitSubscription(data);
    }

    /**
     * Prepares pagseguro tokenization inside a WebView: JavaScript is enabled, pagseguroFields is
     * exposed as AccessPagseguroAPI, and the server's payment page for the group or the media item
     * is loaded.
     */
    private void loadPagseguroWebView(PagseguroFields pagseguroFields) {
        final WebView webView = findViewById(R.id.pagseguroWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webView.addJavascriptInterface(pagseguroFields, "AccessPagseguroAPI");
        if (userGroupInfo != null) {
            webView.loadUrl(HttpRequester.SERVER_ADDR_HTTPS + "user_groups/" + userGroupInfo.id + "/subscription");
        }
        if (mediaInfo != null) {
            webView.loadUrl(HttpRequester.SERVER_ADDR_HTTPS + mediaInfo.collection + "/" + mediaInfo.id + "/payment");
        }

        webView.setWebViewClient(new WebViewClient() {
            // After the page loads, a script is injected that sets the session id and asks for a
            // sender hash. When isCard is true it also gets the card brand from the first six
            // digits and then creates a card token. Results and failures come back only through
            // setters on AccessPagseguroAPI, which is why onPagseguroFieldsChanged checks each
            // value separately.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String javascriptString = "javascript:(function() { " +
                        ("console.log(AccessPagseguroAPI.getSession_id());") +
                        ("var isCard = AccessPagseguroAPI.isCard();") +
                        "var session_id = AccessPagseguroAPI.getSession_id();" +
                        "PagSeguroDirectPayment.setSessionId(session_id);" +
                        "PagSeguroDirectPayment.onSenderHashReady(function(response){" +
                        "if(response.status == 'error') {" +
                        "AccessPagseguroAPI.setPagseguro_error(true);" +
                        "console.log(response.message);" +
                        "return false;" +
                        "}" +
                        "var hash = response.senderHash;" +
                        "console.log('sender hash: ' + hash);" +
                        "AccessPagseguroAPI.setSender_hash(hash);" +
                        "});" +
                        "if(isCard) {" +
                        "PagSeguroDirectPayment.getBrand({" +
                        "cardBin: AccessPagseguroAPI.getFirst_6_digits()," +
                        "success: function(response) {" +
                        "var card_brand = response.brand.name;" +
                        "AccessPagseguroAPI.setCard_brand(card_brand);" +
                        "var card_brand_getter = '';" +
                        "console.log('size card_brand_getter: ' + card_brand_getter.length);" +
                        "card_brand_getter = AccessPagseguroAPI.getCard_brand();" +
                        "console.log('size card_brand_getter: ' + card_brand_getter.length);" +
                        "if(card_brand_getter.length != 0) {" +
                        "PagSeguroDirectPayment.createCardToken({" +
                        "cardNumber: AccessPagseguroAPI.getCard_number()," +
                        "brand: AccessPagseguroAPI.getCard_brand()," +
                        "cvv: AccessPagseguroAPI.getCvv()," +
                        "expirationMonth: AccessPagseguroAPI.getExpirationMonth()," +
                        "expirationYear: AccessPagseguroAPI.getExpirationYear()," +
                        "success: function(response) {" +
                        "var card_token = response.card.token;" +
                        "AccessPagseguroAPI.setCard_token(card_token);" +
                        "}," +
                        "error: function(response) {" +
                        "AccessPagseguroAPI.setPagseguro_error(true);" +
                        "}," +
                        "complete: function(response) {" +
                        "}" +
                        "})" +
                        ";}" +
                        "}," +
                        "error: function(response) {" +
                        "AccessPagseguroAPI.setPagseguro_error(true);" +
                        "}," +
                        "complete: function(response) {" +
                        "}" +
                        "});" +
                        "}" +
                        "})()";
                // Loading a javascript: URL runs the script inside the page already loaded, so the
                // page's payment library is available to it.
                webView.loadUrl(javascriptString);
            }
        });
    }

    /**
     * Presets and locks the payer country for gateways that need it: iugu only in the bank-slip
     * form, pagseguro and vindi in both forms, stripe in neither. provider must be non-null here.
     */
    private void setDefaultPayerCountry() {
        if (provider.equals("iugu")) {
            bankSlipForm.getPayer_country().setText("Brasil");
            bankSlipForm.getPayer_country().setEnabled(false);
        }

        if (provider.equals("pagseguro") || provider.equals("vindi")) {
            creditCardForm.getPayer_country().setText("Brasil");
            creditCardForm.getPayer_country().setEnabled(false);
            bankSlipForm.getPayer_country().setText("Brasil");
            bankSlipForm.getPayer_country().setEnabled(false);
        }
    }

    /**
     * Sets up the secondary button of a subscription view. It appears only for recurrent group
     * subscriptions: trial, paid and pending get a cancel button, canceled gets a reactivate
     * button, and any other status leaves the button unchanged.
     */
    private void updateSubscriptionActionButton(SubscriptionInfo subscription) {
        if (userGroupInfo == null) {
            subscriptionActionButton.setVisibility(View.GONE);
            return;
        }

        if (userGroupInfo != null && !userGroupInfo.recurrent) {
            subscriptionActionButton.setVisibility(View.GONE);
            return;
        }

        switch (subscription.status) {
            case "trial":
                subscriptionActionButton.setVisibility(View.VISIBLE);
                subscriptionActionButton.setText(getString(R.string.cancel_signature));
                subscriptionActionButton.setBackgroundColor(getResources().getColor(R.color.status_expired_color));
                subscriptionActionButton.setTextColor(getResources().getColor(R.color.white));

                subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCancelConfirmation();
                    }
                });

                break;
            case "paid":
                subscriptionActionButton.setVisibility(View.VISIBLE);
                subscriptionActionButton.setText(getString(R.string.cancel_signature));
                subscriptionActionButton.setBackgroundColor(getResources().getColor(R.color.status_expired_color));
                subscriptionActionButton.setTextColor(getResources().getColor(R.color.white));

                subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCancelConfirmation();
                    }
                });

                break;
            case "canceled":
                subscriptionActionButton.setVisibility(View.VISIBLE);
                subscriptionActionButton.setText(getString(R.string.subscription_reactivate));

                // The reactivate button uses the instance's custom colors when present, otherwise
                // the app's default confirm styling.
                if (instance != null && ThemeUtils.hasCustomColors()) {
                    ThemeUtils.stylePrimaryButton(subscriptionActionButton, instance);
                } else {
                    subscriptionActionButton.setBackground(getResources().getDrawable(R.drawable.general_confirm_button_background));
                    subscriptionActionButton.setTextColor(getResources().getColor(R.color.general_confirm_button_text_color));
                }

                subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reactivateSubscription();
                    }
                });

                break;
            case "pending":
                subscriptionActionButton.setVisibility(View.VISIBLE);
                subscriptionActionButton.setText(getString(R.string.cancel_signature));
                subscriptionActionButton.setBackgroundColor(getResources().getColor(R.color.status_expired_color));
                subscriptionActionButton.setTextColor(getResources().getColor(R.color.white));

                subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCancelConfirmation();
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Downloads the first invoice of the shown subscription, or shows a notice if a download is
     * already running. A media item's own subscription is checked first, then currentSubscription;
     * the two currentSubscription branches exclude each other by mediaInfo.
     */
    private void downloadInvoice(String provider) {
        if (downloadInProgress) {
            DialogUtils.showSimpleDialog(SubscribeActivity.this, instance, "", getString(R.string.downloading_slip));
        } else {

            if (mediaInfo != null && mediaInfo.tvod_subscription != null) {
                String url = mediaInfo.tvod_subscription.invoices.get(0).url;

                if (provider.equals("pagseguro")) {
                    // For pagseguro the last "print.jhtml" is replaced with "print_pdf.jhtml"; 11
                    // is the length of "print.jhtml", so "a/print.jhtml?c=1" becomes
                    // "a/print_pdf.jhtml?c=1".
                    int position = url.lastIndexOf("print.jhtml");
                    url = (url.substring(0, position)).concat("print_pdf.jhtml").concat(url.substring(position+11));
                    download(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, url);
                } else {
                    download(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, url);
                }
                return;
            }

            if (currentSubscription != null && mediaInfo != null) {
                String url = currentSubscription.invoices.get(0).url;

                if (provider.equals("pagseguro")) {
                    int position = url.lastIndexOf("print.jhtml");
                    url = (url.substring(0, position)).concat("print_pdf.jhtml").concat(url.substring(position+11));
                    download(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, url);
                } else {
                    download(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, url);
                }
            }

            if (currentSubscription != null && mediaInfo == null) {
                String url = currentSubscription.invoices.get(0).url;

                if (provider.equals("pagseguro")) {
                    int position = url.lastIndexOf("print.jhtml");
                    url = (url.substring(0, position)).concat("print_pdf.jhtml").concat(url.substring(position+11));
                    download(getString(R.string.downloading_slip), "invoice_", currentSubscription.id, url);
                } else {
                    download(getString(R.string.downloading_slip), "invoice_", currentSubscription.id, url);
                }
            }
        }
    }

    /**
     * Returns the duration value the server expects: a group plan's name, a media price's
     * tvod_type, or "" when nothing is selected.
     */
    private String getSelectedPlanName() {
        Object selectedObj = planSelector.getSelectedItem();
        if (selectedObj != null) {
            if (selectedObj instanceof UserGroupInfo.PlanItem) {
                return ((UserGroupInfo.PlanItem) selectedObj).getName();
            } else if (selectedObj instanceof TVODPrice) {
                return ((TVODPrice) selectedObj).tvod_type;
            }
        }
        return "";
    }

    /**
     * Opens the pending pix payment page built from the user and the subscription.
     */
    private void openPixPage(SubscriptionInfo item, View v) {
        String url = HttpRequester.getDefaultWebViewSubscribePixUrl(user, item);
        openUrl(url, 6000);
    }

    /**
     * Receives every card token, from a gateway or "default" for the saved card. During a card
     * change it replaces the saved card; otherwise it builds the subscription payload. pagseguro
     * rebuilds the payload from the form's pagseguro data with sender hash and brand, and the
     * other providers send the basic card payload.
     */
    private void processCardToken(final String cardToken) {
        final String currentProvider = provider;

        // A pending card change uses the token to replace the saved card
        if (tokenRequestPending) {
            tokenRequestPending = false;
            changeCreditCard(cardToken);
        } else {
            SubscriptionUserData data = new SubscriptionUserData();

            data.payment_method = "card";
            data.card_token = cardToken;
            data.installments = planSelector.getInstallments();
            data.reload = "false";
            data.duration = getSelectedPlanName();

            if (coupon != null) {
                data.coupon = coupon.code;
            }

            if (!currentProvider.equals("pagseguro")) {
                submitSubscription(data);
            }

            if (currentProvider.equals("pagseguro")) {
                data = (SubscriptionUserData) creditCardForm.createPaymentData("pagseguro");
                data.sender_hash = senderHash;
                data.card_brand = cardBrand;
                data.card_token = cardToken;
                data.payment_method = "card";
                data.installments = planSelector.getInstallments();
                data.reload = "false";
                data.duration = getSelectedPlanName();

                if (coupon != null) {
                    data.coupon = coupon.code;
                }

                // The three collected values are cleared before submitting, so the all-present
                // check in onPagseguroFieldsChanged stays false until the script sends fresh ones.
                senderHash = "";
                cardBrand = "";
                this.cardToken = "";

                submitSubscription(data);
            }
        }
    }

    /**
     * Entry point of the subscribe button. The selected method is mapped to 0 for boleto, 2 for
     * card or 1 for coupon, then the matching path runs; an unknown method leads to no submission.
     */
    private void submitPayment() {
        setLoading(true);
        int payment = -1;

        switch (paymentMethodWidget.getCurrentSelectedMethod()) {
            case "boleto":
                payment = 0;
                break;
            case "card":
                payment = 2;
                break;
            case "coupon":
                payment = 1;
                break;
        }

        switch (payment) {
            case 0:
                submitBoletoPayment();
                break;
            case 1:
                submitCouponPayment();
                break;
            case 2:
                submitCardPayment();
                break;
        }

        // These coupon errors are set after the payment path has started, whatever it returned: a
        // group that requires a coupon always gets the required message, and a coupon payment on a
        // group where it is optional gets the invalid message.
        if (userGroupInfo != null) {
            if (userGroupInfo.coupon && userGroupInfo.coupon_required) {
                couponWidget.setCouponRequiredError(getResources().getString(R.string.coupon_field_required));
            }

            if (paymentMethodWidget.getCurrentSelectedMethod().equals("coupon")) {
                if (userGroupInfo.coupon && userGroupInfo.coupon_required == false) {
                    couponWidget.setCouponRequiredError(getResources().getString(R.string.coupon_field_invalid));
                }
            }
        }
    }

    /**
     * Validates the bank-slip form for the current provider. pagseguro stores a partial payload,
     * tells the script this is not a card payment and starts a session, leaving the submit to the
     * sender-hash callback; other providers submit at once.
     */
    private void submitBoletoPayment() {
        String provider = this.provider;

        if (bankSlipForm.validate(provider)) {
            if (provider.equals("pagseguro")) {
                SubscriptionUserData data = new SubscriptionUserData();

                pendingBoletoData = data;

                data.payment_method = "boleto";
                data.payer = bankSlipForm.createPayer(provider);
                pagseguroFields.setCard(false);
                submitPagseguroPayment();
            } else {
                SubscriptionUserData data = new SubscriptionUserData();

                data.payment_method = "boleto";
                data.payer = bankSlipForm.createPayer(provider);
                data.reload = "false";
                data.duration = getSelectedPlanName();

                if (coupon != null) {
                    data.coupon = coupon.code;
                }

                submitSubscription(data);
            }
        } else {
            setLoading(false);
        }
    }

    /**
     * Handles the card widget's own pay button, used to change the saved card. It sets
     * tokenRequestPending so the token ends in changeCreditCard, and only stripe, iugu and vindi
     * are supported; any other provider clears the flag again.
     */
    private void submitPaymentFromWidget() {
        int submitOption = -1;

        setLoading(true);

        if (creditCardForm.validate()) {
            tokenRequestPending = true;

            switch (provider) {
                case "stripe":
                    submitOption = 0;
                    break;
                case "iugu":
                    submitOption = 1;
                    break;
                case "vindi":
                    submitOption = 2;
                    break;
            }

            switch (submitOption) {
                case 0:
                    submitStripeCard();
                    break;
                case 1:
                    submitIuguCard();
                    break;
                case 2:
                    submitVindiCard();
                    break;
                default:
                    DialogUtils.showErrorDialog(SubscribeActivity.this, instance, getString(R.string.unsuported_subscription_type));
                    tokenRequestPending = false;
                    break;
            }
        } else {
            setLoading(false);
        }
    }

    /**
     * Card payment for a new subscription: when the new-card form is shown it is validated and
     * sent to the provider's token path, with pagseguro going through the WebView; otherwise the
     * saved card is used through the "default" token.
     */
    private void submitCardPayment() {
        int submitOption = -1;

        if (creditCardForm.isNewCardShown()) {
            if (creditCardForm.validate()) {
                switch (provider) {
                    case "stripe":
                        submitOption = 0;
                        break;
                    case "iugu":
                        submitOption = 1;
                        break;
                    case "vindi":
                        submitOption = 2;
                        break;
                    case "pagseguro":
                        submitOption = 3;
                        break;
                }

                switch (submitOption) {
                    case 0:
                        submitStripeCard();
                        break;
                    case 1:
                        submitIuguCard();
                        break;
                    case 2:
                        submitVindiCard();
                        break;
                    case 3:
                        pagseguroFields.setCard(true);
                        submitPagseguroPayment();
                        break;
                    default:
                        DialogUtils.showErrorDialog(SubscribeActivity.this, instance, getString(R.string.unsuported_subscription_type));
                        break;
                }
            } else {
                setLoading(false);
            }
        } else {
            processCardToken("default");
        }
    }

    /**
     * Coupon payments send no card or payer data, only the method, installments, plan name and
     * coupon code.
     */
    private void submitCouponPayment() {
        SubscriptionUserData data = new SubscriptionUserData();
        data.payment_method = "coupon";
        data.installments = planSelector.getInstallments();
        data.reload = "false";
        data.duration = getSelectedPlanName();

        if (coupon != null) {
            data.coupon = coupon.code;
        }

        submitSubscription(data);
    }

    /**
     * Gets an iugu card token using publicApiKey as account id, with the test flag set when
     * HttpRequester.SERVER equals "modolo". A token reply goes to processCardToken; errors are
     * parsed from the error body.
     */
    private void submitIuguCard() {
        setLoading(true);

        IuguCardData data = (IuguCardData) creditCardForm.createPaymentData("iugu");
        IuguTokenRequestData requestData = new IuguTokenRequestData();
        requestData.account_id = publicApiKey;
        requestData.data = data;
        requestData.test = HttpRequester.SERVER.equals("modolo");

        pendingCall = HttpRequester.requestIuguCardToken(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // A cancelled call shows no error.
                if (call.isCanceled()) return;
                DialogUtils.showErrorDialog(SubscribeActivity.this, instance, t.getMessage());
                setLoading(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (response.body() instanceof IuguTokenResponse) {
                        IuguTokenResponse tokenResponse = (IuguTokenResponse) response.body();
                        processCardToken(tokenResponse.token);
                    }
                } else {
                    try {
                        final String errorBody = response.errorBody().string();

                        // Other statuses than 422 are read as the general error shape. If that
                        // parse throws, handling falls through to the 422 shape below.
                        if(response.raw().code() != 422) {
                            try {
                                IuguTokenError.DefaultError error = new Gson().fromJson(errorBody, IuguTokenError.DefaultError.class);
                                DialogUtils.showErrorDialog(SubscribeActivity.this, instance, error.errors);
                                setLoading(false);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        IuguTokenError.Error422 error = new Gson().fromJson(errorBody, IuguTokenError.Error422.class);
                        // For 422 only the first card-number message is shown, prefixed with the
                        // localized "number" label, and the number field is marked; any other 422
                        // gets the generic failure text.
                        if (error.errors != null && error.errors.number != null && error.errors.number.size() > 0) {
                            String errorMessages = error.errors.number.get(0);
                            DialogUtils.showErrorDialog(SubscribeActivity.this, instance, getString(R.string.number) + " " + errorMessages);
                            creditCardForm.showCardNumberError();
                            setLoading(false);
                        } else {
                            DialogUtils.showErrorDialog(SubscribeActivity.this, instance, getString(R.string.general_fail_message));
                            setLoading(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.showErrorDialog(SubscribeActivity.this, instance, e.getMessage());
                        setLoading(false);
                    }
                }
            }
        }, requestData);
    }

    /**
     * Asks the server for a pagseguro session for the media item, which also needs tvodType, or
     * for the group. On success the session id and, for card payments, the card fields go into
     * pagseguroFields before the WebView loads, so the injected script can read them. These
     * callbacks are not stored in pendingCall.
     */
    private void submitPagseguroPayment() {
        setLoading(true);

        if (mediaInfo != null) {
            if(tvodType == null) {
                DialogUtils.showErrorDialog(SubscribeActivity.this, instance, getString(R.string.error_try_again_later));
                setLoading(false);
            } else {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        DialogUtils.showErrorDialog(SubscribeActivity.this, instance, getString(R.string.error_try_again_later));
                        setLoading(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful() && response.body() instanceof PagSeguroSessionIdResponse) {
                            pagseguroFields.setFieldsEmptyErrorsFalse();
                            String sessionId = ((PagSeguroSessionIdResponse) response.body()).pagseguro_session_id;
                            pagseguroFields.setSession_id(sessionId);
                            if(paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                creditCardForm.fillPagseguroFields(pagseguroFields);
                            loadPagseguroWebView(pagseguroFields);
                        } else {
                            DialogUtils.showErrorDialog(SubscribeActivity.this, instance, getString(R.string.error_try_again_later));
                            setLoading(false);
                        }
                    }
                };
                HttpRequester.NewPagSeguroSessionIdTVOD(callback, mediaInfo.collection, mediaInfo.id, tvodType);
            }
        } else if (userGroupInfo != null) {
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    DialogUtils.showErrorDialog(SubscribeActivity.this, instance, getString(R.string.error_try_again_later));
                    setLoading(false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful() && response.body() instanceof PagSeguroSessionIdResponse) {
                        pagseguroFields.setFieldsEmptyErrorsFalse();
                        String sessionId = ((PagSeguroSessionIdResponse) response.body()).pagseguro_session_id;
                        pagseguroFields.setSession_id(sessionId);
                        if(paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                            creditCardForm.fillPagseguroFields(pagseguroFields);
                        loadPagseguroWebView(pagseguroFields);
                    } else {
                        DialogUtils.showErrorDialog(SubscribeActivity.this, instance, getString(R.string.error_try_again_later));
                        setLoading(false);
                    }
                }
            };
            HttpRequester.NewPagSeguroSessionId(callback, userGroupInfo.id);
        }
    }

    /**
     * Gets a stripe card token with publicApiKey attached and passes it to processCardToken;
     * failures other than cancellation show the throwable's message.
     */
    private void submitStripeCard() {
        setLoading(true);
        StripeCardData data = (StripeCardData) creditCardForm.createPaymentData("stripe");
        data.publicKey = publicApiKey;
        HttpRequester.requestStripeCardToken(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    if (call.isCanceled()) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogUtils.showErrorDialog(SubscribeActivity.this, instance, t.getMessage());
                setLoading(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof StripeTokenResponse) {
                    StripeTokenResponse tokenResponse = (StripeTokenResponse) response.body();
                    processCardToken(tokenResponse.token);
                }
            }
        }, data);
    }

    /**
     * Gets a vindi payment-profile token using the key captured at call time and passes its
     * gateway_token to processCardToken.
     */
    private void submitVindiCard() {
        setLoading(true);
        final String key = publicApiKey;
        VindiTokenRequestData data = (VindiTokenRequestData) creditCardForm.createPaymentData("vindi");
        pendingCall = HttpRequester.requestVindiCardToken(key, new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if (call.isCanceled()) return;
                DialogUtils.showErrorDialog(SubscribeActivity.this, instance, t.getMessage());
                setLoading(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof VindiTokenResponse) {
                    VindiTokenResponse tokenResponse = (VindiTokenResponse) response.body();
                    processCardToken(tokenResponse.payment_profile.gateway_token);
                } else {
                    try {
                        final String errorBody = response.errorBody().string();
                        VindiTokenError vindiError = new Gson().fromJson(errorBody, VindiTokenError.class);

                        // Builds one line per error, with a field label before the gateway's
                        // message for invalid parameters. For example, card_cvv "x" then
                        // card_number "y" gives "Código de segurança x\nNúmero do cartão y"; an
                        // unauthorized authorization error adds no label.
                        if (vindiError.errors != null && !vindiError.errors.isEmpty()) {
                            String errorMessages = "";
                            int size = vindiError.errors.size();

                            for (int i = 0; i < size; i++) {
                                VindiTokenError.DefaultError error = vindiError.errors.get(i);

                                if(error.id.equals("unauthorized") && error.parameter.equals("authorization")) {
                                    errorMessages += "";
                                }

                                if(error.id.equals("invalid_parameter")) {
                                    if(error.parameter.equals("card_number")) {
                                        errorMessages += "Número do cartão ";
                                    }

                                    if(error.parameter.equals("card_cvv")) {
                                        errorMessages += "Código de segurança ";
                                    }

                                    if(error.parameter.equals("card_expiration")) {
                                        errorMessages += "Data de vencimento do cartão ";
                                    }

                                    if(error.parameter.equals("holder_name")) {
                                        errorMessages += "Nome do titular do cartão ";
                                    }
                                }

                                errorMessages += error.message;

                                if (i + 1 < size)
                                    errorMessages += "\n";
                            }

                            DialogUtils.showErrorDialog(SubscribeActivity.this, instance, errorMessages);
                            setLoading(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.showErrorDialog(SubscribeActivity.this, instance, e.getMessage());
                    }
                }
            }
        }, data);
    }

    /**
     * The result code is set before the request so the caller sees it even if the user leaves
     * before the reply.
     */
    private void reactivateSubscription() {
        setLoading(true);
        setResult(1100);

        pendingCall = HttpRequester.reactivateSubscription(this, user.userInfo.id, currentSubscription.id);
    }

    /**
     * Shows the remaining trial days, singular for one day, but only while the subscription's
     * status is "trial".
     */
    private void showTrialText(SubscriptionInfo subscriptionInfo) {
        if(subscriptionInfo != null) {
            if (subscriptionInfo.status.equals("trial")) {
                if (subscriptionInfo.trial_days == 1){
                    trialText.setText( ""+ subscriptionInfo.trial_days + " "+ getResources().getString(R.string.number_free_day));
                } else {
                    trialText.setText( ""+ subscriptionInfo.trial_days + " "+ getResources().getString(R.string.number_free_days));
                }

                ThemeUtils.applyTextColor(trialText, instance);
                trialText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Joins messages with newlines and no trailing one: ["a","b"] gives "a\nb"; null or an empty
     * list gives "".
     */
    private String joinErrorMessages(LinkedList<String> errors) {
        String errorMessages = "";

        if (errors != null) {
            for (int i = 0; i < errors.size(); i++) {
                errorMessages += errors.get(i);
                if (i < errors.size() - 1) {
                    errorMessages += "\n";
                }
            }
        }

        return errorMessages;
    }

    /**
     * Swaps the form and the progress layout in one call, then has the base class refresh the
     * layout; progressLayout is checked for null.
     */
    private void setLoading(boolean loading) {
        subscribeLayout.setVisibility(loading ? View.GONE : View.VISIBLE);

        if (progressLayout != null)
            progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);

        refreshLayout();
    }

    /**
     * Builds the editable payment form. A group takes its payment methods and coupon flag from the
     * group. Media prefers rental methods to purchase methods and shows the coupon widget from the
     * rental price's flag, or from the purchase price's flag when there is no rental price. It
     * then rebuilds the options and wires the terms link.
     */
    private void setupPaymentOptions() {
        if (userGroupInfo != null) {
            paymentMethodWidget.setPaymentMethods(userGroupInfo.payment_methods);
            planSelector.setPaymentMethod(paymentMethodWidget.getCurrentSelectedMethod());

            if (userGroupInfo.coupon) {
                couponWidget.setVisibility(View.VISIBLE);
            } else {
                couponWidget.setVisibility(View.GONE);
            }

            couponWidget.setUserGroup(userGroupInfo);
            subscribeButton.setText(getString(R.string.subscribe_plan));
        } else if (mediaInfo != null) {

            if (mediaInfo.tvod_rental_payment_methods != null) {
                paymentMethodWidget.setPaymentMethods(mediaInfo.tvod_rental_payment_methods);
            } else if (mediaInfo.tvod_purchase_payment_methods != null) {
                paymentMethodWidget.setPaymentMethods(mediaInfo.tvod_purchase_payment_methods);
            }

            if (mediaInfo.tvOdRentalPrice != null) {
                // When a rental price exists but has no coupon, the widget's visibility is left
                // unchanged and the purchase price's flag is not read.
                if (mediaInfo.tvOdRentalPrice.coupon) {
                    couponWidget.setVisibility(View.VISIBLE);
                }
            } else if (mediaInfo.tvOdPurchasePrice != null) {
                if (mediaInfo.tvOdPurchasePrice.coupon) {
                    couponWidget.setVisibility(View.VISIBLE);
                }
            } else {
                couponWidget.setVisibility(View.GONE);
            }

            couponWidget.setMediaInfo(mediaInfo);
            subscribeButton.setText(getString(R.string.pay));
        } else {
            couponWidget.setVisibility(View.GONE);
        }

        refreshPlanOptions();

        agreementLayout.setVisibility(View.VISIBLE);
        subscribeButton.setVisibility(View.VISIBLE);
        invoicesWidget.setVisibility(View.GONE);
        subscriptionActionButton.setVisibility(View.GONE);

        AppCompatTextView termsText = findViewById(R.id.terms_textview);

        // Accepting or declining the terms dialog sets the agreement checkbox, which
        // submitSubscription requires.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable acceptCallback = new Runnable() {
                    @Override
                    public void run() {
                        agreementCheckBox.setChecked(true);
                    }
                };
                Runnable declineCallback = new Runnable() {
                    @Override
                    public void run() {
                        agreementCheckBox.setChecked(false);
                    }
                };
                DialogUtils.showTermsOfService(SubscribeActivity.this, instance, acceptCallback, declineCallback);
            }
        });

        // Lays out the forms for the method the widget now has selected; this also rebuilds the
        // plan options again, with the method in place.
        onPaymentMethodChanged(paymentMethodWidget.getCurrentSelectedMethod(), provider);

        setLoading(false);
    }

    /**
     * Turns the screen into a read-only view of an existing subscription. The widget matching its
     * payment method is shown with its state, a single plan view describes it, invoices appear
     * when present, and the agreement and subscribe button are hidden.
     */
    private void showSubscription(SubscriptionInfo subscription) {
        paymentMethodWidget.setSubscriptionInfo(subscription);
        durationsContainer.removeAllViews();

        PlanOptionView plan = new PlanOptionView(this, instance);
        String currency = "";
        // A group subscription uses the group gateway's currency. A video subscription passes its
        // duration as the media type, so getPaymentSetting matches it against "rental" or
        // "purchase".
        if (subscription.subscriptable_type.equals("UserGroup")) {
            currency = getPaymentSetting(currencyKey, null);
        } else if (subscription.subscriptable_type.equals("Video")) {
            currency = getPaymentSetting(currencyKey, subscription.duration);
        }

        switch (subscription.payment_method) {
            case "boleto":
                creditCardForm.setVisibility(View.GONE);
                bankSlipForm.setVisibility(View.VISIBLE);

                if (userGroupInfo != null && subscription.subscriptable_type.equals("UserGroup")) {
                    mediaInfo = userGroupInfo;
                }

                bankSlipForm.showSubscriptionState(subscription);
                couponWidget.setVisibility(View.GONE);
                plan.bindSubscription(currency, subscription, true);
                showTrialText(subscription);
                updateSubscriptionActionButton(subscription);
                setResult(1100);
                break;
            case "card":
                // Only recurrent card subscriptions show the saved card number.
                if (subscription.recurrent) {
                    creditCardForm.setCardNumberHidden(false);
                } else {
                    creditCardForm.setCardNumberHidden(true);
                }

                creditCardForm.setCardLastDigits(subscription.card_last_digits);

                creditCardForm.setVisibility(View.VISIBLE);
                bankSlipForm.setVisibility(View.GONE);
                couponWidget.setVisibility(View.GONE);
                plan.bindSubscription(currency, subscription, true);
                showTrialText(subscription);
                updateSubscriptionActionButton(subscription);
                break;
            case "coupon":
                creditCardForm.setVisibility(View.GONE);
                bankSlipForm.setVisibility(View.GONE);
                couponWidget.showCouponInfo();
                couponWidget.setVisibility(View.VISIBLE);
                plan.bindSubscription(currency, subscription, false);
                break;
            case "ios":
                creditCardForm.setVisibility(View.GONE);
                couponWidget.setVisibility(View.GONE);
                durationLabel.setVisibility(View.GONE);
                bankSlipForm.setVisibility(View.GONE);
                pixPaymentLabel.setVisibility(View.VISIBLE);
                pixPaymentLabel.setText(R.string.subscribed_ios);
                break;
            case "pix":
                creditCardForm.setVisibility(View.GONE);
                couponWidget.setVisibility(View.GONE);
                durationLabel.setVisibility(View.GONE);
                bankSlipForm.setVisibility(View.GONE);

                // A pending pix payment gets a button that reopens the pix page; the button is
                // null-checked because the layout may not contain it.
                if (subscription.status != null && subscription.status.equals("pending") && finishPixButton != null) {
                    finishPixButton.setVisibility(View.VISIBLE);
                    finishPixButton.setOnClickListener((View v) -> {
                        this.openPixPage(subscription, v);
                    });
                } else if (finishPixButton != null) {
                    finishPixButton.setVisibility(View.GONE);
                }

                if (pixPaymentLabel != null) {
                    pixPaymentLabel.setVisibility(View.VISIBLE);
                }

                break;
        }

        // pix and ios subscriptions get no plan view.
        if (subscription.payment_method.equals("pix") == false
                && subscription.payment_method.equals("ios") == false) {
            plan.applyTheme(instance);
            durationsContainer.addView(plan);
        }

        if (subscription.invoices != null && subscription.invoices.size() > 0) {
            invoicesWidget.showInvoices(instance, subscription, currency);
            invoicesWidget.setVisibility(View.VISIBLE);
        } else {
            invoicesWidget.setVisibility(View.GONE);
        }

        agreementLayout.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.GONE);

        setLoading(false);
    }

    /**
     * Called by the coupon widget with a validated coupon. The identity comparison rebuilds the
     * options only for a new coupon object, and the group returned with it replaces the current
     * one.
     */
    @Override
    public void onSubscribeSuccess(Coupon coupon, UserGroupInfo userGroupInfo) {
        if (this.coupon != coupon) {
            this.coupon = coupon;
            this.userGroupInfo = userGroupInfo;
            refreshPlanOptions();
        }
    }

    @Override
    public void onFragmentChanged(Fragment fragment) {

    }

    /**
     * Lays out the form for a newly selected payment method. When subscriptionType is null it
     * falls back to provider, then to the instance's subscription type. Methods other than boleto,
     * coupon and card leave the forms unchanged but still update the widgets and rebuild the
     * options.
     */
    @Override
    public void onPaymentMethodChanged(String newMethod, String subscriptionType) {
        if (subscriptionType == null) {
            subscriptionType = provider;
            if (subscriptionType == null) {
                subscriptionType = EitvApplication.getApplication().getCurrentInstance().instanceInfo.subscription_type;
            }
        }

        switch (newMethod) {
            case "boleto":
                creditCardForm.setVisibility(View.GONE);
                bankSlipForm.setVisibility(View.VISIBLE);
                bankSlipForm.showFieldsFor(subscriptionType);
                durationLabel.setVisibility(View.VISIBLE);
                durationsContainer.setVisibility(View.VISIBLE);
                break;
            case "coupon":
                creditCardForm.setVisibility(View.GONE);
                bankSlipForm.setVisibility(View.GONE);
                durationLabel.setVisibility(View.GONE);
                durationsContainer.setVisibility(View.GONE);
                break;
            case "card":
                // pagseguro card payments collect buyer and card-owner data, so those layouts are
                // shown and the saved-card row is hidden; other gateways show only the saved-card
                // row.
                if (subscriptionType.equals("pagseguro")) {
                    buyerFormLayout.setVisibility(View.VISIBLE);
                    ownerCardFormLayout.setVisibility(View.VISIBLE);
                    creditCardForm.findViewById(R.id.default_card_data_layout).setVisibility(View.GONE);
                } else {
                    buyerFormLayout.setVisibility(View.GONE);
                    ownerCardFormLayout.setVisibility(View.GONE);
                    creditCardForm.findViewById(R.id.default_card_data_layout).setVisibility(View.VISIBLE);
                }

                creditCardForm.setVisibility(View.VISIBLE);

                // A hidden card number hides the saved-card row, whichever gateway branch ran
                // above.
                if (creditCardForm.isCardNumberHidden())
                    creditCardForm.findViewById(R.id.default_card_data_layout).setVisibility(View.GONE);

                bankSlipForm.setVisibility(View.GONE);
                durationLabel.setVisibility(View.VISIBLE);
                durationsContainer.setVisibility(View.VISIBLE);
                break;
        }

        couponWidget.setPaymentMethod(newMethod);
        planSelector.setPaymentMethod(newMethod);
        refreshPlanOptions();
    }

    /**
     * Stores the option the user picked. A media price with a gateway switches provider, tvodType,
     * key and payer country to that gateway, and reloads the payment methods when the widget does
     * not support the new provider; the coupon widget always gets the price's tvod_type.
     */
    @Override
    public void onPlanOrPriceSelected(Object selectedPlan) {
        if (selectedPlan instanceof UserGroupInfo.PlanItem)
            this.selectedPlan = (UserGroupInfo.PlanItem) selectedPlan;

        if (selectedPlan instanceof TVODPrice) {
            tvodPrice = (TVODPrice) selectedPlan;
            PaymentGateway gateway = tvodPrice.payment_gateway;
            if (gateway != null) {
                this.provider = gateway.provider;
                this.tvodType = tvodPrice.tvod_type;
                this.publicApiKey = gateway.public_api_key;
                this.setDefaultPayerCountry();

                if (paymentMethodWidget != null && !paymentMethodWidget.supportsMethod(this.provider) && mediaInfo != null) {
                    paymentMethodWidget.setSubscriptionType(this.provider);

                    if (mediaInfo.tvod_rental_payment_methods != null) {
                        paymentMethodWidget.setPaymentMethods(mediaInfo.tvod_rental_payment_methods);
                    } else if (mediaInfo.tvod_purchase_payment_methods != null) {
                        paymentMethodWidget.setPaymentMethods(mediaInfo.tvod_purchase_payment_methods);
                    }
                }
            }
            couponWidget.setTvodType(tvodPrice.tvod_type);
        }
    }

    @Override
    public void onCouponError() {
        coupon = null;
    }

    /**
     * Sets the result code and closes; the codes used here are 1100 and 2100.
     */
    public void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    /**
     * Reads the currency, provider or public key of the active gateway. A group's gateway ignores
     * mediaType; media reads the purchase or rental price's gateway according to mediaType, so
     * mediaType must be non-null when only mediaInfo is set.
     */
    public String getPaymentSetting(String key, String mediaType) {
        String formatedCurrency = "";

        if (key.equals(currencyKey)) {
            if (userGroupInfo != null) {
                if (userGroupInfo.payment_gateway != null) {
                    formatedCurrency = userGroupInfo.payment_gateway.currency;
                }
            } else if (mediaInfo != null) {
                String currency = "";

                if (mediaType.equals(purchaseType)) {
                    if (mediaInfo.tvOdPurchasePrice != null) {
                        if (mediaInfo.tvOdPurchasePrice.payment_gateway != null) {
                            currency = mediaInfo.tvOdPurchasePrice.payment_gateway.currency;
                        }
                    }
                }

                if (mediaType.equals(rentalType)) {
                    if (mediaInfo.tvOdRentalPrice != null) {
                        if (mediaInfo.tvOdRentalPrice.payment_gateway != null) {
                            currency = mediaInfo.tvOdRentalPrice.payment_gateway.currency;
                        }
                    }
                }
                formatedCurrency = currency;
            }

            // Currency is always passed through the formatter, even as "" when no gateway is
            // found.
            return CurrencyFormatter.formatCurrency(formatedCurrency);
        }

        if (key.equals(providerKey)) {
            if (userGroupInfo != null) {
                if (userGroupInfo.payment_gateway != null)
                    formatedCurrency = userGroupInfo.payment_gateway.provider;
                return formatedCurrency;
            }

            if (mediaInfo != null) {
                if (mediaType.equals(purchaseType)) {
                    if (mediaInfo.tvOdPurchasePrice != null) {
                        if (mediaInfo.tvOdPurchasePrice.payment_gateway != null) {
                            formatedCurrency = mediaInfo.tvOdPurchasePrice.payment_gateway.provider;
                        }
                        return formatedCurrency;
                    }
                }

                if (mediaType.equals(rentalType)) {
                    if (mediaInfo.tvOdRentalPrice != null) {
                        if (mediaInfo.tvOdRentalPrice.payment_gateway != null) {
                            formatedCurrency = mediaInfo.tvOdRentalPrice.payment_gateway.provider;
                        }
                        return formatedCurrency;
                    }
                }
            }
        }

        if (key.equals(publicApiKeyKey)) {
            if (userGroupInfo != null) {
                if (userGroupInfo.payment_gateway != null) {
                    formatedCurrency = userGroupInfo.payment_gateway.public_api_key;
                }
                return formatedCurrency;
            }

            if (mediaInfo != null) {
                if (mediaType.equals(purchaseType)) {
                    if (mediaInfo.tvOdPurchasePrice != null) {
                        if (mediaInfo.tvOdPurchasePrice.payment_gateway != null) {
                            formatedCurrency = mediaInfo.tvOdPurchasePrice.payment_gateway.public_api_key;
                        }
                        return formatedCurrency;
                    }
                }

                if (mediaType.equals(rentalType)) {
                    if (mediaInfo.tvOdRentalPrice != null) {
                        if (mediaInfo.tvOdRentalPrice.payment_gateway != null) {
                            formatedCurrency = mediaInfo.tvOdRentalPrice.payment_gateway.public_api_key;
                        }
                    }
                }
            }
        }

        // Unknown keys, missing prices and missing gateways all end here with "".
        return formatedCurrency;
    }

    /**
     * Same as onSubscribeSuccess but for media: a new coupon object replaces the coupon and the
     * media info and rebuilds the price options.
     */
    @Override
    public void onTvodSuccess(Coupon coupon, MediaInfo mediaInfo) {
        if (this.coupon != coupon) {
            this.coupon = coupon;
            this.mediaInfo = mediaInfo;
            refreshPlanOptions();
        }
    }

    @Override
    public void onDownloadRequested() {
        downloadInvoice(provider);
    }

    @Override
    public void onEmptyCallback() {
    }

    /**
     * The only result handled is request 5000 ending with 5100 or 5200. A String "userObj" extra
     * becomes the cancel request's last argument; any other value sends an empty string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5000 && (resultCode == 5100 || resultCode == 5200)) {
            Serializable quizResult = data.getSerializableExtra("userObj");

            if (quizResult instanceof String) {
                pendingCall = HttpRequester.cancelSubscription(this, user.userInfo.id, currentSubscription.id, (String) quizResult);
            } else {
                pendingCall = HttpRequester.cancelSubscription(this, user.userInfo.id, currentSubscription.id, "");
            }
        }
    }

    @Override
    public void showErrorMessage(String message) {
        DialogUtils.showErrorDialog(SubscribeActivity.this, instance, message);
    }

    @Override
    public void onCardFormToggled(boolean showTokenForm) {
    }

    /**
     * Drops every outstanding request so no reply redraws a closing screen, and always reports
     * 1100 to the caller.
     */
    @Override
    public void onBackPressed() {
        HttpRequester.cancelAllRequests();
        finishWithResult(1100);
        super.onBackPressed();
    }

    @Override
    public void onCookiesCleanup() {
        handleUrlAction(user, false, "signout");
    }

    /**
     * Reads the user, the group or media data, the selected plan and the optional flags from the
     * intent, binds views, wires listeners, then picks the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);

        user = (User) getIntent().getSerializableExtra("user");
        instance = EitvApplication.getApplication().getCurrentInstance();
        userGroupInfo = (UserGroupInfo) getIntent().getSerializableExtra("userGroupInfo");
        selectedPlan = (UserGroupInfo.PlanItem) getIntent().getSerializableExtra("selectedPlan");

        mediaInfo = (MediaInfo) getIntent().getSerializableExtra("mediaInfo");

        if (getIntent().hasExtra("showChangeCardButton"))
            showChangeCardButton = (boolean) getIntent().getSerializableExtra("showChangeCardButton");

        if (getIntent().hasExtra("isUserConfig"))
            isUserConfig = (boolean) getIntent().getSerializableExtra("isUserConfig");

        // finish() only schedules the close, so the rest of onCreate still runs.
        if (EitvApplication.getApplication().isReady()) {
            finish();
        }

        pixPaymentLabel = findViewById(R.id.payment_method_pix);
        finishPixButton = findViewById(R.id.finish_payment_btn_pix);
        mainLayout = findViewById(R.id.subscribe_main_layout);
        baseErrorText = findViewById(R.id.base_error);
        planNameText = findViewById(R.id.subscribe_plan_name);
        planDescriptionWebView = findViewById(R.id.subscribe_plan_html_desc);
        subscribeLayout = findViewById(R.id.subscribe_layout);
        paymentMethodWidget = findViewById(R.id.paymentMethod);
        creditCardForm = findViewById(R.id.credit_card_form);
        bankSlipForm = findViewById(R.id.bank_slip_form);
        couponWidget = findViewById(R.id.coupom_widget);
        durationLabel = findViewById(R.id.duration_label);
        durationsContainer = findViewById(R.id.durations_container);
        agreementLayout = findViewById(R.id.agreement_layout);
        agreementCheckBox = findViewById(R.id.agreement_checkbox);
        subscribeButton = findViewById(R.id.subscribe_bt);
        subscriptionActionButton = findViewById(R.id.subscription_action_bt);
        invoicesWidget = findViewById(R.id.invoice_widget);
        progressLayout = findViewById(R.id.progress_layout);
        progressBar = findViewById(R.id.progress_bar);

        // These views live inside the card and bank-slip widgets, so they are looked up from those
        // widgets.
        buyerFormLayout = creditCardForm.findViewById(R.id.buyer_form_layout);
        ownerCardFormLayout = creditCardForm.findViewById(R.id.owner_card_form_layout);

        payerCpfCnpjField = bankSlipForm.findViewById(R.id.payer_cpf_cnpj);
        payerCpfField = bankSlipForm.findViewById(R.id.payer_cpf);
        payerTelephoneField = bankSlipForm.findViewById(R.id.payer_telephone);

        trialText = findViewById(R.id.trial_text);

        // The pagseguro values start empty so the non-empty checks in onPagseguroFieldsChanged can
        // tell when each has arrived.
        cardToken = "";
        cardBrand = "";
        senderHash = "";

        pagseguroFields = new PagseguroFields(this);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBarImage = actionBar.getCustomView().findViewById(R.id.action_bar_image);
            actionBarImage.setOnClickListener(this::returnToMain);
        }

        // The toolbar back button closes without a result of its own, unlike the system back
        // press, which sets 1100.
        backButton = findViewById(R.id.back_bt);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyInstanceTheme(instance);

        String userGroupId = getIntent().getStringExtra("userGroupId");
        String tvodId = getIntent().getStringExtra("tvodId");

        if (getIntent().getBooleanExtra("mustReloadOnBack",false)) setResult(1100);

        // Each tap clears the previous failure's base error before submitting again.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paymentError) {
                    paymentError = false;
                    baseErrorText.setVisibility(View.GONE);
                }

                submitPayment();
            }
        });

        if (showChangeCardButton) creditCardForm.setShowChangeCardButton(showChangeCardButton);

        creditCardForm.setWidgetListener(this);

        paymentMethodWidget.setInstance(instance);
        paymentMethodWidget.setPaymentMethodWidgetListener(this);
        couponWidget.setWidgetListener(this);
        invoicesWidget.setWidgetListener(this);
        invoicesWidget.setBankSlipWidgetListener(this);
        bankSlipForm.setWidgetListener(this);
        // The selector must exist before any path below calls refreshPlanOptions.
        planSelector = new PlanSelector();
        planSelector.setListener(this);

        setLoading(true);

        // Only a group id was given: the group is fetched, and its UserGroup reply runs
        // initSubscriptionView. A media id is looked up for this user instead.
        if (userGroupInfo == null && userGroupId != null && !userGroupId.isEmpty()) {
            pendingCall = HttpRequester.requestUserGroup(this, userGroupId, 1);
            return;
        }

        if (tvodId != null && !tvodId.isEmpty()) {
            pendingCall = HttpRequester.requestTvOdUser(this, user.userInfo.id, tvodId);
            return;
        }

        // Otherwise the user's payment info is fetched only to prefill the bank-slip form, and the
        // view is set up without waiting; a failed fetch leaves the form empty.
        HttpRequester.requestUserPaymentInfo(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof User) {
                    User.PaymentInfo paymentInfo = ((User) response.body()).payment_info;
                    if (paymentInfo != null) {
                        SubscribeActivity.this.paymentInfo = paymentInfo;
                        bankSlipForm.setFieldsInitialValues(SubscribeActivity.this.paymentInfo);
                    }
                }
            }
        });

        initSubscriptionView();
    }

    /**
     * The description WebView's cache is cleared and the view destroyed with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (planDescriptionWebView != null) {
            planDescriptionWebView.clearCache(true);
            planDescriptionWebView.destroy();
        }
    }

    /**
     * Cancelled calls end silently; any other failure restores the form and shows a generic
     * message.
     */
    @Override
    public void onFailure(Call call, Throwable t) {

        if (call.isCanceled()) return;

        setLoading(false);
        showMessageDialog(instance, getString(R.string.general_fail_message));
    }

    /**
     * Dispatches every reply by the body's class. Most branches return after starting the next
     * request or drawing the screen; the rest fall through to the shared setLoading(false) at the
     * end. Failed replies are parsed into field and base errors.
     */
    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            baseErrorText.setVisibility(View.GONE);
            // After a successful group subscription the group is fetched again and result 1100 is
            // set; the spinner stays up until that reply arrives.
            if (response.body() instanceof SubscribeUserGroupResponse && ((SubscribeUserGroupResponse) response.body()).status) {
                pendingCall = HttpRequester.requestUserGroup(this, userGroupInfo.id, 1);

                setResult(1100);
                return;
            } else if (response.body() instanceof TvOdInfoId) {
                TvOdInfoId info = (TvOdInfoId) response.body();
                planNameText.setText(info.tvod.name);

                currentSubscription = info.tvod;
                showSubscription(currentSubscription);
                subscriptionActionButton.setVisibility(View.GONE);
                return;
            } else if (response.body() instanceof Subscription) {
                currentSubscription = ((Subscription) response.body()).info;
                showSubscription(currentSubscription);
                return;
            } else if (response.body() instanceof Subscriptions) {
                Subscriptions subscriptions = (Subscriptions) response.body();

                // In search mode each page is scanned for this group's subscription; a match is
                // stored and its full details requested. Example: no match on page 2 of 3 requests
                // page 3 in search mode, and no match on last page 3 switches to check mode and
                // restarts at page 1.
                if(!checkingSubscriptions) {
                    for (SubscriptionInfo info : subscriptions.subscriptions) {
                        if (userGroupInfo.id.equals(info.user_group_id)) {
                            currentSubscription = info;
                            pendingCall = HttpRequester.requestUserSubscription(this, user.userInfo.id, info.id);
                            return;
                        }
                    }

                    // none of this group: checked again from the first page as a new subscription
                    checkingSubscriptions = subscriptions.pagination.last;
                    int page = subscriptions.pagination.last ? 1 : subscriptions.pagination.current + 1;
                    pendingCall = HttpRequester.requestUserSubscriptions(this, user.userInfo.id, page, false);
                    return;
                } else {

                    // In check mode, with subscriptions present and multiple subscriptions not
                    // allowed, canSubscribe(false) decides. If it refuses, the user is told;
                    // otherwise later pages are checked until the last one, and then the form is
                    // built. An empty page or an instance that allows several subscriptions goes
                    // straight to the form.
                    checkingSubscriptions = false;

                    if (subscriptions.subscriptions.size() > 0 && !EitvApplication.currentInstanceInfo.subscription_multiple) {
                        if (!subscriptions.canSubscribe(false)) {
                            showMessageDialog(instance, getString(R.string.cannot_subscribe_more_than_one));
                            setLoading(false);
                        } else {
                            if (subscriptions.pagination.last) {
                                setupPaymentOptions();
                            } else {
                                int page = subscriptions.pagination.current + 1;
                                checkingSubscriptions = true;
                                pendingCall = HttpRequester.requestUserSubscriptions(this, user.userInfo.id, page, false);
                            }
                        }
                    } else {
                        setupPaymentOptions();
                    }
                }
            }

            if (response.body() instanceof UserGroup) {
                userGroupInfo = ((UserGroup) response.body()).userGroupInfo;
                // The group reply must include a payment gateway, because its provider is read
                // without a null check.
                provider = userGroupInfo.payment_gateway.provider;
                initSubscriptionView();

                return;
            } else if (response.body() instanceof DeleteSusbscriptionResponse) {
                // The cancel reply is cast to DefaultStatusResponse; on success the screen closes
                // with 1100, otherwise the server message is shown.
                DefaultStatusResponse cancelResponse = (DeleteSusbscriptionResponse) response.body();

                if (cancelResponse.isSuccessful()) {
                    finishWithResult(1100);
                } else {
                    DialogUtils.showErrorDialog(this, instance, cancelResponse.message);
                }

                setLoading(false);

                return;
            } else if (response.body() instanceof ReactivateSubscriptionResponse) {
                DefaultStatusResponse reactivateResponse = (ReactivateSubscriptionResponse) response.body();

                // A successful reactivation fetches the group again so the screen redraws with the
                // new status.
                if (reactivateResponse.isSuccessful()) {
                    pendingCall = HttpRequester.requestUserGroup(this, userGroupInfo.id, 1);
                } else {
                    DialogUtils.showErrorDialog(this, instance, reactivateResponse.message);
                }

                setLoading(false);

                return;
            } else if (response.body() instanceof PayTVODMediaResponse) {
                PayTVODMediaResponse paySubscription = (PayTVODMediaResponse) response.body();

                // A paid media order fetches the media again to read its new subscription in the
                // Media branch.
                if (paySubscription.success) {
                    pendingCall = HttpRequester.requestMedia(this, mediaInfo.collection, mediaInfo.id, 1, true, false);
                } else {
                    DialogUtils.showErrorDialog(SubscribeActivity.this, instance, getString(R.string.buy_tvod_error));
                    setLoading(false);
                }

                return;
            } else if (response.body() instanceof Media) {
                Media lantaRen = (Media) response.body();
                // Paid closes with 2100; any other status shows the subscription read-only and
                // sets 2100 for when the user leaves.
                if (lantaRen.info.tvod_subscription != null) {
                    if (lantaRen.info.tvod_subscription.status.equals("paid")) {
                        finishWithResult(2100);
                    } else {
                        showSubscription(lantaRen.info.tvod_subscription);
                        currentSubscription = lantaRen.info.tvod_subscription;
                        setResult(2100);
                    }

                } else {
                    DialogUtils.showErrorDialog(this, instance, getString(R.string.buy_tvod_error));
                }
            }

            // The cancel and reactivate replies are also DefaultStatusResponse but return above,
            // so only other status replies reach here; success reloads the group.
            if (response.body() instanceof DefaultStatusResponse) {
                DefaultStatusResponse statusResp = (DefaultStatusResponse) response.body();
                if (statusResp.isSuccessful()) {
                    pendingCall = HttpRequester.requestUserGroup(this, userGroupInfo.id, 1);
                    return;
                } else {
                    DialogUtils.showErrorDialog(this, instance, statusResp.message);
                }
            }

        } else {
            // Failed reply: the base error is hidden first, then errors from the payment-error
            // parser are spread over the form fields; when there is none, a default-error message
            // or a generic one is shown.
            paymentError = true;
            baseErrorText.setVisibility(View.GONE);
            final String currentProvider = provider;

            SubscribeUserGroupResponse errorResponse = HttpRequester.parsePaymentError(response);

            if (errorResponse != null) {
                Log.d("SubscribeActivity", errorResponse.toString());
                if (errorResponse.errors != null) {
                    if (errorResponse.errors.base != null) {
                        String baseErrorMessages = joinErrorMessages(errorResponse.errors.base);
                        baseErrorText.setText(baseErrorMessages);
                        baseErrorText.setVisibility(View.VISIBLE);
                    }

                    // Field errors are shown only for bank-slip payments or pagseguro. A pagseguro
                    // card payment marks the buyer fields of the card form, and everything else
                    // marks the bank-slip form.
                    if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto") || currentProvider.equals("pagseguro")) {
                        String errorMessages = "";

                        if (errorResponse.errors.payer_name != null) {
                            errorMessages = joinErrorMessages(errorResponse.errors.payer_name);

                            if (currentProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                creditCardForm.getBuyer_name().setError(errorMessages);
                            } else {
                                bankSlipForm.getPayer_name().setError(errorMessages);
                            }
                        }

                        if (errorResponse.errors.payer_address_street != null) {
                            errorMessages = joinErrorMessages(errorResponse.errors.payer_address_street);
                            if (currentProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                creditCardForm.getPayer_street().setError(errorMessages);
                            } else {
                                bankSlipForm.getPayer_street().setError(errorMessages);
                            }
                        }

                        if (errorResponse.errors.payer_address_number != null) {
                            errorMessages = joinErrorMessages(errorResponse.errors.payer_address_number);
                            if (currentProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                creditCardForm.getPayer_street_number().setError(errorMessages);
                            } else {
                                bankSlipForm.getPayer_street_number().setError(errorMessages);
                            }
                        }

                        if (errorResponse.errors.payer_address_complement != null) {
                            errorMessages = joinErrorMessages(errorResponse.errors.payer_address_complement);
                            if (currentProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                creditCardForm.getPayer_street_complement().setError(errorMessages);
                            } else {
                                bankSlipForm.getPayer_street_complement().setError(errorMessages);
                            }
                        }

                        if (errorResponse.errors.payer_address_district != null) {
                            errorMessages = joinErrorMessages(errorResponse.errors.payer_address_district);
                            if (currentProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                creditCardForm.getPayer_district().setError(errorMessages);
                            } else {
                                bankSlipForm.getPayer_district().setError(errorMessages);
                            }
                        }

                        if (errorResponse.errors.payer_address_zip_code != null) {
                            errorMessages = joinErrorMessages(errorResponse.errors.payer_address_zip_code);
                            if (currentProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                creditCardForm.getPayer_cep().setError(errorMessages);
                            } else {
                                bankSlipForm.getPayer_cep().setError(errorMessages);
                            }
                        }

                        if (errorResponse.errors.payer_address_city != null) {
                            errorMessages = joinErrorMessages(errorResponse.errors.payer_address_city);
                            if (currentProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                creditCardForm.getPayer_city().setError(errorMessages);
                            } else {
                                bankSlipForm.getPayer_city().setError(errorMessages);
                            }
                        }

                        if (errorResponse.errors.payer_address_state != null) {
                            errorMessages = joinErrorMessages(errorResponse.errors.payer_address_state);
                            if (currentProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                creditCardForm.getPayer_state_error().setError(errorMessages);
                            } else {
                                bankSlipForm.getPayer_state_error().setError(errorMessages);
                            }
                        }

                        // The CPF/CNPJ error goes to the card form's buyer CPF for pagseguro
                        // cards, to the combined CPF/CNPJ field for iugu or stripe, and to the
                        // CPF-only field otherwise.
                        if (errorResponse.errors.payer_cpf_cnpj != null) {
                            errorMessages = joinErrorMessages(errorResponse.errors.payer_cpf_cnpj);
                            if (currentProvider.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                creditCardForm.getBuyer_cpf().setError(errorMessages);
                            } else if (currentProvider.equals("iugu") || currentProvider.equals("stripe")) {
                                bankSlipForm.getPayer_cpf_cnpj().setError(errorMessages);
                            } else {
                                bankSlipForm.getPayer_cpf().setError(errorMessages);
                            }
                        }

                        if (currentProvider.equals("pagseguro")) {
                            if (errorResponse.errors.payer_phone_area_code != null) {
                                errorMessages = joinErrorMessages(errorResponse.errors.payer_phone_area_code);
                                if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto"))
                                    bankSlipForm.getPayer_telephone().setError(errorMessages);
                                if (paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                    creditCardForm.getBuyer_telephone().setError(errorMessages);
                            }

                            // Area-code and number errors share one telephone field, so they are
                            // joined with a newline: area ["x"] and number ["y"] give "x\ny".
                            if (errorResponse.errors.payer_phone_number != null) {
                                if (errorResponse.errors.payer_phone_area_code != null) {
                                    errorMessages += '\n';
                                    errorMessages += joinErrorMessages(errorResponse.errors.payer_phone_number);
                                } else {
                                    errorMessages = joinErrorMessages(errorResponse.errors.payer_phone_number);
                                }
                                if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto"))
                                    bankSlipForm.getPayer_telephone().setError(errorMessages);
                                if (paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                    creditCardForm.getBuyer_telephone().setError(errorMessages);
                            }

                            // Card-holder and card-number errors exist only in the pagseguro card
                            // form.
                            if (paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                if (errorResponse.errors.card_holder_name != null) {
                                    errorMessages = joinErrorMessages(errorResponse.errors.card_holder_name);
                                    creditCardForm.getCard_name().setError(errorMessages);
                                }

                                if (errorResponse.errors.card_holder_date_of_birth != null) {
                                    errorMessages = joinErrorMessages(errorResponse.errors.card_holder_date_of_birth);
                                    creditCardForm.getBirth_owner_card().setError(errorMessages);
                                }

                                if (errorResponse.errors.card_holder_cpf_cnpj != null) {
                                    errorMessages = joinErrorMessages(errorResponse.errors.card_holder_cpf_cnpj);
                                    creditCardForm.getCpf_owner_card().setError(errorMessages);
                                }

                                if (errorResponse.errors.card_holder_phone_area_code != null) {
                                    errorMessages = joinErrorMessages(errorResponse.errors.card_holder_phone_area_code);
                                    creditCardForm.getTelephone_owner_card().setError(errorMessages);
                                }

                                if (errorResponse.errors.card_holder_phone_number != null) {
                                    if (errorResponse.errors.card_holder_phone_area_code != null) {
                                        errorMessages += '\n';
                                        errorMessages += joinErrorMessages(errorResponse.errors.card_holder_phone_number);
                                    } else {
                                        errorMessages = joinErrorMessages(errorResponse.errors.card_holder_phone_number);
                                    }
                                    creditCardForm.getTelephone_owner_card().setError(errorMessages);
                                }

                                if (errorResponse.errors.card_number != null) {
                                    errorMessages = joinErrorMessages(errorResponse.errors.card_number);
                                    creditCardForm.getCard_number().setError(errorMessages);
                                }
                            }
                        }

                        // The country field is editable only outside pagseguro, so country errors
                        // are shown only there.
                        if (!currentProvider.equals("pagseguro")) {
                            if (errorResponse.errors.payer_address_country != null) {
                                errorMessages = joinErrorMessages(errorResponse.errors.payer_address_country);
                                bankSlipForm.getPayer_country().setError(errorMessages);
                            }
                        }
                    }
                } else {
                    DefaultStatusResponse errorDefaultResponse = HttpRequester.parseDefaultError(response);
                    if (errorDefaultResponse != null) {
                        DialogUtils.showErrorDialog(this, instance, errorDefaultResponse.message);
                    } else {
                        showMessageDialog(instance, getString(R.string.error_try_again_later));
                        return;
                    }
                }
            } else {
                DefaultStatusResponse errorDefaultResponse = HttpRequester.parseDefaultError(response);
                if (errorDefaultResponse != null) {
                    DialogUtils.showErrorDialog(this, instance, errorDefaultResponse.message);
                } else {
                    showMessageDialog(instance, getString(R.string.error_try_again_later));
                    return;
                }
            }
        }

        setLoading(false);
    }

    /**
     * Pay button of the card widget, used to change the saved card.
     */
    @Override
    public void onPayClicked() {
        submitPaymentFromWidget();
    }

    // Called by PagseguroFields when the WebView script reports its results
    @Override
    public void update(Observable o, Object arg) {
        // the WebView's script calls in on its own thread
        runOnUiThread(() -> onPagseguroFieldsChanged(o));
    }

    /**
     * Handles each report from the pagseguro script. An error flag ends the attempt. A sender hash
     * is stored and, for bank slips, submits the pending payload. For cards, brand and token are
     * collected across reports, and the token is used only once hash, brand and token are all
     * non-empty, because the script's callbacks can finish in any order.
     */
    private void onPagseguroFieldsChanged(Observable o) {
        PagseguroFields currentFields = (PagseguroFields) o;
        if (currentFields != null) {
            if (currentFields.isPagseguro_error()) {
                DialogUtils.showErrorDialog(this, instance, getString(R.string.error_try_again_later));
                setLoading(false);
            } else {
                if (currentFields.getSender_hash() != null && !currentFields.getSender_hash().isEmpty()) {
                    senderHash = currentFields.getSender_hash();
                    if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto")) {
                        fillBoletoDataAndSubmit(pendingBoletoData);
                    }
                }
                if (paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                    if (currentFields.getCard_brand() != null && !currentFields.getCard_brand().isEmpty()) {
                        cardBrand = currentFields.getCard_brand();
                    }
                    if (currentFields.getCard_token() != null && !currentFields.getCard_token().isEmpty()) {
                        cardToken = currentFields.getCard_token();
                    }
                    if (senderHash != null && cardBrand != null && cardToken != null && !senderHash.isEmpty() && !cardBrand.isEmpty() && !cardToken.isEmpty()) {
                        processCardToken(cardToken);
                    }
                }
            }
        }
    }
}
