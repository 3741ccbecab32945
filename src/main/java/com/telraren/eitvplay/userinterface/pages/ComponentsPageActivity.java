/*
 * Builds a page screen from a MediaInfo passed in the intent, stacking one inflated row per page
 * item into a vertical container, each with a title and a horizontal list. Rows backed by slider
 * items are filled at once. Other rows start empty and are filled when an asynchronous page-media
 * request for that item answers. Taps on a media or slider item come back through
 * MediaSliderListener, which opens the content or binds the slider item. Every adapter is kept so
 * that auto-scroll can be stopped on destroy.
 */
package com.telraren.eitvplay.userinterface.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;

import utils.ThemeUtils;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.PageMedia;
import com.telraren.eitvcloudapi.model.pages.PageItem;
import com.telraren.eitvcloudapi.model.pages.SliderItem;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import app.pagelist.PageListAdapter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ui.callbacks.MediaSliderListener;
import ui.callbacks.SliderItems;

import base.BaseActivity;

public class ComponentsPageActivity extends BaseActivity implements MediaSliderListener
{
    private Instance instance;
    private LinearLayout mainContainer;
    private Toolbar toolbar;
    /**
     * Holds one adapter per row, in creation order, only so onDestroy can switch off auto-scroll
     * on each one.
     */
    private final List<PageListAdapter> adapters = new ArrayList<>();

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_components_page);
        instance = EitvApplication.getApplication().getCurrentInstance();
        mainContainer = findViewById(R.id.components_page_activity_main_container);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        // The logo, back button and toolbar styling are set up only when the support action bar
        // exists; otherwise the back button keeps its layout default.
        if (supportActionBar != null) {
            supportActionBar.setCustomView(R.layout.actionbar);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            AppCompatImageView actionBarImage = supportActionBar.getCustomView().findViewById(R.id.action_bar_image);
            actionBarImage.setOnClickListener(this::returnToMain);

            AppCompatImageButton backButton = findViewById(R.id.back_bt);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener((View v) -> onBackButtonClicked(v));

            ThemeUtils.applyToolbarStyle(toolbar, instance);
            ThemeUtils.applyBackButtonStyle(backButton, instance);
        }

        // the page (a media of type "page" made of components): one row per item
        MediaInfo page = (MediaInfo) getIntent().getSerializableExtra("media_info");
        ThemeUtils.styleLayout(mainContainer, instance);
        // The "media_info" extra must be present with a non-null item list, or this loop throws.
        // An empty list leaves the container with no rows.
        for (PageItem item : page.page_items) {
            showPageItem(item);
        }
    }

    // A row of the page: a slider of its items, or media cards whose first page is asked for here
    private void showPageItem(PageItem item) {
        // The row takes the container as parent for its layout params but is not attached until
        // the end, after its adapter is set.
        View row = getLayoutInflater().inflate(R.layout.components_page_row, mainContainer, false);
        AppCompatTextView title = row.findViewById(R.id.components_page_row_title);
        RecyclerView list = row.findViewById(R.id.components_page_row_list);
        title.setText(item.page_item_text);
        ThemeUtils.applyTextColor(title, instance);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // This activity is the click target, so it receives onMediaSelected and
        // onSliderItemSelected for every row.
        PageListAdapter adapter = new PageListAdapter(false, false, null, item, this);
        adapter.setClickListener(this);
        adapters.add(adapter);
        // A non-null slider list, even an empty one, makes the row a slider (view type 1) and
        // skips the network request.
        if (item.page_item_values.slider_items != null) {
            adapter.setPageViewType(1);
            adapter.addAll(item.page_item_values.slider_items);
        } else {
            adapter.setPosterMode(item.page_item_values.carousel_poster);
            // Requests page 1 of the item's medias by item id. A successful PageMedia body is
            // stored on the item and appended to the adapter. A failed or other response leaves
            // the row with no cards.
            HttpRequester.requestPageMedias(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful() && response.body() instanceof PageMedia) {
                        item.page_item_values.pageMedia = (PageMedia) response.body();
                        adapter.addAll(item.page_item_values.pageMedia.medias);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            }, item.id, 1);
        }
        // The list has its adapter before any response arrives, so a late response only needs
        // notifyDataSetChanged to show.
        list.setAdapter(adapter);
        mainContainer.addView(row);
    }

    @Override
    public void onMediaSelected(MediaInfo info) {
        // Opens the chosen media with the current instance and user.
        openContent(info, instance, EitvApplication.currentUser);
    }

    @Override
    public void onSliderItemSelected(SliderItem item) {
        SliderItems.bindSliderItem(this, item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the sliders stop scrolling
        for (PageListAdapter adapter : adapters) {
            adapter.setAutoScroll(false);
        }
    }

    @Override
    public void onCookiesCleanup()
    {
    }

    @Override
    public void onFragmentAttached(Fragment fragment)
    {
    }

    @Override
    public void onNetworkStateChanged(boolean connected)
    {
    }

    @Override
    public void onSessionExpired()
    {
    }
}
