/*
 * Shows a titled horizontal row of media cards, keeps one card selected, and leaves paging in more
 * items from the network to subclasses. onCreateView builds the row once from the list given to
 * setMediaList, and addMediaItem inflates each card. A click highlights the card, scrolls to it
 * and passes its MediaInfo to the selection listener. Clicking the last card calls refresh, where
 * a subclass sends a request with this fragment as the Retrofit callback, and the subclass's
 * onResponse appends cards and clears loading. focusNext and focusPrevious move the selection with
 * wrap-around; while loading is set they retry every 100 ms.
 */
package app.media.list;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.widgets.EiTVHorizontalScrollView;

import images.ImageLoader;

import java.util.LinkedList;

import utils.CurrencyFormatter;
import utils.ThemeUtils;
import base.BaseDetailFragment;
import ui.callbacks.Refreshable;
import ui.callbacks.ResultListener;
import retrofit2.Call;
import retrofit2.Callback;

public abstract class MediaListFragment extends BaseDetailFragment implements Callback, Refreshable, ResultListener
{
    @Override
    public abstract void refresh();

    /**
     * Called by onCreateView after the scroll view is set up but before mediaContainer is looked
     * up, so on the first build mediaContainer is still null here.
     */
    public abstract void onPrepareList();

    /**
     * Used only while needsInitialFocus is true, so only the first card whose id matches is
     * preselected.
     */
    private String focusedMediaId;
    private boolean needsInitialFocus = true;
    /**
     * The card layout tagged with its MediaInfo that is currently highlighted; the click handler
     * and the focus moves both read it.
     */
    protected View selectedView;

    /**
     * Held by reference, not copied, so the clear() in onDestroyView also empties the list the
     * caller passed in.
     */
    private LinkedList<MediaInfo> mediaList;
    private String headerTitle;

    protected LinearLayout mediaContainer;
    private EiTVHorizontalScrollView scrollView;
    private ResultListener selectionListener;
    /**
     * True while a page request is pending; subclasses set and clear it, and setLoading does not
     * change it.
     */
    protected boolean loading;
    /**
     * Read once when the fragment is constructed; after onDestroyView sets it to null, new cards
     * get the accent colour.
     */
    protected Instance instance = EitvApplication.getApplication().getCurrentInstance();
    /**
     * Subclasses notify it in onResponse; the deferred focus runnables synchronize on it before
     * they check loading.
     */
    protected final Object lock = new Object();
    private ProgressBar progressBar;
    private View rootView;

    /**
     * With no selection, indexOfChild gives -1, so index 0 is clicked; past the end getChildAt
     * returns null and the move wraps. For example, with 5 cards and the fifth selected, index 5
     * gives null and child 0 is clicked. An empty or released container throws, and the exception
     * is caught and printed.
     */
    private void clickNext()
    {
        try {
            int currentIndex = mediaContainer.indexOfChild(selectedView) + 1;
            View child = mediaContainer.getChildAt(currentIndex);
            if(child == null)
            {
                child = mediaContainer.getChildAt(0);
            }
            child.callOnClick();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of clickNext: index -1 gives null and wraps to the last card, so with the first of
     * five selected the fifth is clicked.
     */
    private void clickPrevious()
    {
        try {
            int currentIndex = mediaContainer.indexOfChild(selectedView) - 1;
            View child = mediaContainer.getChildAt(currentIndex);
            if(child == null)
            {
                child = mediaContainer.getChildAt(mediaContainer.getChildCount() - 1);
            }
            child.callOnClick();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void scrollToView(View v)
    {
        // The x position is read now, but the scroll runs 300 ms later on the Looper of the
        // calling thread.
        final int x = (int)v.getX();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) { // the view may be gone by now
                    scrollView.smoothScrollTo(x, 0);
                }
            }
        }, 300);
    }

    /**
     * Results that are not views, or that arrive with no listener set, are ignored; for a card,
     * its tag (the MediaInfo set in addMediaItem) is forwarded.
     */
    @Override
    public void onResult(Object result)
    {
        if(selectionListener != null && result instanceof View)
        {
            View v = (View)result;
            scrollToView(v);
            selectionListener.onResult(v.getTag());
        }
    }

    @Override
    public void onInstanceChanged(Instance instance) {

    }

