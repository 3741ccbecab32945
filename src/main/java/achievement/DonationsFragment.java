/*
 * Lists the user's donations in a paged RecyclerView using DonationAdapter. The first page arrives
 * through setDonations before onCreateView, which shows it and passes its pagination to the base
 * fragment. When the adapter binds its last row, loadNextPage requests the following page.
 * onResponse then appends the result to both the adapter and the stored DonationsList and replaces
 * its pagination; onDestroy empties that list.
 */
package achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.Donation;
import com.telraren.eitvcloudapi.model.DonationsList;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import base.BaseListFragment;

public class DonationsFragment extends BaseListFragment {

    /*
     * FIELDS
     */
    private DonationsList donations;
    private DonationAdapter adapter;

    /*
     * DEFAULT METHODS
     */
    @Override
    public void loadNextPage() {
        // Without a first page from setDonations there is no pagination to continue from, so no
        // request is made.
        if (donations == null)
            return;

        if (!donations.pagination.last) {
            // Asks for the page after the current one, for example page 3 when current is 2, and
            // registers the call through addRequest.
            addRequest(HttpRequester.requestUserDonations(this, getUser().userInfo.id, donations.pagination.current + 1));
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void setDonations(DonationsList donations) {
        this.donations = donations;
    }

    @Override
    public void showItems(List<?> items) {
        // Only Donation objects are added. The empty view is hidden once any one is added, so a
        // list with none leaves it visible.
        for (Object object : items) {
            if (object instanceof Donation) {
                adapter.addItem(object);
                emptyView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.body() instanceof DonationsList) {
            DonationsList donations = (DonationsList) response.body();
            showItems(donations.donations);
            // Keeps the stored list and pagination in step with the adapter, so the next
            // loadNextPage continues from this page.
            this.donations.donations.addAll(donations.donations);
            this.donations.pagination = donations.pagination;
            onPageLoaded();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        TypeInfo info = getInstance().instanceInfo.donationInfo;
        String subtitle = info != null ? info.title : null;
        adapter = new DonationAdapter(getInstance(), getUser());
        adapter.setSubtitle(subtitle);
        adapter.addHeader();
        // Visible by default until showItems adds a donation.
        emptyView.setVisibility(View.VISIBLE);
        adapter.setPagingListener(this);
        recyclerView.setAdapter(adapter);
        if (donations == null) return rootView;
        showItems(donations.donations);
        pagination = donations.pagination;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        if (donations != null) {
            donations.donations.clear();
            donations.pagination = null;
        }
        donations = null;
    }

}
