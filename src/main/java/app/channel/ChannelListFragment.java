/*
 * Lists channels through ChannelListAdapter, filled from one of three sources chosen at view
 * creation. The source is either a ChannelInfoList handed in, a list of channel ids fetched one by
 * one, or neither, which leaves the list empty until a page is requested. Paging and refresh go
 * through the channel-list request, and onResponse appends each returned page and stores its
 * pagination. The loading view's visibility acts as the flag that keeps page requests to one at a
 * time.
 */
package app.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import java.util.List;

import base.BaseListFragment;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class ChannelListFragment extends BaseListFragment {

    private ChannelListAdapter adapter;
    private boolean hideFollow;
    private ChannelSelectListener listener;
    private ChannelInfoList channelInfoList;
    private List<String> channelIds;

    @Override
    public void loadNextPage() {
        // Returns on the last page or while the loading view is showing, so repeated binds of the
        // last row start only one request, which asks for page current + 1.
        if (pagination.last || loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        addRequest(HttpRequester.requestChannelList(this, pagination.current + 1));
    }

    public void setChannelListener(ChannelSelectListener listener) {
        this.listener = listener;
    }

    public void setChannelInfoList(ChannelInfoList channelInfoList) {
        this.channelInfoList = channelInfoList;
    }

    public void setChannelIds(List<String> channelIds) {
        this.channelIds = channelIds;
    }

    public void setHideFollow(boolean hideFollow) {
        this.hideFollow = hideFollow;
    }

    @Override
    public void refresh() {
        // Shows loading, empties the adapter (clear keeps the header row when there is a title)
        // and requests page 1.
        loadingView.setVisibility(View.VISIBLE);
        adapter.clear();
        adapter.notifyDataSetChanged();
        addRequest(HttpRequester.requestChannelList(this, 1));
    }

    @Override
    public void showItems(List<?> items) {
        // Adds only ChannelInfo entries. The empty view hides on the first one; an empty list, or
        // one with no ChannelInfo, leaves it as it was.
        for (Object o : items) {
            if (o instanceof ChannelInfo) {
                adapter.addItem(o);
                emptyView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            if (response.body() instanceof ChannelInfoList) {
                ChannelInfoList result = (ChannelInfoList)response.body();
                showItems(result.list);
                setPagination(result.pagination);
            }
        }
        // A failed or other-typed response only hides the loading view, which lets loadNextPage
        // try again.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        Instance instance = getInstance();
        // Without an instance the whole view is hidden and no adapter is made.
        if (instance==null) {
            rootView.setVisibility(View.GONE);
            return rootView;
        }

        TypeInfo typeInfo = EitvApplication.currentInstanceInfo.channelInfo;
        String title = typeInfo!=null? typeInfo.title : null;
        adapter = new ChannelListAdapter(instance, getUser(), hideFollow);
        adapter.setSubtitle(title);
        adapter.clear(); // adds the header row only when there is a title
        emptyView.setVisibility(View.VISIBLE);
        adapter.setPagingListener(this);
        adapter.setChannelListener(listener);
        recyclerView.setAdapter(adapter);

        // A handed-in list is shown at once, along with its pagination.
        if (channelInfoList!=null) {
            showItems(channelInfoList.list);
            pagination = channelInfoList.pagination;
        }
        else if (channelIds!=null) {
            // Each id gets its own channel request, so rows appear in the order the responses
            // arrive, not in id order. Failures add nothing.
            pagination = new Pagination();
            for (String id : channelIds) {
                HttpRequester.requestChannel(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            if (response.body() instanceof Channel) {
                                Channel channel = (Channel)response.body();
                                // The view can be gone when a response arrives, since
                                // onDestroyView drops the adapter; the checks skip the row in that
                                // case.
                                if (emptyView!=null && adapter!=null) {
                                    emptyView.setVisibility(View.GONE);
                                    adapter.addItem(channel.channelInfo);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }, id, 1, 1, false);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    // the channels and the listener stay while the fragment does: a view made again shows them
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handed-in list in place, which also empties it for whoever passed it in.
        if (channelInfoList != null) {
            channelInfoList.list.clear();
            channelInfoList.pagination = null;
        }
        channelInfoList = null;
        listener = null;
        if (channelIds != null) {
            channelIds = null;
        }
    }
}
