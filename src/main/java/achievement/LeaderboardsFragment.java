/*
 * Shows the ranking one page at a time. The first page comes through setLeaderboards before the
 * view is built. onCreateView sets up an adapter with a header, shows those ranks and registers
 * this fragment as the paging listener. When the adapter binds its last row, loadNextPage asks the
 * server for the following page, unless the pagination marks the last page or a page is already
 * loading. onResponse merges the page into the kept Leaderboards and adds its ranks to the list.
 */
package achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Leaderboards;
import com.telraren.eitvcloudapi.model.UserRank;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.List;

import base.BaseListFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The achievements ranking, paged
 */
public class LeaderboardsFragment extends BaseListFragment {

    /**
     * The ranking so far; each page that arrives replaces its pagination and extends its
     * user_ranks.
     */
    private Leaderboards leaderboards;
    private LeaderboardAdapter adapter;

    public void setLeaderboards(Leaderboards leaderboards) {
        this.leaderboards = leaderboards;
    }

    @Override
    public void loadNextPage() {
        // Without a first page there is no pagination to go on.
        if (leaderboards == null)
            return;

        // The visible loading view acts as the in-flight flag, so repeated binds of the last row
        // send a single request. For example, current 2 and not last requests page 3.
        if (!leaderboards.pagination.last && loadingView.getVisibility() != View.VISIBLE) {
            addRequest(HttpRequester.requestLeaderboards(this, leaderboards.pagination.current + 1));
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showItems(List<?> items) {
        // Entries that are not UserRank are skipped. The empty view is hidden as soon as one rank
        // is added and stays shown for an empty list.
        for (Object object : items) {
            if (object instanceof UserRank) {
                adapter.addItem(object);
                emptyView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A failed or unexpected answer adds nothing, but onPageLoaded still runs in both cases.
        if (response.isSuccessful() && response.body() instanceof Leaderboards) {
            Leaderboards page = (Leaderboards) response.body();
            // Relies on leaderboards being set, which holds because loadNextPage sends requests
            // only once it is.
            leaderboards.pagination = page.pagination;
            leaderboards.user_ranks.addAll(page.user_ranks);
            showItems(page.user_ranks);
        }
        onPageLoaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        adapter = new LeaderboardAdapter(getInstance(), getUser());
        adapter.setSubtitle(getString(R.string.leaderboards));
        adapter.addHeader();
        // Stays shown until showItems adds a first rank.
        emptyView.setVisibility(View.VISIBLE);
        adapter.setPagingListener(this);
        recyclerView.setAdapter(adapter);
        // With no ranking given, the list keeps only its header and the empty view.
        if (leaderboards == null) return rootView;
        showItems(leaderboards.user_ranks);
        pagination = leaderboards.pagination;
        return rootView;
    }
}
