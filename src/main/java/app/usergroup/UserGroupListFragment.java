/*
 * Lists user groups with their plans and passes plan clicks on to an outer UserGroupListener. For
 * a signed-in user without publisher, admin or custom permission, the subscriptions are loaded
 * page by page first. The groups in groupList are added to the adapter only after the last
 * subscription page arrives, so each row can tell whether its group is held. For other users,
 * groupList is shown at once. refresh clears the rows and reloads the first group page; the
 * refreshing flag then makes it reload the subscriptions before the groups are shown again.
 */
package app.usergroup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfoList;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import retrofit2.Call;
import retrofit2.Response;

public class UserGroupListFragment extends base.BaseListFragment implements UserGroupListener {
    private UserGroupAdapter adapter;
    /**
     * True for the publisher, admin and custom permissions; such users skip the subscription load.
     */
    private boolean canEdit;
    private UserGroupListener listener;
    /**
     * Set while a further group page is on its way, so that its answer calls onPageLoaded.
     */
    private boolean loadingMore;
    private boolean showTitle;
    private boolean viewCreated;
    private UserGroupInfoList groupList;
    private Subscriptions subscriptions;
    /**
     * Set by refresh and cleared by the first subscription answer after it; while set, a group
     * list answer waits for the subscriptions.
     */
    private boolean refreshing = false;
    private String permission = "";

    private String getUserGroupTitle() {
        TypeInfo userGroupInfo = getInstance().instanceInfo.userGroupInfo;
        // Null when the instance has no user group type info.
        return userGroupInfo != null ? userGroupInfo.title : null;
    }

    @Override
    public void loadNextPage() {
        // For example, current 1 and not last requests group page 2; onResponse appends the answer
        // to the adapter.
        if (groupList.pagination != null && !groupList.pagination.last) {
            loadingMore = true;
            loadingView.setVisibility(View.VISIBLE);
            addRequest(HttpRequester.requestUserGroupList(this, groupList.pagination.current + 1));
        }
    }

    @Override
    public void onSubscriptionRequired() {
        UserGroupListenerHelper.notifySubscriptionRequired(this);
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setGroupList(UserGroupInfoList groupList) {
        this.groupList = groupList;
    }

    public void setListener(UserGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onPlanSelected(UserGroupInfo groupInfo, UserGroupInfo.PlanItem plan) {
        if (listener != null) {
            listener.onPlanSelected(groupInfo, plan);
        }
    }

    @Override
    public void refresh() {

        loadingView.setVisibility(View.VISIBLE);
        // The rows are cleared at once and come back only after both the groups and the
        // subscriptions have been reloaded.
        adapter.clear();
        refreshing = true;
        addRequest(HttpRequester.requestUserGroupList(this, 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only this pair of request code and result code triggers a reload.
        if (requestCode == 6000 && resultCode == 6100){
            refresh();
        }
    }

    @Override
    public void onPlanSubscribe(UserGroupInfo groupInfo, UserGroupInfo.PlanItem plan) {

        // With no subscriptions loaded, subscribing is allowed; otherwise
        // Subscriptions.canSubscribe decides from the instance's subscription_multiple setting.
        boolean canSubscribe = subscriptions != null ? subscriptions.canSubscribe(EitvApplication.currentInstanceInfo.subscription_multiple) : true;

        if (listener != null) {
            // A group the user already holds goes through to onPlanSubscribe even when no further
            // subscription is allowed; any other group gets onSubscriptionRequired instead.
            if (!canSubscribe && !groupInfo.subscribed) {
                listener.onSubscriptionRequired();
            } else {
                listener.onPlanSubscribe(groupInfo, plan);
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        super.onFailure(call, t);
        Log.d("Failure", "failure");
    }

    @Override
    public void onResponse(Call call, Response response) {
        // isAdded skips answers that arrive after the fragment has left its activity.
        if (response.isSuccessful() && isAdded()) {
            if (response.body() instanceof Subscriptions) {

                Subscriptions subscriptionPage = (Subscriptions)response.body();

                // Later pages are appended to the list already held; the first answer, or the
                // first answer after a refresh, replaces that list and clears the refreshing flag.
                if(subscriptions != null && !refreshing){
                    subscriptions.subscriptions.addAll(subscriptionPage.subscriptions);
                } else{
                    subscriptions = subscriptionPage;
                    refreshing = false;
                }

                // The adapter keeps the same object, so pages appended later are seen by rows
                // bound after them.
                adapter.setSubscriptions(subscriptions);

                // A page without pagination gets a default one so the read below does not fail.
                if(subscriptionPage.pagination == null){
                    subscriptionPage.pagination = new Pagination();
                }

                // Groups are shown once the last subscription page has arrived
                if(subscriptionPage.pagination.last){
                    adapter.addAll( groupList.userGroupList);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                }else{
                    // For example, on page 1 of several, this requests page 2 and waits for it
                    // before showing any group.
                    int page = subscriptionPage.pagination.current + 1;
                    addRequest(HttpRequester.requestUserSubscriptions(this, getUser().userInfo.id, page, false));
                }
            }
            if (response.body() instanceof UserGroupInfoList) {

                // groupList keeps only the latest page received, while the adapter holds every
                // page added so far.
                groupList = (UserGroupInfoList)response.body();

                // After a refresh the groups wait for a fresh subscription load, whose last page
                // then adds them.
                if(refreshing){
                    addRequest(HttpRequester.requestUserSubscriptions(this, getUser().userInfo.id, 1, false));
                    loadingView.setVisibility(View.VISIBLE);
                }else{
                    adapter.addAll(groupList.userGroupList);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    // Only an answer to loadNextPage calls onPageLoaded.
                    if (loadingMore) {
                        loadingMore = false;
                        onPageLoaded();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if(getUser() != null) {
            permission = getUser().userInfo.permission;
            if (permission != null && !permission.isEmpty()) {
                canEdit = permission.equals("publisher") || permission.equals("admin") || permission.equals("custom");
            }
        }

        // viewCreated is cleared in onDestroyView, so each new view gets a new adapter.
        if (!viewCreated) {

            adapter = new UserGroupAdapter(getInstance(), getUser());

            if (showTitle) {
                adapter.setSubtitle(getUserGroupTitle());
            }
            adapter.clear(); // adds the header row only when there is a title

            adapter.setPagingListener(this);
            adapter.setUser(getUser());
            adapter.setPlanListener(this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // A signed-in user without edit rights needs their subscriptions before any group is
            // shown, since each row's button depends on them.
            if (getUser() != null && !canEdit) {

                if(subscriptions ==  null){
                    addRequest(HttpRequester.requestUserSubscriptions(this, getUser().userInfo.id, 1, false));
                    loadingView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }

            } else {
                if (groupList!= null) {
                    adapter.addAll(groupList.userGroupList);
                    emptyView.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();

                loadingView.setVisibility(View.GONE);
            }

            viewCreated = true;
        } else if (adapter != null && adapter.items != null && adapter.items.size() > 0){
            emptyView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the model lists in place, including each group's channels that the row holders
        // cached on it, so anything else holding the same objects sees them empty.
        if (groupList != null) {
            for (UserGroupInfo info : groupList.userGroupList) {
                if (info.channelsInfo != null && info.channelsInfo.size() > 0)
                    info.channelsInfo.clear();
            }

            groupList.userGroupList.clear();
            groupList.pagination = null;
        }

        if(subscriptions != null){
            subscriptions.subscriptions.clear();
            subscriptions.pagination = null;
        }

        subscriptions = null;

        adapter = null;
        listener = null;
    }
}
