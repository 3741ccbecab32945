/*
 * Shows one category's media as a paged list and keeps a category bar's selection in step with
 * this screen. setCategory should be called before the view is built, so that building the view
 * titles the screen and shows the category's media and pagination. refresh and loadPage request
 * pages of that category by id, and onResponse displays each successful Category result and hides
 * the loading view. onDestroyView drops the category and bar references.
 */
package app.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;

import retrofit2.Call;
import retrofit2.Response;

import base.BaseListFragment;

public class CategoryDetailFragment extends BaseListFragment {

    private CategoryBarFragment listener;
    private Category category;

    public void setCategory(Category category) {
        this.category = category;
        setContent(category);
    }

    public void setListener(CategoryBarFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (listener != null) {
            // Removes the bar's highlight while this screen is paused; onResume selects it again.
            listener.clearSelection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            // Uses the id of the category given to setCategory, so a category must be set whenever
            // a bar is attached.
            listener.selectItem(this.category.categoryInfo.id);
        }
    }

    @Override
    public void refresh() {
        clearItems();
        addRequest(HttpRequester.requestCategory(this, category.categoryInfo.id, 1));
    }

    @Override
    public void loadPage(int page) {
        // Page 1 starts a fresh list, so existing items are cleared; other pages keep them.
        if (page == 1) {
            clearItems();
        }

        addRequest(HttpRequester.requestCategory(this, category.categoryInfo.id, page));
    }

    @Override
    public void onResponse(Call call, Response res) {
        if (res.isSuccessful()) {
            // Only a Category body is used; failed responses still reach the line that hides the
            // loading view.
            if (res.body() instanceof Category) {
                Category category = (Category) res.body();
                showItems(category.medias);
                setPagination(category.getPagination());
                setContent(category);
            }
        }

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getInstance() != null && category != null) {
            TypeInfo categoryInfo = getInstance().instanceInfo.categoryInfo;
            // Joins the instance's singular type title, or an empty string, with the category
            // name, e.g. "Genre Jazz" or " Jazz".
            String title = String.format("%s %s", categoryInfo != null ? categoryInfo.titleSingular : "",
                    category.categoryInfo.name);

            setTitle(title);
        }

        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (category != null) {
            showItems(category.medias);
            // Keeps the category's pagination so later page requests continue from it.
            pagination = category.pagination;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        category = null;
        listener = null;
    }
}
