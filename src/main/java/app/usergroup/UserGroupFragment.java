/*
 * Shows one user group: its thumbnail, name, description, a one-line summary of plans and prices,
 * an optional HTML description in a child fragment, a subscribe button and a paged list of
 * channels. The host must set the group info, user and listeners before the view is made, because
 * onCreateView reads them. onCreateView then either fills the views at once or first fetches every
 * page of the user's subscriptions, merged in onResponse. populateViews chooses the button's state
 * and asks for the first page of channels, and later pages come through loadNextPage. Most state
 * goes with the view in onDestroyView; the group, user and listeners stay until onDestroy.
 */
package app.usergroup;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseContentFragment;

import ui.callbacks.Refreshable;

import app.channel.ChannelSelectListener;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.PaymentGateway;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import webview.HtmlFragment;
import webview.HtmlListener;

import images.ImageLoader;

import java.util.Locale;

import utils.CurrencyFormatter;
import utils.ThemeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserGroupFragment
    extends BaseContentFragment
    implements Callback, Refreshable, HtmlListener {

    /**
     * Read once when the fragment is created; onInstanceChanged leaves it as is, and it styles the
     * views, the HTML child and the channel adapter.
     */
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();
    private User user;
    private UserGroupInfo userGroupInfo;
    /**
     * Every page of the user's subscriptions merged into one object; it stays null while no user
     * is set and for full-access users, who never fetch it.
     */
    private Subscriptions subscriptions;
    /**
     * Paging state of the channel list from the latest UserGroup response, not of the
     * subscriptions.
     */
    private Pagination pagination;
    private NestedScrollView scrollView;
    private LinearLayout infoLayout, htmlLayout;
    private ProgressBar progressBar;
    private AppCompatImageView iconView;
    private AppCompatTextView nameView, descView, durationView;
    private AppCompatButton subscribeButton;
    private RecyclerView channelsRecycler;
    private ChannelsAdapter channelsAdapter;
    private ChannelSelectListener channelListener;
    private UserGroupListener subscribeListener;
    private HtmlListener htmlListener;
    /**
     * Starts empty so the equals checks in onCreateView still work with no user; an empty value
     * never gives full access.
     */
    private String permission = "";
    private boolean hasFullAccess;

    /**
     * Does nothing until there is both a context and group info, so setUserGroupInfo must come
     * first. It runs from onCreateView or once the last subscriptions page has arrived.
     */
    private void populateViews(){
        Context context = getContext();
        if(context != null && userGroupInfo != null){
            ImageLoader.load(context, userGroupInfo.thumb_url, iconView);
            nameView.setText(userGroupInfo.name);
            descView.setText(userGroupInfo.description);
            durationView.setText(buildPlanSummary());
            applyInstanceStyle(instance);

            String html = userGroupInfo.html_description;
            // a view made again (back stack) gets back the one it had
            if(html != null && !html.isEmpty() && getChildFragmentManager().findFragmentById(htmlLayout.getId()) == null){
                HtmlFragment fragment = new HtmlFragment();
                fragment.setCompact(true);
                fragment.onInstanceChanged(instance);
                fragment.setHtml(html);
                // Links tapped in the HTML come back to this fragment's onUrlSelected, which
                // passes them outward.
                fragment.setHtmlListener(this);
                // commitAllowingStateLoss keeps the add from throwing when this runs from a
                // network callback after the state has been saved.
                getChildFragmentManager().beginTransaction().add(htmlLayout.getId(), fragment).commitAllowingStateLoss();
            }

            // With subscriptions off for the instance the button is hidden whatever else holds.
            if(!EitvApplication.currentInstanceInfo.subscription_enabled){
                subscribeButton.setVisibility(View.GONE);
            //If usergroup is subscribed
            }else if(userGroupInfo.subscribed){
                //If it is a recurrent plan
                if (userGroupInfo.recurrent) {
                    // Full-access users see the group as subscribed and cannot tap; everyone else
                    // gets the edit-signature label.
                    if (hasFullAccess) {
                        subscribeButton.setText(getString(R.string.usergroup_subscribed));
                        subscribeButton.setClickable(false);
                    }else
                        subscribeButton.setText(getString(R.string.edit_signature));
                    subscribeButton.setVisibility(View.VISIBLE);

                    //Keep the button as set above when the user already holds a subscription to this group
                    boolean hasSubscription = false;
                    // The scan matches on user_group_id with equals; with subscriptions null it
                    // finds nothing.
                    if(subscriptions != null)
                        for(SubscriptionInfo info : subscriptions.subscriptions){
                            if(info.user_group_id.equals(userGroupInfo.id)){
                                hasSubscription = true;
                                break;
                            }
                        }

                    // A recurrent group marked subscribed with no matching record: full-access
                    // users still see it as subscribed, and the rest lose the button. For example,
                    // with no user, hasFullAccess is false and subscriptions is null, so the
                    // button is hidden.
                    if(!hasSubscription){
                        if(hasFullAccess){
                            subscribeButton.setText(getString(R.string.usergroup_subscribed));
                            subscribeButton.setClickable(false);
                            subscribeButton.setVisibility(View.VISIBLE);
                        }else{
                            subscribeButton.setVisibility(View.GONE);
                        }
                    }
                }else{
                    //If non recurrent set as subscribed and leave button clickable unless the user has full access
                    subscribeButton.setText(getString(R.string.usergroup_subscribed));
                    // Other users keep the click, so a tap still reaches onPlanSubscribe.
                    if(hasFullAccess)
                        subscribeButton.setClickable(false);

                    subscribeButton.setVisibility(View.VISIBLE);
                }
            //If not subscribed, check if it can subscribe
            }else{
                if(hasFullAccess){
                    subscribeButton.setText(getString(R.string.usergroup_subscribed));
                    subscribeButton.setClickable(false);
                    subscribeButton.setVisibility(View.VISIBLE);
                }else{
                    subscribeButton.setText(getString(R.string.subscribe_plan));
                    // With no user there are no subscriptions, so the button shows. Otherwise the
                    // Subscriptions object decides, given the instance's subscription_multiple
                    // flag.
                    boolean canSubscribe = (subscriptions == null) || subscriptions.canSubscribe(EitvApplication.currentInstanceInfo.subscription_multiple);
                    subscribeButton.setVisibility(canSubscribe ? View.VISIBLE : View.GONE);
                }
            }

            // Each call asks for channel page 1; the reply is handled in onResponse, which fills
            // the adapter.
            HttpRequester.requestUserGroup(this, userGroupInfo.id, 1);
        }
    }

    //Builds the line with the available plans and their prices
    private String buildPlanSummary(){
        // Each plan that is present adds one entry, in the fixed order monthly, quarterly,
        // triannually, semiannual, annual, biennial, perpetual, and entries are joined with " | ".
        UserGroupInfo.Plans plans = userGroupInfo.plans;
        boolean recurrent = userGroupInfo.recurrent;
        PaymentGateway pgw = userGroupInfo.payment_gateway;
        boolean hasPgw = pgw != null;
        // The currency comes from the payment gateway; with no gateway the entries carry no price.
        String currency = hasPgw ? CurrencyFormatter.formatCurrency(pgw.currency) : "";
        String planStr = "";
        if(plans.monthly != null){
            if(!hasPgw){
                // With no gateway a non-recurrent group uses the _free label and a recurrent one
                // the plain period label.
                if(!recurrent)
                    planStr += getResources().getString(R.string.subscription_duration_monthly_free);
                else
                    planStr += getResources().getString(R.string.monthly);
            }else{
                // full_price is divided by 100 and printed with two decimals, then "." becomes
                // ",": 1990 gives 19.9, then "19.90", then "19,90". Where the locale already
                // writes a comma, the replace changes nothing.
                String price = String.format(Locale.getDefault(), "%.2f", plans.monthly.full_price / 100.0).replace(".", ",");
                if(!recurrent)
                    planStr += getResources().getString(R.string.subscription_duration_monthly) + ": " + currency + price;
                else
                    planStr += getResources().getString(R.string.monthly) + ": " + currency + price;
            }
        }
        if(plans.quarterly != null) {
            if(!hasPgw){
                if(!planStr.isEmpty()) planStr += " | ";
                if(!recurrent)
                        planStr += getResources().getString(R.string.subscription_duration_quarterly_free);
                else
                    planStr += getResources().getString(R.string.quarterly);
            }else{
                String price = String.format(Locale.getDefault(), "%.2f", plans.quarterly.full_price / 100.0).replace(".", ",");
                // The separator goes in only when an earlier plan wrote something: monthly 1990
                // and quarterly 5000 with a gateway give "<monthly>: <cur>19,90 | <quarterly>:
                // <cur>50,00".
                String preFix = planStr + (planStr.isEmpty() ? "" : " | ");
                if(!recurrent)
                    planStr = preFix + getResources().getString(R.string.subscription_duration_quarterly) + ": " + currency + price;
                else
                    planStr = preFix + getResources().getString(R.string.quarterly) + ": " + currency + price;
            }
        }
        if(plans.triannually != null) {
            if(!hasPgw){
                if(!planStr.isEmpty()) planStr += " | ";
                if(!recurrent)
                        planStr += getResources().getString(R.string.subscription_duration_triannually_free);
                else
                    planStr += getResources().getString(R.string.triannually);
            }else{
                String price = String.format(Locale.getDefault(), "%.2f", plans.triannually.full_price / 100.0).replace(".", ",");
                String preFix = planStr + (planStr.isEmpty() ? "" : " | ");
                if(!recurrent)
                    planStr = preFix + getResources().getString(R.string.subscription_duration_triannually) + ": " + currency + price;
                else
                    planStr = preFix + getResources().getString(R.string.triannually) + ": " + currency + price;
            }
        }
        if(plans.semiannual != null) {
            if(!hasPgw){
                if(!planStr.isEmpty()) planStr += " | ";
                if(!recurrent)
                        planStr += getResources().getString(R.string.subscription_duration_semiannual_free);
                else
                    planStr += getResources().getString(R.string.semiannual);
            }else{
                String price = String.format(Locale.getDefault(), "%.2f", plans.semiannual.full_price / 100.0).replace(".", ",");
                String preFix = planStr + (planStr.isEmpty() ? "" : " | ");
                if(!recurrent)
                    planStr = preFix + getResources().getString(R.string.subscription_duration_semiannual) + ": " + currency + price;
                else
                    planStr = preFix + getResources().getString(R.string.semiannual) + ": " + currency + price;
            }
        }
        if(plans.annual != null) {
            if(!hasPgw){
                if(!planStr.isEmpty()) planStr += " | ";
                if(!recurrent)
                        planStr += getResources().getString(R.string.subscription_duration_annual_free);
                else
                    planStr += getResources().getString(R.string.annual);
            }else{
                String price = String.format(Locale.getDefault(), "%.2f", plans.annual.full_price / 100.0).replace(".", ",");
                String preFix = planStr + (planStr.isEmpty() ? "" : " | ");
                if(!recurrent)
                    planStr = preFix + getResources().getString(R.string.subscription_duration_annual) + ": " + currency + price;
                else
                    planStr = preFix + getResources().getString(R.string.annual) + ": " + currency + price;
            }
        }
        if(plans.biennial != null) {
            if(!hasPgw){
                if(!planStr.isEmpty()) planStr += " | ";
                if(!recurrent)
                    planStr += getResources().getString(R.string.subscription_duration_biennial_free);
                else
                    planStr += getResources().getString(R.string.biennial);
            }else{
                String price = String.format(Locale.getDefault(), "%.2f", plans.biennial.full_price / 100.0).replace(".", ",");
                String preFix = planStr + (planStr.isEmpty() ? "" : " | ");
                if(!recurrent)
                    planStr = preFix + getResources().getString(R.string.subscription_duration_biennial) + ": " + currency + price;
                else
                    planStr = preFix + getResources().getString(R.string.biennial) + ": " + currency + price;
            }
        }
        // The perpetual entry has no recurrent variant. Its price is always computed but is only
        // added when there is a gateway.
        if(plans.perpetual != null) {
            String price = String.format(Locale.getDefault(), "%.2f", plans.perpetual.full_price / 100.0).replace(".", ",");
            String preFix = planStr + (planStr.isEmpty() ? "" : " | ");
            if(!hasPgw)
                planStr = preFix + getResources().getString(R.string.subscription_duration_perpetual);
            else
                planStr = preFix + getResources().getString(R.string.subscription_duration_perpetual) + ": " + currency + price;
        }
        // This is an empty string when no plan is set.
        return planStr;
    }

    /**
     * This is the Refreshable hook that the channel adapter is given in onCreateView. It reads
     * pagination, so it needs a channel page to have come in. The spinner it shows is hidden again
     * in onResponse or onFailure.
     */
    @Override
    public void loadNextPage() {
        progressBar.setVisibility(View.VISIBLE);
        if(!pagination.last){
            HttpRequester.requestUserGroup(this, userGroupInfo.id, pagination.current+1);
        }
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Titles reported by the HTML child are ignored.
     */
    @Override
    public void onTitleChanged(String s) {

    }

    @Override
    public void onUrlSelected(String s) {
        if(htmlListener != null)
            htmlListener.onUrlSelected(s);
    }

    @Override
    public void onInstanceChanged(Instance instance) {

    }

    /**
     * The user is only read in onCreateView and onResponse, so a change made while the view exists
     * alters neither permission nor the adapter until the view is made again.
     */
    @Override
    public void onUserChanged(User user) {
        this.user = user;
    }

    @Override
    public void onReset() {

    }

    /**
     * Every view it styles is set only between onCreateView and onDestroyView, so it must be
     * called in that window.
     */
    public void applyInstanceStyle(Instance instance){
        ThemeUtils.styleLayout(scrollView, instance);
        ThemeUtils.styleLayout(infoLayout, instance);
        ThemeUtils.styleProgressBar(progressBar, instance);
        ThemeUtils.applyTextColor(nameView, instance);
        ThemeUtils.applyTextColor(durationView, instance);
        ThemeUtils.applyTextColor(descView, instance);
        ThemeUtils.stylePrimaryButton(subscribeButton, instance);
    }

    public void setChannelListener(ChannelSelectListener channelListener) {
        this.channelListener = channelListener;
    }

    public void setHtmlListener(HtmlListener htmlListener) {
        this.htmlListener = htmlListener;
    }

    /**
     * The info must be set before the view is made; populateViews skips everything while it is
     * null.
     */
    public void setUserGroupInfo(UserGroupInfo userGroupInfo) {
        this.userGroupInfo = userGroupInfo;
    }

    public void setUserGroupListener(UserGroupListener subscribeListener) {
        this.subscribeListener = subscribeListener;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.d("FAILURE_USERGROUP", "failure");
        // progressBar is null once onDestroyView has run, so a late failure must not touch it.
        if(progressBar != null) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if(!isAdded() || getView() == null) return; // the view is gone (back stack): it asks again when made anew

        // Subscription pages and channel pages share this callback and are told apart only by the
        // body's type.
        if (response.body() instanceof Subscriptions) {
            Subscriptions newElements = (Subscriptions) response.body();

            // The first page is kept as it is, and later pages add their entries to its list.
            if(subscriptions == null)
                subscriptions = newElements;
            else
                subscriptions.subscriptions.addAll(newElements.subscriptions);

            // This local hides the field, so the channel paging state in the field is left alone.
            Pagination pagination = newElements.pagination;
            // With three subscription pages, pages 1 and 2 each ask for the next, and page 3 calls
            // populateViews, so the views are filled once with every page merged.
            if(!pagination.last){
                HttpRequester.requestUserSubscriptions(this, user.userInfo.id, pagination.current+1, false);
            }else{
                populateViews();
            }
        }

        if (response.body() instanceof UserGroup) {
            UserGroup usergroup = (UserGroup) response.body();

            // Channels are appended, so successive pages grow the list.
            channelsAdapter.addChannels(usergroup.channelsInfo);
            channelsAdapter.notifyDataSetChanged();
            this.pagination = usergroup.pagination;
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views, then takes one of three paths: with no user or with full access it
        // fills the views at once; otherwise it fetches subscriptions first.
        View root = inflater.inflate(R.layout.user_group_fragment_layout, container, false);
        scrollView = root.findViewById(R.id.user_group_main_layout);
        infoLayout = root.findViewById(R.id.user_group_fragment_info_layout);
        progressBar = root.findViewById(R.id.user_group_fragment_progress);
        iconView = root.findViewById(R.id.user_group_fragment_icon);
        nameView = root.findViewById(R.id.user_group_fragment_name);
        durationView = root.findViewById(R.id.user_group_fragment_duration);
        descView = root.findViewById(R.id.user_group_fragment_desc);
        subscribeButton = root.findViewById(R.id.user_group_fragment_subscribe);
        htmlLayout = root.findViewById(R.id.user_group_fragment_html);
        channelsRecycler = root.findViewById(R.id.user_group_fragment_channels);
        // The list lives inside a NestedScrollView, so the outer view does the scrolling.
        channelsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        channelsRecycler.setNestedScrollingEnabled(false);
        // The listener is set before populateViews can run. Setting it makes the button clickable,
        // so a later setClickable(false) in populateViews is the one that holds.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(subscribeListener != null) subscribeListener.onPlanSubscribe(userGroupInfo, null);
            }
        });
        // The button stays hidden until populateViews decides on it.
        subscribeButton.setVisibility(View.GONE);
        // The adapter gets whatever user is set at this moment.
        channelsAdapter = new ChannelsAdapter(instance, user);
        channelsAdapter.setChannelSelectListener(channelListener);
        channelsAdapter.setRefreshable(this);
        channelsRecycler.setAdapter(channelsAdapter);

        if(user != null)
            permission = user.userInfo.permission;

        // Only the values publisher, admin and custom count as full access.
        hasFullAccess = permission.equals("publisher") || permission.equals("admin") || permission.equals("custom");

        if(user == null){
            populateViews();
        }else{
            if(hasFullAccess){
                populateViews();
            }else {
                HttpRequester.requestUserSubscriptions(this, user.userInfo.id, 1, false);
            }
        }

        // Styling here covers the time before populateViews runs, while the subscription pages are
        // still loading.
        applyInstanceStyle(instance);
        return root;
    }

    @Override
    public void onDestroyView() {
        releaseLayout(scrollView);
        // Detaching lets the RecyclerView drop the adapter that is about to be nulled.
        channelsRecycler.setAdapter(null);
        // These are cleared so a view made again fetches every subscription and channel page
        // afresh, instead of appending to the old ones.
        subscriptions = null;
        pagination = null;
        scrollView = null;
        progressBar = null;
        iconView = null;
        nameView = null;
        durationView = null;
        descView = null;
        subscribeButton = null;
        htmlLayout = null;
        channelsAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // kept while only the view goes (back stack): the view made again shows the group
        instance = null;
        user = null;
        userGroupInfo = null;
        channelListener = null;
        htmlListener = null;
        super.onDestroy();
    }
}
