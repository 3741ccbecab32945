/*
 * Lists the user's rentals and purchases one page at a time. The first page arrives through
 * setTvods. onCreateView fills an adapter that has a header, the action listener, and this
 * fragment as its paging listener. When the last row is bound, loadNextPage requests the following
 * page for the user, unless the last page was reached or a page is already loading. onResponse
 * merges each page into the kept list and shows its items.
 */
package achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.TvOdInfo;
import com.telraren.eitvcloudapi.model.TvOdInfoList;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.List;

import base.BaseListFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The user's rentals and purchases (TVOD), paged
 */
public class TvodsFragment extends BaseListFragment {

    /**
     * Grows with each page: its pagination is replaced and its tvods list is extended.
     */
    private TvOdInfoList tvods;
    /**
     * Passed to the adapter in onCreateView, so it must be set before the view is built.
     */
    private TvodActionListener listener;
    private TvodAdapter adapter;

    @Override
    public void loadNextPage() {
        if (tvods == null)
            return;

        // The visible loading view blocks a second request while one is in flight. For example,
        // current 1 and not last asks for page 2.
        if (!tvods.pagination.last && loadingView.getVisibility() != View.VISIBLE) {
            addRequest(HttpRequester.requestTvOdsUser(this, getUser().userInfo.id, tvods.pagination.current + 1, false));
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(TvodActionListener listener) {
        this.listener = listener;
    }

    public void setTvods(TvOdInfoList tvods) {
        this.tvods = tvods;
    }

    @Override
    public void showItems(List<?> items) {
        for (Object object : items) {
            // Only TvOdInfo items are added, and the empty view goes away with the first one.
            if (object instanceof TvOdInfo) {
                adapter.addItem(object);
                emptyView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.body() instanceof TvOdInfoList) {
            TvOdInfoList page = (TvOdInfoList) response.body();
            // tvods is non-null here, since requests are sent only after it is set.
            tvods.pagination = page.pagination;
            tvods.tvods.addAll(page.tvods);
            showItems(page.tvods);
        }
        // Called whether or not the page arrived.
        onPageLoaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        adapter = new TvodAdapter(getActivity(), getInstance(), getUser());
        adapter.setSubtitle(getString(R.string.my_tvods));
        adapter.addHeader();
        emptyView.setVisibility(View.VISIBLE);
        adapter.setPagingListener(this);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
        // With no list given, only the header and the empty view are shown.
        if (tvods == null) return rootView;
        showItems(tvods.tvods);
        pagination = tvods.pagination;
        return rootView;
    }
}
