/*
 * Shows an already loaded list of achievements in a recycler view, under a header whose subtitle
 * is the instance's achievement type title. The list and click listener are handed in through
 * setters before the view is created. onCreateView builds the adapter, shows every item at once
 * and records pagination as a single last page.
 */
package achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.Achievement;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;

import java.util.ArrayList;
import java.util.List;

import base.BaseListFragment;

public class AchievementListFragment extends BaseListFragment {
    private AchievementAdapter adapter;
    /**
     * Starts empty, so showItems has a list to iterate even if setAchievements is never called.
     */
    private List<Achievement> achievements = new ArrayList<>();
    private OnAchievementClickListener clickListener;

    public void setAchievements(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    /**
     * Must be set before onCreateView, because that is where the listener is copied into the
     * adapter.
     */
    public void setClickListener(OnAchievementClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Entries that are not Achievement objects are skipped. The adapter must already exist, so
     * this works only after onCreateView has built it.
     */
    @Override
    public void showItems(List<?> achievements) {
        for (Object o : achievements) {
            if (!(o instanceof Achievement)) {
                continue;
            }
            adapter.addItem(o);
        }
        loadingView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When the instance has no achievement type info, the header subtitle stays null.
        TypeInfo typeInfo = getInstance().instanceInfo.achievementInfo;
        String subtitle = null;
        if (typeInfo != null) {
            subtitle = typeInfo.title;
        }
        adapter = new AchievementAdapter(getInstance(), getUser());
        adapter.setSubtitle(subtitle);
        adapter.addHeader();

        // The loading view is shown only briefly, since showItems just below hides it once the
        // items are added.
        loadingView.setVisibility(View.VISIBLE);
        adapter.setClickListener(clickListener);
        recyclerView.setAdapter(adapter);
        showItems(achievements);

        // The whole list is shown at once, as a single last page
        pagination = new Pagination();
        pagination.last = true;
        pagination.current = 1;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (achievements != null) {
            // Clears the very list object passed to setAchievements, so the caller's list is
            // emptied too.
            achievements.clear();
        }
        achievements = null;
        adapter = null;
        clickListener = null;
    }
}
