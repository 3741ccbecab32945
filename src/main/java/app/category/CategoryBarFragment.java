/*
 * Hosts the horizontal category row: setters supply the items, theme instance, thumbnail mode and
 * menu listener, and onCreateView builds a RecyclerView with a CategoryBarAdapter over them. The
 * fragment is the adapter's listener, so taps come back here, go to the menu listener, and scroll
 * the tapped entry to the centre. Callers can also select by id, clear the selection or lock taps.
 * onDestroyView drops view references but keeps the items and listeners.
 */
package app.category;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.EitvMenuItem;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvplay.EitvApplication;

import utils.ThemeUtils;

import java.util.List;

import base.BaseDetailFragment;

import menu.MenuItemListener;

public class CategoryBarFragment extends BaseDetailFragment
        implements CategoryBarAdapter.CategoryBarListener {

    private View rootView;
    private Instance instance;
    private RelativeLayout mainLayout;
    private RecyclerView categoryBar;
    private List<EitvMenuItem> items;
    private EitvMenuItem selectedItem;
    private CategoryBarAdapter adapter;
    private MenuItemListener categoryListener;
    private boolean showThumbnails;
    private boolean selectionLocked;

    /**
     * While locked, taps change nothing; selectItem and clearSelection still work.
     */
    public void setSelectionLocked(boolean selectionLocked) {
        this.selectionLocked = selectionLocked;
    }

    @Override
    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    /**
     * Works only while a view exists, because the adapter is made in onCreateView and dropped in
     * onDestroyView; calls outside that do nothing.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.selectItem(null);
        }
    }

    public void selectItem(String itemId) {
        if (adapter != null) {
            adapter.selectItem(itemId);
        }
    }

    public void setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
    }

    /**
     * Read in onCreateView, so it must be set before the view is created; a home entry may be
     * inserted at its front there.
     */
    public void setItems(List<EitvMenuItem> items) {
        this.items = items;
    }

    public void setCategoryListener(MenuItemListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_bar_fragment_layout, container, false);
        mainLayout = rootView.findViewById(R.id.category_bar_main_layout);

        ThemeUtils.styleLayout(mainLayout, instance);

        // A missing or empty list hides the bar and creates no adapter, so selectItem and
        // clearSelection stay no-ops.
        if (items == null || items.size() <= 0) {
            rootView.setVisibility(View.GONE);
            return rootView;
        }

        categoryBar = rootView.findViewById(R.id.category_bar);

        Context context = getContext();

        if (context == null) {
            rootView.setVisibility(View.GONE);
            return rootView;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // Scrolls so that the target item ends up centered in the bar
                RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // Returns the shift that moves the view's centre onto the box's centre:
                        // box 0..1000 and view 100..300 give 500 - 200 = 300.
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    }
                };

                scroller.setTargetPosition(position);

                startSmoothScroll(scroller);
            }
        };

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        categoryBar.setLayoutManager(layoutManager);

        // Prepends a home entry when the home screen is enabled and the menu is not customized
        TypeInfo homeInfo = EitvApplication.currentInstanceInfo.homeInfo;
        // Checking the first id stops a view rebuilt over the same list from adding a second home
        // entry.
        if (homeInfo != null && homeInfo.enabled &&
                !EitvApplication.currentInstanceInfo.menu_customization && !"/".equals(items.get(0).id)) {
            EitvMenuItem homeItem = new EitvMenuItem();
            homeItem.id = "/";
            homeItem.available = true;
            homeItem.thumb_id = R.drawable.home;
            homeItem.url = "/";
            homeItem.selected = true;

            // The insert changes the caller's own list, so indexes seen by the caller and by the
            // adapter both count the home entry.
            items.add(0, homeItem);
        }

        adapter = new CategoryBarAdapter(instance, getContext(), this, items, showThumbnails);
        categoryBar.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        releaseLayout(mainLayout);

        if (categoryBar != null) {
            categoryBar.setAdapter(null);
        }

        mainLayout = null;
        categoryBar = null;
        selectedItem = null;
        // With the adapter gone, later selectItem and clearSelection calls do nothing until a new
        // view is built.
        adapter = null;
        rootView = null;

        super.onDestroyView();
    }

    @Override
    public void onCategorySelected(CategoryBarAdapter.CategoryBarViewHolder categoryBarViewHolder) {
        if (selectionLocked) {
            return;
        }

        // only the chosen item stays selected (the home item starts selected, selectItem selects others)
        for (EitvMenuItem item : items) {
            item.selected = false;
        }

        selectedItem = categoryBarViewHolder.item;
        selectedItem.selected = true;

        // Rebinding every row repaints both the old and the new selection.
        adapter.notifyDataSetChanged();

        categoryListener.onMenuItemSelected(selectedItem);

        if (categoryBar != null) {
            // Uses the index stored at the holder's last bind, scrolled by the centring scroller
            // above.
            categoryBar.smoothScrollToPosition(categoryBarViewHolder.position);
        }
    }

    @Override
    public void scrollTo(int position) {
        categoryBar.smoothScrollToPosition(position);
    }
}
