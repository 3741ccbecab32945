/*
 * Shows user groups as rows of a media list, each with a title, a thumbnail, a horizontal pager of
 * plans, a list of channel thumbnails and a subscribe button. onBindViewHolder colours each row by
 * whether the group is recommended and whether the instance has custom colours. It also wires the
 * pager, the arrows and the click listeners, and picks the button text from the user's
 * subscriptions and permission. Each view holder loads its group's channels through HttpRequester
 * and stores them on the shared UserGroupInfo, so a later bind of the same group skips the
 * request. Subscriptions are read only at bind time, and clicks go to the UserGroupListener given
 * to setPlanListener.
 */
package app.usergroup;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.media.ImageListAdapter;
import app.media.MediaListAdapter;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import utils.CurrencyFormatter;
import utils.ThemeUtils;
import images.ImageLoader;

import ui.callbacks.Refreshable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserGroupAdapter extends MediaListAdapter{

    private Instance instance;
    private LayoutInflater layoutInflater;
    /**
     * Page last selected in any row's plan pager; one value for the whole adapter, written by
     * PlanPageChangeListener.
     */
    private int selectedPage;
    private User user;
    private UserGroupListener planListener;
    /**
     * The user's subscriptions; while null, no row counts as held by the user.
     */
    private Subscriptions subscriptions;

    UserGroupAdapter(Instance instance, User user) {
        super(instance, user, false, false, null);
        this.instance = instance;
        layoutInflater = LayoutInflater.from(EitvApplication.getApplication());
    }

    @Override
    public RecyclerView.ViewHolder createMediaHolder(ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.user_group_list_item, parent, false);
        return new UserGroupViewHolder(view);
    }

    public void setUser(User user) {
        this.user = user;
    }

    void setPlanListener(UserGroupListener planListener) {
        this.planListener = planListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof UserGroupViewHolder) {
            Context application = EitvApplication.getApplication();
            final UserGroupViewHolder gholder = (UserGroupViewHolder)holder;
            // Rows that pass the instanceof check are group rows, so the item at this position is
            // taken to be a UserGroupInfo.
            final UserGroupInfo ugi = (UserGroupInfo)items.get(position);

            // Starts or restores the channel list before the rest of the row is styled; it may
            // send a request whose answer arrives later.
            gholder.bindGroup(ugi);
            gholder.titleView.setText(ugi.name.toUpperCase());

            ImageLoader.load(application, ugi.thumb_url, gholder.thumbView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)gholder.thumbView.getLayoutParams();
            // Pushes the thumbnail down by 70 dp, converted to pixels for this screen's density.
            params.setMargins(0, CurrencyFormatter.dpToPx(application, 70), 0, 0);
            gholder.thumbView.setLayoutParams(params);

            gholder.arrowLeftView.setImageResource(R.drawable.arrow_backward);
            gholder.arrowRightView.setImageResource(R.drawable.arrow_forward);

            int backgroundtc;
            int arrowfc;
            int titleBackgroundColor;
            int titleTextColor;

            // Recommended groups use the instance's primary colours and primary button style when
            // custom colours exist, and the recommended colour resources otherwise; in both cases
            // the title background is derived from the row background, and under custom colours
            // the arrows take the title text colour.
            if(ugi.recommended){
                if (instance != null && ThemeUtils.hasCustomColors()) {
                    backgroundtc = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
                    titleTextColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font);
                    titleBackgroundColor = ThemeUtils.deriveColor(backgroundtc);

                    ThemeUtils.stylePrimaryButton(gholder.subscribeButton, instance);
                    arrowfc = titleTextColor;
                }
                else {
                    backgroundtc = application.getResources().getColor(R.color.square_recommended_usergroup_background);
                    titleBackgroundColor = ThemeUtils.deriveColor(backgroundtc);
                    titleTextColor = application.getResources().getColor(R.color.square_recommended_usergroup_title_text_color);

                    arrowfc = application.getResources().getColor(R.color.square_recommended_usergroup_arrows_color);
                    int tc = application.getResources().getColor(R.color.square_recommended_usergroup_btn_txt_color);
                    int bc = application.getResources().getColor(R.color.square_recommended_usergroup_btn_color);

                    gholder.subscribeButton.setBackgroundColor(bc);
                    gholder.subscribeButton.setTextColor(tc);
                }

                // Every colour is set on each bind, because the holder may last have shown a group
                // of the other kind.
                gholder.mainLayout.setBackgroundColor(backgroundtc);
                gholder.titleView.setBackgroundColor(titleBackgroundColor);
                gholder.titleView.setTextColor(titleTextColor);
                gholder.arrowLeftView.setColorFilter(arrowfc);
                gholder.arrowRightView.setColorFilter(arrowfc);

                String recommendedStr = application.getResources().getString(R.string.recommended).toUpperCase();
                // The title becomes two lines: the group name at full size, then the recommended
                // label at 70 percent of that size, both upper case; a group named Gold shows GOLD
                // above the smaller label.
                SpannableString recommendedTitle = new SpannableString(ugi.name.toUpperCase());
                SpannableString recommended = new SpannableString(recommendedStr);

                recommendedTitle.setSpan(new RelativeSizeSpan(1.00f), 0, recommendedTitle.length(), 0); // set size
                recommended.setSpan(new RelativeSizeSpan(0.70f), 0, recommended.length(), 0); // set size
                gholder.titleView.setText(TextUtils.concat(recommendedTitle, "\n", recommended));
            }
            else {
                // Plain groups follow the same scheme with the body colours and the secondary
                // button style.
                if (instance != null && ThemeUtils.hasCustomColors()) {
                    backgroundtc = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_bg);
                    titleTextColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font);
                    titleBackgroundColor = ThemeUtils.deriveColor(backgroundtc);

                    ThemeUtils.styleSecondaryButton(gholder.subscribeButton, instance);
                    arrowfc = titleTextColor;
                }
                else {
                    backgroundtc = application.getResources().getColor(R.color.square_usergroup_background);
                    titleBackgroundColor = ThemeUtils.deriveColor(backgroundtc);
                    titleTextColor = application.getResources().getColor(R.color.square_usergroup_title_text_color);
                    arrowfc = application.getResources().getColor(R.color.square_usergroup_arrows_color);
                    int tc = application.getResources().getColor(R.color.square_usergroup_btn_txt_color);
                    int bc = application.getResources().getColor(R.color.square_usergroup_btn_color);

                    gholder.subscribeButton.setBackgroundColor(bc);
                    gholder.subscribeButton.setTextColor(tc);
                }

                gholder.mainLayout.setBackgroundColor(backgroundtc); // not the recommended colour of a group shown before
                gholder.titleView.setBackgroundColor(titleBackgroundColor);
                gholder.titleView.setTextColor(titleTextColor);
                gholder.arrowLeftView.setColorFilter(arrowfc);
                gholder.arrowRightView.setColorFilter(arrowfc);
                gholder.titleView.setText(ugi.name.toUpperCase());
            }

            // A new pager adapter and page listener are made on each bind; setting a new adapter
            // puts the pager back on its first page, which the arrow setup below relies on.
            PlanPageChangeListener planPageChangeListener = new PlanPageChangeListener();
            planPageChangeListener.holder = gholder;

            PlansPagerAdapter plansAdapter = new PlansPagerAdapter(application, ugi, instance);
            gholder.plansPager.setAdapter(plansAdapter);
            gholder.plansPager.removeOnPageChangeListener(gholder.pageChangeListener); // the one of an earlier bind
            // The listener is kept on the holder so the next bind can remove it; without that,
            // listeners of earlier groups would pile up on the same pager.
            gholder.pageChangeListener = planPageChangeListener;
            gholder.plansPager.addOnPageChangeListener(planPageChangeListener);

            PlanSubscribeClickListener planSubscribeClickListener = new PlanSubscribeClickListener();
            planSubscribeClickListener.adapter = plansAdapter;
            planSubscribeClickListener.groupInfo = ugi;
            planSubscribeClickListener.holder = gholder;
            // Clicks on the title or the thumbnail report the group and the plan on the pager's
            // current page through onPlanSelected.
            gholder.titleView.setOnClickListener(planSubscribeClickListener);
            gholder.thumbView.setOnClickListener(planSubscribeClickListener);

            // One plan hides both arrows; with several, the pager starts on the first page, so
            // only the next arrow shows, for example 3 plans: left hidden, right visible.
            int pages = plansAdapter.getCount();
            if (pages == 1) {
                gholder.arrowLeftView.setVisibility(View.GONE);
                gholder.arrowRightView.setVisibility(View.GONE);
            } else if (pages > 1) {
                gholder.arrowLeftView.setVisibility(View.GONE);
                gholder.arrowRightView.setVisibility(View.VISIBLE);

                PreviousArrowClickListener previousListener = new PreviousArrowClickListener();
                previousListener.holder = gholder;
                gholder.arrowLeftView.setOnClickListener(previousListener);

                NextArrowClickListener nextListener = new NextArrowClickListener();
                nextListener.holder = gholder;
                // Taken at bind time so the next arrow stops on the last plan.
                nextListener.maxPages = pages;
                gholder.arrowRightView.setOnClickListener(nextListener);
            }

            // True when the user holds a subscription for this group
            boolean subscribed = false;
            // A linear scan of the user's subscriptions for one whose user_group_id equals this
            // group's id; the loop stops at the first match.
            if(subscriptions != null){
                for(SubscriptionInfo subscriptionInfo : subscriptions.subscriptions){
                    String id =subscriptionInfo.user_group_id;
                    if(id.equals(ugi.id)){
                        subscribed = true;
                        break;
                    }
                }
            }
            PlanEditClickListener planEditClickListener = new PlanEditClickListener();
            planEditClickListener.adapter = plansAdapter;
            planEditClickListener.groupInfo = ugi;
            planEditClickListener.holder = gholder;
            // The button reports through onPlanSubscribe; setting a click listener also makes the
            // button clickable again after an earlier bind turned clicking off below.
            gholder.subscribeButton.setOnClickListener(planEditClickListener);

            // A subscribed group with a matching subscription gets an edit button; a subscribed
            // group without one hides the button; any other group offers to subscribe.
            if (ugi.subscribed) {
                if(subscribed){
                    gholder.subscribeButton.setText(R.string.edit);
                    gholder.subscribeButton.setVisibility(View.VISIBLE);
                }else {
                    gholder.subscribeButton.setVisibility(View.GONE);
                }
            } else {
                gholder.subscribeButton.setText(R.string.subscribe_plan);
                gholder.subscribeButton.setVisibility(View.VISIBLE);
            }

            if (user != null) {
                String permission = user.userInfo.permission;
                // Publisher, admin and custom users see a fixed subscribed label that cannot be
                // clicked, whatever the checks above chose.
                if (permission.equals("publisher") || permission.equals("admin") || permission.equals("custom")) {
                    gholder.subscribeButton.setText(application.getResources().getString(R.string.usergroup_subscribed));
                    gholder.subscribeButton.setClickable(false);
                    gholder.subscribeButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // Binding the last item asks the paging listener for the next page of groups, so the list
        // grows as it is scrolled to its end.
        if (pagingListener != null && position == items.size() - 1) {
            pagingListener.loadNextPage();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (!(holder instanceof UserGroupViewHolder)) return; // the header row
        final UserGroupViewHolder gholder = (UserGroupViewHolder)holder;

        // Drops the old group's images and channel data so a recycled row shows nothing of it.
        gholder.thumbView.setImageDrawable(null);
        gholder.arrowLeftView.setImageDrawable(null);
        gholder.arrowRightView.setImageDrawable(null);

        gholder.pagination = null;
        // With the channels adapter dropped, the next bindGroup or channel response builds a new
        // one.
        gholder.channelsAdapter = null;
        gholder.channelsList.setAdapter(null);
        gholder.groupInfo = null;

        // Cancels a channel request still running so its answer does not land in a holder that now
        // shows another group.
        if (gholder.pageRequest != null) {
            gholder.pageRequest.cancel();
            gholder.pageRequest = null;
        }
    }

    /**
     * Static accessors through which the inner listener classes read and write the adapter's
     * private state.
     */
    static int getSelectedPage(UserGroupAdapter userGroupAdapter) {
        return userGroupAdapter.selectedPage;
    }

    static UserGroupListener getPlanListener(UserGroupAdapter userGroupAdapter) {
        return userGroupAdapter.planListener;
    }

    static void setSelectedPage(UserGroupAdapter userGroupAdapter, int selectedPage) {
        userGroupAdapter.selectedPage = selectedPage;
    }

    void setSubscriptions(Subscriptions subscriptions) {
        this.subscriptions = subscriptions;
    }


    /**
     * Holds one group row; it is the Retrofit callback for its own channel requests and the paging
     * listener of its channel list.
     */
    class UserGroupViewHolder extends RecyclerView.ViewHolder implements Callback, Refreshable {

        RecyclerView channelsList;
        ImageListAdapter channelsAdapter;
        UserGroupInfo groupInfo;
        Pagination pagination;
        Call pageRequest;
        PlanPageChangeListener pageChangeListener;

        AppCompatTextView titleView;
        AppCompatImageView thumbView;
        ViewPager plansPager;
        RelativeLayout mainLayout;
        AppCompatImageView arrowLeftView;
        AppCompatImageView arrowRightView;
        AppCompatButton subscribeButton;

        UserGroupViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.usergroup_main_layout);
            titleView = view.findViewById(R.id.usergroup_title);
            thumbView = view.findViewById(R.id.usergroup_thumb);
            plansPager = view.findViewById(R.id.usergroup_plans_pager);
            arrowLeftView = view.findViewById(R.id.item_arrow_left);
            arrowRightView = view.findViewById(R.id.item_arrow_right);
            subscribeButton = view.findViewById(R.id.usergroup_subscribe_btn);
            channelsList = view.findViewById(R.id.usergroup_channels);

            // Each holder starts with its own channels adapter, with this holder as that adapter's
            // paging listener.
            if (channelsAdapter == null) {
                channelsAdapter = new ImageListAdapter();
                channelsAdapter.setPagingListener(this);
                channelsList.setAdapter(channelsAdapter);
            }

            if (groupInfo != null && groupInfo.channelsInfo != null) {
                for (ChannelInfo info : groupInfo.channelsInfo) {
                    channelsAdapter.addItem(info.thumb_url);
                }

                channelsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void loadNextPage() {
            // Asks for the page after the current one until the server marks the last; for
            // example, current 2 with last false requests page 3. Without a pagination from an
            // earlier response nothing is requested.
            if (pagination != null && !pagination.last) {
                pageRequest = HttpRequester.requestUserGroup(this, groupInfo.id, pagination.current + 1);
            }
        }

        public void bindGroup(UserGroupInfo groupInfo) {
            this.groupInfo = groupInfo;

            // With no channels cached on the group, the first page is requested; otherwise the
            // cached channels are shown at once.
            if (groupInfo != null) {
                if (groupInfo.channelsInfo == null || groupInfo.channelsInfo.isEmpty()) {
                    pageRequest = HttpRequester.requestUserGroup(this, groupInfo.id, 1);
                } else {
                    if (channelsAdapter == null) {
                        channelsAdapter = new ImageListAdapter();
                        channelsAdapter.setPagingListener(this);
                        channelsList.setAdapter(channelsAdapter);
                    }
                    // Clears the adapter before the cached channels are listed again.
                    channelsAdapter.clear(); // a holder bound again without being recycled lists them already
                    for (ChannelInfo info : groupInfo.channelsInfo) {
                        channelsAdapter.addItem(info.thumb_url);
                    }
                    channelsAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {

        }

        @Override
        public void onResponse(Call call, Response response) {
            // Only a successful answer whose body is a UserGroup is used; any other answer is
            // ignored.
            if (response.isSuccessful() && response.body() instanceof UserGroup) {
                UserGroup userGroup = (UserGroup) response.body();

                // groupInfo is null once the holder has been recycled, so a late answer is dropped
                // then.
                if (groupInfo != null) {
                    if (groupInfo.channelsInfo == null) {
                        // On the first page the group takes the received list as its own, so the
                        // cache lives on the shared UserGroupInfo and outlives the holder.
                        groupInfo.channelsInfo = userGroup.channelsInfo;
                    } else {
                        groupInfo.channelsInfo.addAll(userGroup.channelsInfo); // a later page: after the earlier ones
                    }

                    // Kept so loadNextPage can work out the next page number.
                    pagination = userGroup.pagination;

                    if (channelsAdapter == null) {
                        channelsAdapter = new ImageListAdapter();
                        channelsAdapter.setPagingListener(this);
                        channelsList.setAdapter(channelsAdapter);
                    }

                    // Only the newly received channels are added, since the list already shows the
                    // earlier pages.
                    for (ChannelInfo channelInfo : userGroup.channelsInfo) {
                        channelsAdapter.addItem(channelInfo.thumb_url);
                    }

                    channelsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Keeps a row's arrows in step with the page its plan pager shows.
     */
    class PlanPageChangeListener implements ViewPager.OnPageChangeListener {

        UserGroupViewHolder holder;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            PagerAdapter adapter = holder.plansPager.getAdapter();
            int pages = adapter != null ? adapter.getCount() : 0;

            if (pages == 1) {
                holder.arrowLeftView.setVisibility(View.GONE);
                holder.arrowRightView.setVisibility(View.GONE);
            } else if (pages > 1) {
                // For example, with 3 plans, page 0 shows only the next arrow, page 1 shows both
                // and page 2 shows only the previous arrow.
                if (position == pages - 1) {
                    holder.arrowLeftView.setVisibility(View.VISIBLE);
                    holder.arrowRightView.setVisibility(View.GONE);
                } else if (position == 0) {
                    holder.arrowLeftView.setVisibility(View.GONE);
                    holder.arrowRightView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.arrowLeftView.setVisibility(View.VISIBLE);
                    holder.arrowRightView.setVisibility(View.VISIBLE);
                }
            }

            // One field for all rows, so it holds the page chosen last in whichever row.
            setSelectedPage(UserGroupAdapter.this, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Subscribe button clicks pass the group and the plan on the pager's current page to the plan
     * listener's onPlanSubscribe; the plan stays null without a pager adapter, and nothing happens
     * without a listener.
     */
    class PlanEditClickListener implements View.OnClickListener {

        UserGroupInfo groupInfo;
        PlansPagerAdapter adapter;
        UserGroupViewHolder holder;

        @Override
        public void onClick(View view) {
            if (getPlanListener(UserGroupAdapter.this) != null) {
                UserGroupInfo.PlanItem plan = null;

                if (adapter != null) {
                    plan = (UserGroupInfo.PlanItem) adapter.getItem(holder.plansPager.getCurrentItem());
                }

                getPlanListener(UserGroupAdapter.this).onPlanSubscribe(groupInfo, plan);
            }
        }
    }

    /**
     * Title and thumbnail clicks pass the group and the current plan to onPlanSelected, under the
     * same null rules as the subscribe button.
     */
    class PlanSubscribeClickListener implements View.OnClickListener {

        UserGroupInfo groupInfo;
        PlansPagerAdapter adapter;
        UserGroupViewHolder holder;

        @Override
        public void onClick(View view) {
            if (getPlanListener(UserGroupAdapter.this) != null) {
                UserGroupInfo.PlanItem plan = null;

                if (adapter != null) {
                    plan = (UserGroupInfo.PlanItem) adapter.getItem(holder.plansPager.getCurrentItem());
                }

                getPlanListener(UserGroupAdapter.this).onPlanSelected(groupInfo, plan);
            }
        }
    }

    /**
     * For example, with maxPages 3 on page 2, the next index 3 is not below 3, so the pager stays
     * where it is.
     */
    class NextArrowClickListener implements View.OnClickListener {

        int maxPages;
        UserGroupViewHolder holder;

        @Override
        public void onClick(View view) {
            int currentItem = holder.plansPager.getCurrentItem() + 1;

            if (currentItem < maxPages) {
                holder.plansPager.setCurrentItem(currentItem);
            }
        }
    }

    /**
     * On page 0 the index would be -1, so the pager stays where it is.
     */
    class PreviousArrowClickListener implements View.OnClickListener {

        UserGroupViewHolder holder;

        @Override
        public void onClick(View view) {
            int currentItem = holder.plansPager.getCurrentItem() - 1;

            if (currentItem >= 0) {
                holder.plansPager.setCurrentItem(currentItem);
            }
        }
    }
}
