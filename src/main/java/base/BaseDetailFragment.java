package base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;

/**
 * Base of the detail fragments (category bar, player panels, achievement detail...): the instance and the user
 * they show, the hooks their host calls, and the release of their views.
 */
public class BaseDetailFragment extends Fragment {

    protected View rootView;

    private Instance instance = EitvApplication.getApplication().getCurrentInstance();
    private User user = EitvApplication.getApplication().getCurrentUser();

    public void setInstance(Instance instance) {
        this.instance = instance;
        onInstanceChanged(instance);
    }

    public void setUser(User user) {
        this.user = user;
        onUserChanged(user);
    }

    public Instance getInstanceConfig() {
        return instance;
    }

    public User getCurrentUser() {
        return user;
    }

    // Hooks, no-ops here: the instance or the user was set
    public void onInstanceChanged(Instance instance) {
    }

    public void onUserChanged(User user) {
    }

    // Hooks, no-ops here, that the player screen calls on its panels
    public void refreshMediaFromServer() {
    }

    public void onRefresh() {
    }

    public void onPositionChanged(int newTime) {
    }

    public void onResumed() {
    }

    public void onDetached() {
    }

    public void onChatOpened() {
    }

    public void onInstanceUpdated(Instance instance) {
    }

    public void onPageSelected(int pageNumber) {
    }

    public void onHidden() {
    }

    // Removes the child fragments (e.g. the comment items before they are loaded again)
    public void clearChildFragments() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    // Lets go of a view tree that is going away: its images and its children
    public void releaseLayout(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseLayout(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
