/*
 * Shows medias in a horizontal strip that pages itself. The setters store the header, source and
 * restriction settings, and onCreateView reads them once to build the header and a
 * MediaListAdapter seeded with items. The adapter reports the strip's end through loadNextPage,
 * which marks a page as loading and calls the subclass's loadMoreContent. The subclass answers
 * with addMedias and then finishLoading. A click goes from the adapter to onMediaSelected, which
 * passes the media on with the bound source.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.pages.SliderItem;

import java.util.List;

import app.media.MediaListAdapter;
import ui.callbacks.MediaResultListener;
import ui.callbacks.MediaSliderListener;
import ui.callbacks.Refreshable;
import utils.ThemeUtils;

/**
 * A horizontal strip of medias (the medias of a sub-channel...) under a header, that asks for the next page
 * (loadMoreContent) when its last media is shown. A click reports the media and the source it came from.
 */
public abstract class BasePagedMediaFragment extends BaseDetailFragment implements Refreshable, MediaSliderListener {

    private RecyclerView recyclerView;
    private ProgressBar loadingView;
    private MediaListAdapter adapter;
    private List<?> items;
    private Object source;
    private MediaResultListener resultListener;
    private String title;
    private String subChannelTitle;
    private int headerColor;
    private boolean showHeader;
    private boolean firstSubChannel;
    private boolean allowRestricted;
    private boolean restricted;
    /**
     * Set only by loadNextPage and cleared only by finishLoading, so at most one page request is
     * on its way at a time.
     */
    private boolean loading;

    // Asks for the next page; the answer ends with finishLoading()
    public abstract void loadMoreContent();

    // The medias shown first
    public void setItems(List<?> items) {
        // The settings stored by these setters are read only in onCreateView, so they must be set
        // before the view is created to take effect.
        this.items = items;
    }

    // The channel or sub-channel the medias come from, reported with a click
    public void bindSource(Object source) {
        this.source = source;
    }

    public void setResultListener(MediaResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }

    // The first sub-channel strip also shows the title of the sub-channels above its own
    public void setFirstSubChannel(boolean firstSubChannel) {
        this.firstSubChannel = firstSubChannel;
    }

    public void setSubChannelTitle(String subChannelTitle) {
        this.subChannelTitle = subChannelTitle;
    }

    // Whether restricted content may be asked for
    public void setAllowRestricted(boolean allowRestricted) {
        this.allowRestricted = allowRestricted;
    }

    // Restricted medias are shown locked
    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean isRestricted() {
        return restricted;
    }

    // Adds a page of medias to the strip
    public void addMedias(List<MediaInfo> medias) {
        // The adapter exists only between onCreateView and onDestroyView, so a page must arrive
        // while the view is alive.
        adapter.addAll(medias);
        adapter.notifyDataSetChanged();
    }

    public void finishLoading() {
        // If a subclass never calls this after loadMoreContent, loading stays true and the strip
        // never asks for another page.
        loading = false;
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void loadNextPage() {
        // For example, if the last media is shown twice while page 2 is still loading, the second
        // call finds loading true and does nothing.
        if (!loading) {
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
            loadMoreContent();
        }
    }

    @Override
    public void onMediaSelected(MediaInfo info) {
        // Without a result listener, a click on a media is ignored.
        if (resultListener != null) {
            resultListener.onMediaResult(info, source);
        }
    }

    @Override
    public void onSliderItemSelected(SliderItem item) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.paged_media_layout, container, false);
        LinearLayout header = rootView.findViewById(R.id.paged_media_header);
        AppCompatTextView titleView = rootView.findViewById(R.id.paged_media_title);
        AppCompatTextView subChannelTitleView = rootView.findViewById(R.id.paged_media_subchannel_title);
        recyclerView = rootView.findViewById(R.id.paged_media_list);
        loadingView = rootView.findViewById(R.id.paged_media_progress);

        header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        // The color is applied as given; if it was never set it stays 0, which is a fully
        // transparent color.
        header.setBackgroundColor(headerColor);
        titleView.setText(title);
        subChannelTitleView.setText(subChannelTitle);
        // Only the first strip shows the sub-channel title, and only when one was set; a later
        // strip hides it even if it has a title.
        subChannelTitleView.setVisibility(firstSubChannel && subChannelTitle != null ? View.VISIBLE : View.GONE);
        ThemeUtils.applyTextColor(titleView, getInstanceConfig());
        ThemeUtils.applyTextColor(subChannelTitleView, getInstanceConfig());
        ThemeUtils.styleProgressBar(loadingView, getInstanceConfig());

        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Unlike the plain list, no user group is passed to the adapter here.
        adapter = new MediaListAdapter(getInstanceConfig(), getCurrentUser(), restricted, false, null);
        adapter.setClickListener(this);
        adapter.setPagingListener(this);
        // With no items, the strip starts empty until the first page arrives.
        if (items != null) {
            adapter.addAll(items);
        }
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter holds this fragment as its click and paging listener, so it is detached from
        // the list and dropped along with the view.
        recyclerView.setAdapter(null);
        adapter = null;
    }
}