    /**
     * The card is inflated without being attached, so needsChildView decides whether it is
     * appended to mediaContainer; it is returned in both cases.
     */
    protected View addMediaItem(MediaInfo media, boolean needsChildView)
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.eitv_player_list_item_layout, mediaContainer, false);
        v.setPadding(5,5,5,5);
        AppCompatTextView name = v.findViewById(R.id.simple_media_name);
        AppCompatImageView thumb = v.findViewById(R.id.simple_media_thumb);
        AppCompatImageView lockedIcon = v.findViewById(R.id.simple_media_locked_icon);
        View playlistIcon = v.findViewById(R.id.simple_media_playlist_icon);
        ImageView parentalRating = v.findViewById(R.id.simple_media_parental_rating);
        // Colour of the preselection highlight: the instance's primary background, otherwise the
        // accent colour, and 0 (transparent) when there is no activity.
        int primaryColor = 0;
        if(instance != null && ThemeUtils.hasCustomColors())
        {
            primaryColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
            int primaryFont = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font);
            int halfTransparentColor = ColorUtils.setAlphaComponent(primaryColor, 127);
            lockedIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            name.setTextColor(primaryFont);
            name.setBackgroundColor(halfTransparentColor);
        }else
        {
            if(getActivity() != null)
            {
                primaryColor = getActivity().getResources().getColor(R.color.colorAccent);
            }
        }

        playlistIcon.setVisibility(View.GONE);
        name.setText(media.name);
        ImageLoader.load(this, media.thumb_url, thumb);

        LinearLayout mainLayout = v.findViewById(R.id.simple_media_main_layout);
        mainLayout.setTag(media);

        // The rating badge shows unless the instance hides ratings or the media has no rating.
        if(!EitvApplication.currentInstanceInfo.parental_rating_display_position.equals("hidden") && media.parental_rating != null)
        {
            parentalRating.setVisibility(View.VISIBLE);
            CurrencyFormatter.setParentalRatingIcon(parentalRating, media.parental_rating, media.parental_rating_autoclassification, true);
        }else
        {
            parentalRating.setVisibility(View.GONE);
        }

        // Blocked media are dimmed to alpha 100 of 255 and get no click listener, so clicking
        // cannot select them.
        if (media.playlist_blocked) {
            lockedIcon.setVisibility(View.VISIBLE);
            thumb.setImageAlpha(100);
        }
        else {
            thumb.setImageAlpha(255);
            lockedIcon.setVisibility(View.GONE);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one card stays highlighted: the previous one is reset to transparent
                    // first.
                    if(selectedView != null)
                    {
                        selectedView.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                    }
                    selectedView = v;
                    int bgColor = 0;
                    if(instance != null && ThemeUtils.hasCustomColors()) {
                        bgColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
                    }else
                    {
                        if(getActivity() != null)
                        {
                            bgColor = getActivity().getResources().getColor(R.color.colorAccent);
                        }
                    }
                    selectedView.setBackgroundColor(bgColor);
                    onResult(selectedView);
                    // the last item was picked: load the next page
                    if(mediaContainer.indexOfChild(selectedView) == mediaContainer.getChildCount() - 1)
                    {
                        refresh();
                    }
                }
            });
        }

        if(needsChildView)
            mediaContainer.addView(v);

        // Focus is requested on the next global layout pass, and the listener then removes itself
        // so it runs only once.
        if(needsInitialFocus && media.id.equals(focusedMediaId))
        {
            selectedView = mainLayout;
            selectedView.setBackgroundColor(primaryColor);
            selectedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {
                    selectedView.requestFocusFromTouch();
                    selectedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            needsInitialFocus = false;
        }
        return v;
    }

    /**
     * While a page is loading, the move is deferred: the runnable re-posts itself every 100 ms
     * until loading is false, so new cards are in the container before clickNext counts them.
     */
    public void focusNext()
    {
        if(loading)
        {
            // wait until the pending page has been added
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock)
                    {
                        try
                        {
                            if (loading) { new Handler().postDelayed(this, 100); return; }
                            clickNext();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else {
            clickNext();
        }
    }

    public void focusPrevious()
    {
        if(loading)
        {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock)
                    {
                        try
                        {
                            if (loading) { new Handler().postDelayed(this, 100); return; }
                            clickPrevious();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else {
            clickPrevious();
        }
    }

    /**
     * Called by subclasses after they append a page: 300 ms later it moves the row 50 px right and
     * hides the progress bar, leaving the loading field unchanged.
     */
    protected void scrollForward()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) { // the view may be gone by now
                    scrollView.scrollTo(scrollView.getScrollX() + 50, scrollView.getScrollY());
                    setLoading(false);
                }
            }
        }, 300);
    }

    public void setSelectionListener(ResultListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // the page did not come: it may be asked for again, and focus moves on
        loading = false;
    }

    public void setFocusedMediaId(String focusedMediaId)
    {
        this.focusedMediaId = focusedMediaId;
    }

    public void setMediaList(LinkedList<MediaInfo> mediaList)
    {
        this.mediaList = mediaList;
    }

    public void setHeaderTitle(String headerTitle)
    {
        this.headerTitle = headerTitle;
    }

    /**
     * Needs the view to exist, since progressBar is null before onCreateView and after
     * onDestroyView.
     */
    protected void setLoading(boolean loading)
    {
        progressBar.setVisibility(loading?View.VISIBLE:View.GONE);
    }

    /**
     * Builds the view only while rootView is null and otherwise returns the kept view;
     * setMediaList must be called first, because each item of mediaList becomes a card.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(rootView == null) {
            //wrapper of header and scrollview
            rootView = inflater.inflate(R.layout.media_list_layout, container, false);

            View headerLayout = rootView.findViewById(R.id.header_layout);
            AppCompatTextView header = headerLayout.findViewById(R.id.default_line_header_text);
            AppCompatImageView headerLine = headerLayout.findViewById(R.id.default_line_header_line);
            progressBar = rootView.findViewById(R.id.list_progress_bar);
            progressBar.setVisibility(View.GONE);
            if(instance != null && ThemeUtils.hasCustomColors())
            {
                int primaryColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
                header.setTextColor(primaryColor);
                headerLine.getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
                progressBar.getIndeterminateDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            }

            // A null or empty title hides the whole header.
            if (headerTitle != null && !headerTitle.isEmpty()) {
                header.setText(headerTitle);
                headerLayout.setVisibility(View.VISIBLE);
            } else {
                headerLayout.setVisibility(View.GONE);
            }

            scrollView = rootView.findViewById(R.id.media_scrollview_layout);
            scrollView.setBottomReachedListener(MediaListFragment.this);
            onPrepareList();
            mediaContainer = rootView.findViewById(R.id.media_list);
            for(MediaInfo media : mediaList)
            {
                addMediaItem(media, true);
            }
        }
        return rootView;
    }

    /**
     * Drops every view and data reference, so the next onCreateView builds a new root view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseLayout(rootView);
        if(mediaList != null)
        {
            mediaList.clear();
        }
        mediaList = null;
        focusedMediaId = null;
        rootView = null;
        progressBar = null;
        headerTitle = null;
        scrollView = null;
        selectionListener = null;
        instance = null;
        mediaContainer = null;
        selectedView = null;
    }
}
