/*
 * Shows the user's subscriptions in a paged list backed by SubscriptionAdapter. The caller
 * supplies the first page through setSubscriptions and the row callback through setListener, both
 * before onCreateView, which wires them into a new adapter. loadNextPage and refresh request
 * pages, and onResponse appends each returned page to the adapter and the stored Subscriptions
 * while replacing its pagination.
 */
package achievement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import base.BaseListFragment;

public class SubscriptionsFragment extends BaseListFragment {

    /*
     * FIELDS
     */
    private Subscriptions subscriptions;
    /**
     * Given to the adapter only in onCreateView, so setting it afterwards never reaches existing
     * rows.
     */
    private SubscriptionActionListener listener;
    private SubscriptionAdapter adapter;

    /*
     * DEFAULT METHODS
     */
    @Override
    public void loadNextPage() {
        // Nothing is requested until setSubscriptions has supplied a first page with pagination.
        if (subscriptions == null)
            return;

        if (!subscriptions.pagination.last) {
            // Requests the page after pagination.current, for example page 2 after page 1, unless
            // the last page is already loaded.
            addRequest(HttpRequester.requestUserSubscriptions(this, getUser().userInfo.id, subscriptions.pagination.current + 1, false));
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(SubscriptionActionListener listener) {
        this.listener = listener;
    }

    public void setSubscriptions(Subscriptions subscriptions) {
        this.subscriptions = subscriptions;
    }

    @Override
    public void refresh() {
        // Clears both the adapter rows and the stored list, so the page 1 response rebuilds the
        // list from an empty state. The stored Subscriptions must already exist.
        super.refresh();

        adapter.clear();
        subscriptions.subscriptions.clear();
        loadingView.setVisibility(View.VISIBLE);
        HttpRequester.requestUserSubscriptions(this, getUser().userInfo.id, 1, false);
    }

    @Override
    public void showItems(List<?> items) {
        for (Object object : items) {
            if (object instanceof SubscriptionInfo) {
                adapter.addItem(object);
                emptyView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this specific pair of request and result codes goes back one step on the parent
        // back stack; every other result is ignored.
        if (requestCode == 1000 && resultCode == 1100) {
            getParentFragmentManager().popBackStack(); // back to the account page
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.body() instanceof Subscriptions) {
            Subscriptions subscriptions = (Subscriptions) response.body();
            showItems(subscriptions.subscriptions);
            this.subscriptions.subscriptions.addAll(subscriptions.subscriptions);
            this.subscriptions.pagination = subscriptions.pagination;
            onPageLoaded();
        }
        // The loading view is hidden after every response, whether or not a page was added.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        TypeInfo userGroupInfo = getInstance().instanceInfo.userGroupInfo;
        String subtitle = userGroupInfo != null ? userGroupInfo.title : null;
        adapter = new SubscriptionAdapter(getActivity(), getInstance(), getUser(), false, false);
        adapter.setSubtitle(subtitle);
        adapter.addHeader();
        // Visible by default until showItems adds a SubscriptionInfo.
        emptyView.setVisibility(View.VISIBLE);
        adapter.setPagingListener(this);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
        if (subscriptions == null) return rootView;
        showItems(subscriptions.subscriptions);
        pagination = subscriptions.pagination;
        return rootView;
    }

}
