package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import java.util.ArrayList;
import java.util.List;

import app.media.MediaListAdapter;
import ui.callbacks.MediaSliderListener;
import ui.callbacks.Refreshable;
import utils.ThemeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list screen: a RecyclerView with an empty view and a loading view, paged with {@link #pagination}.
 * Used as is, it is a plain list of medias; subclasses set their own adapter and override
 * showItems, refresh, loadNextPage/loadPage and onResponse.
 */
public class BaseListFragment extends Fragment implements Refreshable, Callback {

    protected View rootView;
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected ProgressBar loadingView;
    protected Pagination pagination;

    /**
     * Both default to the application's current values when the fragment is made. The setters must
     * run before onCreateView, where the adapter is built.
     */
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();
    private User user = EitvApplication.getApplication().getCurrentUser();
    /**
     * Requests are kept so that onDestroyView can cancel them.
     */
    private final List<Call> requests = new ArrayList<>();

    // the plain media list
    private MediaListAdapter adapter;
    private List<MediaInfo> medias;
    private MediaSliderListener mediaListener;
    private UserGroupInfo userGroup;
    private String title;
    private Object content;
    /**
     * Zero (the default) gives a single column.
     */
    private int columns;
    private boolean showHeader = true;
    private boolean allowRestricted;
    private boolean restricted;

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Instance getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setMedias(List<MediaInfo> medias) {
        this.medias = medias;
    }

    public void setMediaListener(MediaSliderListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setUserGroup(UserGroupInfo userGroup) {
        this.userGroup = userGroup;
    }

    // Title of the header row
    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    // Whether restricted content may be asked for
    public void setAllowRestricted(boolean allowRestricted) {
        this.allowRestricted = allowRestricted;
    }

    // Restricted medias are shown locked unless the user subscribes to the group
    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    // The object whose items are listed (a Category...)
    public void setContent(Object content) {
        this.content = content;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    // Keeps a request so that it is cancelled with the view
    public void addRequest(Call call) {
        requests.add(call);
    }

    // Adds a page of items (here medias) to the list
    public void showItems(List<?> items) {
        // Only after onCreateView, since the adapter is made there. Items that are not MediaInfo
        // are skipped, and an empty page leaves the empty view as it was.
        for (Object item : items) {
            if (item instanceof MediaInfo) {
                adapter.addItem(item);
                emptyView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void clearItems() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    // Reloads the list from its first page
    @Override
    public void refresh() {
        // For a Home, page 1 also clears the list, so a refresh does not duplicate items.
        loadPage(1);
    }

    // Asks for the page after the current one, unless it is the last or one is on its way
    @Override
    public void loadNextPage() {
        // The visible loading view doubles as the "a page is on its way" flag. With no pagination
        // yet, nothing is asked.
        if (pagination != null && !pagination.last && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadPage(pagination.current + 1);
        }
    }

    // Asks for a page: the home's next medias (another plain list has all its medias)
    public void loadPage(int page) {
        // Only a Home is paged here; other content gets all its medias from setMedias.
        if (content instanceof Home) {
            if (page == 1) {
                clearItems();
            }
            // The answer comes back to this fragment's onResponse.
            addRequest(HttpRequester.requestHome(this, page));
        }
    }

    // A page has arrived
    public void onPageLoaded() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() instanceof Home) {
            // Pagination is replaced before the items are added, so the next loadNextPage uses the
            // new current page.
            setPagination(((Home) response.body()).pagination);
            showItems(((Home) response.body()).medias);
        }
        // This also runs when the body is not a Home, so the loading view is always hidden.
        onPageLoaded();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Failure can arrive before the view exists.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_list_layout, container, false);
        recyclerView = rootView.findViewById(R.id.base_list_recycler);
        emptyView = rootView.findViewById(R.id.base_list_empty);
        loadingView = rootView.findViewById(R.id.base_list_progress);

        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), Math.max(columns, 1)));
        ThemeUtils.styleLayout(rootView, instance);
        ThemeUtils.styleProgressBar(loadingView, instance);

        adapter = new MediaListAdapter(instance, user, restricted, false, userGroup);
        adapter.setHeaderInfo(null, showHeader ? title : null);
        adapter.clear(); // puts the header row first when there is a title
        adapter.setClickListener(mediaListener);
        adapter.setPagingListener(this);
        recyclerView.setAdapter(adapter);

        // The adapter is new for each view, so the medias are added again without duplicates.
        if (medias != null) {
            showItems(medias);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Call call : requests) {
            // Cancelled requests do not deliver their answers to a destroyed view.
            call.cancel();
        }
        requests.clear();
        // Detaching the adapter lets go of its item views.
        recyclerView.setAdapter(null);
    }
}
