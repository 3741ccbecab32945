/*
 * Shows categories in a CategoryMediaAdapter, either from a list supplied before the view is built
 * or from a request started by refresh. onResponse hands a successful body's entries to showItems,
 * which adds only category entries and hides the empty view once one is added.
 */
package app.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import base.BaseListFragment;

public class CategoryListFragment extends BaseListFragment {

    private CategoryClickListener listener;
    private CategoryInfoList categoryInfoList;
    private CategoryMediaAdapter mediaAdapter;

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    public void setCategoryInfoList(CategoryInfoList categoryInfoList) {
        this.categoryInfoList = categoryInfoList;
    }

    @Override
    public void loadNextPage() {

    }

    @Override
    public void refresh() {
        // The loading view stays until onResponse hides it, whether or not the request succeeded.
        loadingView.setVisibility(View.VISIBLE);
        // Clearing first makes the response replace the list rather than append to it.
        mediaAdapter.clear();
        mediaAdapter.notifyDataSetChanged();

        addRequest(HttpRequester.requestCategoryList(this, false));
    }

    @Override
    public void showItems(List<?> objects) {
        // Entries of any other type are skipped, so a list with no categories leaves the empty
        // view showing.
        for (Object object : objects) {
            if (object instanceof Category.CategoryInfo) {
                mediaAdapter.addItem(object);
                emptyView.setVisibility(View.GONE);
            }
        }

        mediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(Call call, Response res) {
        // A failed response, or a body of another type, leaves the list as it was.
        if (res.isSuccessful()) {
            if (res.body() instanceof CategoryInfoList) {
                CategoryInfoList body = (CategoryInfoList) res.body();
                showItems(body.list);
            }
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Without an instance the list is hidden and no adapter is made.
        if (getInstance() == null) {
            rootView.setVisibility(View.GONE);
            return rootView;
        }

        String title = null;
        // The title comes from the instance's category settings; when there are none it stays
        // null.
        TypeInfo categoryInfo = getInstance().instanceInfo.categoryInfo;

        if (categoryInfo != null) {
            title = categoryInfo.title;
        }

        mediaAdapter = new CategoryMediaAdapter(getInstance(), getUser());
        mediaAdapter.setSubtitle(title);
        mediaAdapter.clear(); // adds the header row only when there is a title
        mediaAdapter.setListener(listener);
        recyclerView.setAdapter(mediaAdapter);

        // Stays visible until showItems adds a category.
        emptyView.setVisibility(View.VISIBLE);

        if (categoryInfoList != null) { // none when the screen restores the fragment after a rotation
            showItems(categoryInfoList.list);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // refresh and showItems use the adapter, so they need a live view.
        mediaAdapter = null;
    }

    // the list and the listener stay while the fragment does: a view made again shows them
    @Override
    public void onDestroy() {
        super.onDestroy();

        categoryInfoList = null;
        listener = null;
    }
}
