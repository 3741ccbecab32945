/*
 * Binds a page's media items or slider items into cards in a RecyclerView, with paging and an
 * optional auto-scrolling carousel. The view type set by setPageViewType decides whether each item
 * is bound as a full-width SliderItem or as a MediaInfo card. A card's size and shown details
 * follow poster mode and the current instance's display flags. Binding the last media card calls
 * loadNextPage, which fetches the next page of the current PageItem and appends it to both that
 * item's media list and the adapter's items. Binding a slider starts a Timer that moves the list
 * forward every five seconds on the main thread, and binding a media card stops it.
 */
package app.pagelist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.ImageMetadata;
import com.telraren.eitvcloudapi.model.PageMedia;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.pages.PageItem;
import com.telraren.eitvcloudapi.model.pages.SliderItem;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.media.MediaListAdapter;
import ui.callbacks.MediaSliderListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.CurrencyFormatter;
import utils.ThemeUtils;
import images.ImageLoader;

public class PageListAdapter extends MediaListAdapter {

    /**
     * Page whose media is listed; loadNextPage reads its id and pagination and appends fetched
     * media to it, and setPageItem may replace it while a request is in flight.
     */
    private PageItem pageItem;
    private LayoutInflater inflater;
    /**
     * Set in onAttachedToRecyclerView; the auto-scroll task reads and scrolls it, so the adapter
     * must be attached before that task first runs.
     */
    private RecyclerView recyclerView;
    private int scrollOffset=0;
    private MediaSliderListener listener;
    /**
     * Card width in pixels, recomputed in createMediaHolder; onBindViewHolder sizes thumbnails and
     * titles from it, which works because a holder is always created before it is bound.
     */
    private int posterWidth;
    /**
     * At most one auto-scroll timer from this adapter: setAutoScroll cancels any existing one
     * before creating or dropping it.
     */
    private Timer timer;
    /**
     * 1 makes onBindViewHolder treat every item as a SliderItem; any other value treats items as
     * MediaInfo.
     */
    private int viewType = 0;
    /**
     * Instance captured once at construction; every app_poster_* and app_display_* flag and the
     * parental-rating position used while binding are read from it.
     */
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();
    private User user = EitvApplication.getApplication().getCurrentUser();
    /**
     * Chooses between the poster image and flag set (app_poster_*) and the thumbnail image and
     * flag set (app_display_*) for every media card.
     */
    private boolean posterMode;
    private int screenWidth;
    /**
     * Set while a next-page request is in flight so that repeated binds of the last card start
     * only one request; both callbacks clear it.
     */
    private boolean loadingPage;

    /**
     * Hands the application's current instance and user, plus the given flags and group info, to
     * the base adapter; the inflater is taken from the given context for createMediaHolder.
     */
    public PageListAdapter(boolean flag, boolean isLogged, UserGroupInfo userGroupInfo, PageItem pageItem, Context context) {
        super(EitvApplication.getApplication().getCurrentInstance(), EitvApplication.getApplication().getCurrentUser(), flag, isLogged, userGroupInfo);
        this.pageItem = pageItem;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns true only when the view is non-null, shown with all its ancestors, and its on-screen
     * rectangle overlaps the device display; the auto-scroll task uses it to skip scrolling a list
     * that is off screen.
     */
    public static boolean isViewVisible(View mView) {
        if (mView == null)
            return false;

        if (!mView.isShown())
            return false;

        final Rect actualPosition = new Rect();
        // Fills actualPosition with the part of the view visible in window coordinates; intersect
        // then reports whether that part overlaps a rectangle the size of the system display.
        mView.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
        return actualPosition.intersect(screen);
    }

    /**
     * Fetches the page after pagination.current for the current PageItem and appends its media; it
     * does nothing when there is no page item or page media, when the last page is already loaded,
     * or while a request is pending.
     */
    public void loadNextPage(){
    if(this.pageItem != null) {
        final PageMedia pageMedia = this.pageItem.page_item_values.pageMedia;

        if (pageMedia == null || pageMedia.pagination.last || loadingPage)
            return;
        else{
                // The id is captured before the request so the response can be dropped if
                // setPageItem has switched to a different page in the meantime.
                final String pageId = pageItem.id;
                loadingPage = true;
                HttpRequester.requestPageMedias(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingPage = false;
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call request, Response response) {
                        loadingPage = false;
                        if (response.isSuccessful() && response.body() instanceof PageMedia) {
                            PageMedia newPage = (PageMedia) response.body();
                            if(pageId.equals(pageItem.id)) {
                                // Both the page item's own media list and pagination are updated,
                                // so the next call requests the page after this one and stops once
                                // pagination.last is true.
                                pageItem.page_item_values.pageMedia.medias.addAll(newPage.medias);
                                pageItem.page_item_values.pageMedia.pagination = newPage.pagination;
                                // The insert range starts at the old size; for example 20 items
                                // plus 10 fetched notifies an insert at index 20 with count 10.
                                int start = items.size();
                                items.addAll(newPage.medias);
                                notifyItemRangeInserted(start, newPage.medias.size());
                            }
                        }
                    }
                }, pageItem.id, pageItem.page_item_values.pageMedia.pagination.current + 1);
            }
        }

    }
    @Override
    public void setClickListener(MediaSliderListener listener) {
        this.listener=listener;
    }

    @Override
    public RecyclerView.ViewHolder createMediaHolder(ViewGroup parent) {
        // Width of the display in pixels from the application's resources, used both for the
        // full-width slider and for the card width.
        float displayWidth=EitvApplication.getApplication().getResources().getDisplayMetrics().widthPixels;

        // Two cards share 90 percent of the display width; for example a 1080 pixel display gives
        // (1080 * 0.9) / 2 = 486 pixels per card.
        posterWidth=(int)((displayWidth*0.9)/2);
        screenWidth=(int)(displayWidth);

        View itemView = inflater.inflate(R.layout.components_page_list_item, parent, false);
        return new PageItemViewHolder(itemView);
    }
    public void setPageViewType(int type) {
        this.viewType=type;
    }
    public void setPosterMode(boolean mode) {
        this.posterMode=mode;
    }

    public void setPageItem(PageItem pageItem) {
        this.pageItem=pageItem;
    }
    /**
     * true replaces any running timer with a new one whose first tick is after 5000 ms and then
     * every 5000 ms; false cancels and drops the timer.
     */
    public void setAutoScroll(boolean active) {
        if(active) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // the list is read and scrolled on the main thread
                    recyclerView.post(() -> {
                        if (isViewVisible(recyclerView)) {
                            // Casting the layout manager requires the list to use a
                            // LinearLayoutManager; a position of -1 means nothing is laid out, and
                            // that tick is skipped.
                            int visiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            if (visiblePosition >= 0) {
                                // Steps one item forward and wraps to the start from the last
                                // item; with 5 items, first visible 4 scrolls to 0 and first
                                // visible 2 scrolls to 3.
                                int newPosition = visiblePosition == recyclerView.getAdapter().getItemCount() - 1 ? 0 : visiblePosition + 1;
                                recyclerView.smoothScrollToPosition(newPosition);
                            }
                        }
                    });
                }
            }, 5000, 5000);
        }else{
            if(timer!=null){
                timer.cancel();
                timer=null;
            }
        }

    }
    /**
     * Keeps a reference to the host list because the auto-scroll task needs it to read positions
     * and to post work to the main thread.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView=recyclerView;

    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {

        if (genericHolder instanceof PageItemViewHolder) {
            PageItemViewHolder holder = (PageItemViewHolder) genericHolder;
            // view type 1 shows slider items
            if (viewType == 1) {

                // The cast requires items to hold SliderItem objects whenever viewType is 1; the
                // tag is what onItemClick later dispatches on.
                final SliderItem item = (SliderItem) items.get(position);
                holder.mainLayout.setTag(item);
                // Slider cards have square corners (0 dp) while media cards use 8 dp, so the
                // radius is set on every bind because holders are reused across both kinds.
                holder.cardView.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f,
                        EitvApplication.getApplication().getResources().getDisplayMetrics()));
                // The slider image spans the full screen width; its height comes from
                // CurrencyFormatter.scaleHeight given the image's thumb width and height and that
                // screen width.
                holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(screenWidth,CurrencyFormatter.scaleHeight(item.image_metadata.thumb_width, item.image_metadata.thumb_height,screenWidth)));
                // Hides the info overlay, progress and playlist bar that a holder may still show
                // from an earlier media bind.
                holder.infoShadow.setVisibility(View.GONE);
                holder.infoLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.playlistBar.setVisibility(View.GONE);
                // A direct image URL is preferred; otherwise the smallest available thumbnail is
                // chosen in the order 180p, 240p, 480p, and an empty string is passed when none
                // exists.
                if(item.image_url!=null){
                    ImageLoader.load(EitvApplication.getApplication(), item.image_url, holder.thumbnail);
                }else {
                    ImageMetadata.ThumbData thumbs=item.image_metadata.thumbs;
                    String smallerThumb;

                    if (thumbs.resolution_180p!=null) {
                        smallerThumb=thumbs.resolution_180p.url;
                    }else if (thumbs.resolution_240p!=null) {
                        smallerThumb=thumbs.resolution_240p.url;
                    }else if (thumbs.resolution_480p!=null) {
                        smallerThumb=thumbs.resolution_480p.url;
                    } else {
                        smallerThumb = "";
                    }
                    ImageLoader.load(EitvApplication.getApplication(), smallerThumb, holder.thumbnail);
                }
                // Each slider bind restarts the five-second carousel timer from the beginning.
                setAutoScroll(true);
            } else {

                // The item at position must be a MediaInfo here; a null entry leaves the holder as
                // it was and returns.
                final MediaInfo mediaInfo = (MediaInfo) items.get(position);
                // verify that the mediaInfo is not null
                if(mediaInfo == null)
                    return;
                holder.mainLayout.setTag(mediaInfo);
                holder.cardView.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                        EitvApplication.getApplication().getResources().getDisplayMetrics()));
                // The first card gets 20 pixels of left padding and the rest 10, so the row starts
                // further from the edge while cards stay 10 apart.
                int padding=position==0?20:10;
                holder.mainLayout.setPadding(padding,0,10,0);
                int height=0;
                int width=0;
                // In poster mode the height is derived from the original poster's width and height
                // at posterWidth.
                if(posterMode) {
                    holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(posterWidth, CurrencyFormatter.scaleHeight(mediaInfo.image_metadata.posters.original.width, mediaInfo.image_metadata.posters.original.height,posterWidth)));
                }else{
                    // Videos size from the 180p thumbnail and other types from the generic thumb;
                    // any exception, such as a missing thumbnail entry, falls back to thumb_width
                    // and thumb_height.
                    try {
                        if(mediaInfo.type.equals("video")) {
                            height = CurrencyFormatter.scaleHeight(mediaInfo.image_metadata.thumbs.resolution_180p.width, mediaInfo.image_metadata.thumbs.resolution_180p.height, posterWidth);
                        }else{
                            height = CurrencyFormatter.scaleHeight(mediaInfo.image_metadata.thumbs.thumb.width, mediaInfo.image_metadata.thumbs.thumb.height, posterWidth);
                        }
                        width = posterWidth;
                    }catch (Exception e){
                        height = CurrencyFormatter.scaleHeight(mediaInfo.image_metadata.thumb_width, mediaInfo.image_metadata.thumb_height, posterWidth);
                        width = posterWidth;
                    }
                    holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(width,height));
                }
                holder.infoLayout.setVisibility(View.VISIBLE);

                holder.titleText.setWidth(posterWidth);

                // Each detail below is shown or hidden according to one instance flag, taken from
                // the poster set in poster mode and from the display set otherwise.
                if(posterMode?instance.instanceInfo.app_poster_title:instance.instanceInfo.app_display_title) {
                    holder.titleText.setText(mediaInfo.name);

                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.infoShadow.setVisibility(View.VISIBLE);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }

                if(posterMode?instance.instanceInfo.app_poster_created_at:instance.instanceInfo.app_display_created_at) {
                    holder.publishDateText.setText(mediaInfo.time_ago_in_words);
                    holder.publishDateText.setVisibility(View.VISIBLE);
                } else {
                    holder.publishDateText.setVisibility(View.GONE);
                }

                final boolean isMedia = mediaInfo.type.equals("video") || mediaInfo.type.equals("audio");
                final boolean isPlaylist = mediaInfo.type.equals("playlist");
                final boolean isPage = mediaInfo.type.equals("page");

                // Duration appears only for video or audio items with a non-empty duration string
                // and the duration flag on.
                if((isMedia && (posterMode ? instance.instanceInfo.app_poster_duration : instance.instanceInfo.app_display_duration)) && mediaInfo.duration != null && !mediaInfo.duration.isEmpty() && !mediaInfo.type.equals("event")) {
                    holder.durationText.setText(mediaInfo.duration);
                    holder.durationText.setVisibility(View.VISIBLE);
                } else {
                    holder.durationText.setVisibility(View.GONE);
                }

                // Progress is hidden when the flag is off or for playlists and pages; video or
                // audio with a saved view time shows a percentage, and embed, quiz or file items
                // that were viewed show a full bar.
                if(!(posterMode?instance.instanceInfo.app_poster_progress:instance.instanceInfo.app_display_progress) || isPlaylist || isPage) {
                    holder.progressBar.setVisibility(View.GONE);
                }
                else if(mediaInfo.last_view_time>0 && isMedia){
                                holder.progressBar.setVisibility(View.VISIBLE);
                                    // Percent of the item watched, from integer division; for
                                    // example last_view_time 30 with duration_in_seconds "120"
                                    // gives 30 * 100 / 120 = 25.
                                    int progress = mediaInfo.last_view_time * 100 / Integer.parseInt(mediaInfo.duration_in_seconds);
                                    holder.progressBar.setProgress(progress);
                        }else if((mediaInfo.type.equals("embed")|| mediaInfo.type.equals("quiz")|| mediaInfo.type.equals("file")) && mediaInfo.last_view_time>0){
                            holder.progressBar.setProgress(100);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }else{
                            holder.progressBar.setVisibility(View.GONE);
                        }
             // Runs after the duration block so that a playlist always hides the duration and
             // shows its media count, with the singular string only when the count is exactly 1.
             if(isPlaylist){
                 holder.playlistBar.setVisibility(View.VISIBLE);
                 holder.durationText.setVisibility(View.GONE);
                holder.playlistQtyText.setText(String.format(Locale.getDefault(), "%d", mediaInfo.num_media));
                if (mediaInfo.num_media == 1) {
                    holder.playlistText.setText(EitvApplication.getApplication().getResources().getString(R.string.media));
                } else {
                    holder.playlistText.setText(EitvApplication.getApplication().getResources().getString(R.string.media_s));
                }
            }else{
                holder.playlistBar.setVisibility(View.GONE);
            }

                // Comment, rating and view counts are never shown for playlists, whatever the
                // flags say.
                if((posterMode?instance.instanceInfo.app_poster_comments:instance.instanceInfo.app_display_comments) && !isPlaylist) {
                    holder.commentCountText.setText(String.format(Locale.getDefault(), "%d", mediaInfo.comments));
                    holder.commentCountText.setVisibility(View.VISIBLE);
                    holder.commentIcon.setVisibility(View.VISIBLE);

                } else {
                    holder.commentCountText.setVisibility(View.GONE);
                    holder.commentIcon.setVisibility(View.GONE);
                }

                if((posterMode?instance.instanceInfo.app_poster_rating:instance.instanceInfo.app_display_rating)&&!isPlaylist) {
                    holder.likeCountText.setText(String.format(Locale.getDefault(), "%d", mediaInfo.likes));
                    holder.dislikeCountText.setText(String.format(Locale.getDefault(), "%d", mediaInfo.deslikes));

                    holder.likeIcon.setVisibility(View.VISIBLE);
                    holder.dislikeIcon.setVisibility(View.VISIBLE);
                    holder.likeCountText.setVisibility(View.VISIBLE);
                    holder.dislikeCountText.setVisibility(View.VISIBLE);

                } else {
                    holder.likeIcon.setVisibility(View.GONE);
                    holder.dislikeIcon.setVisibility(View.GONE);
                    holder.likeCountText.setVisibility(View.GONE);
                    holder.dislikeCountText.setVisibility(View.GONE);
                }

                if((posterMode?instance.instanceInfo.app_poster_views:instance.instanceInfo.app_display_views) && !isPlaylist) {
                    holder.viewCountText.setText(String.format(Locale.getDefault(), "%d", mediaInfo.views));
                    holder.viewIcon.setVisibility(View.VISIBLE);
                    holder.viewCountText.setVisibility(View.VISIBLE);
                } else {
                    holder.viewIcon.setVisibility(View.GONE);
                    holder.viewCountText.setVisibility(View.GONE);
                }
                // Both live markers are reset on every bind, so only an event item bound now can
                // show them on a reused holder.
                holder.liveViewText.setVisibility(View.GONE);
                holder.liveViewIcon.setVisibility(View.GONE);

                if(mediaInfo.type.equals("event")){
                    // Despite the name, this reads the duration flag, which decides whether the
                    // live text is shown for events.
                    boolean displayProgress=posterMode?instance.instanceInfo.app_poster_duration:instance.instanceInfo.app_display_duration;
                    // For one particular server name the live marker is the live drawable, loaded
                    // only if the resource resolves; every other server shows the live text
                    // instead.
                    if (HttpRequester.SERVER.equals("spfcplay")) {
                        Drawable drawable=androidx.core.content.res.ResourcesCompat.getDrawable(holder.liveViewIcon.getResources(), R.drawable.live,null);
                        if(drawable!=null) {
                            holder.liveViewIcon.setVisibility(View.VISIBLE);
                            ImageLoader.loadDrawable(this.inflater.getContext(), R.drawable.live, holder.liveViewIcon);
                        }
                    } else {
                        if(displayProgress)
                            holder.liveViewText.setVisibility(View.VISIBLE);
                    }
                }
                // The rating icon is shown only when the instance does not set the position to
                // "hidden" and the item has a rating; CurrencyFormatter.setParentalRatingIcon
                // picks the icon from the rating and its auto-classification.
                if (!instance.instanceInfo.parental_rating_display_position.equals("hidden") && mediaInfo.parental_rating != null) {
                    holder.parentalRatingIcon.setVisibility(View.VISIBLE);
                    CurrencyFormatter.setParentalRatingIcon(holder.parentalRatingIcon, mediaInfo.parental_rating,mediaInfo.parental_rating_autoclassification,false);
                } else {
                    holder.parentalRatingIcon.setVisibility(View.GONE);
                }

                try{
                    // Chooses the poster thumb in poster mode, the 180p thumbnail for videos, and
                    // the generic thumb otherwise; a missing entry raises an exception that falls
                    // back to poster_url or thumb_url.
                    ImageLoader.load(EitvApplication.getApplication(), posterMode?mediaInfo.image_metadata.posters.thumb.url:mediaInfo.type.equals("video")?mediaInfo.image_metadata.thumbs.resolution_180p.url:mediaInfo.image_metadata.thumbs.thumb.url, holder.thumbnail);
                }catch (Exception e){
                    e.printStackTrace();
                    ImageLoader.load(EitvApplication.getApplication(), posterMode?mediaInfo.poster_url:mediaInfo.thumb_url, holder.thumbnail);
                }

                // Binding the last item starts the next-page request, so the list keeps growing as
                // the user reaches its end.
                if(position == items.size()-1) {
                    // need to add more Videos from next page
                    loadNextPage();
                }
                // Media lists never auto-scroll, so any carousel timer left running from a slider
                // bind is stopped.
                setAutoScroll(false);
            }

        }

    }

    /**
     * Clearing the thumbnail keeps a reused holder from showing the previous item's image until
     * the new one loads.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder genericHolder) {
        if (genericHolder instanceof PageItemViewHolder) {
            ((PageItemViewHolder) genericHolder).thumbnail.setImageDrawable(null);
        }
    }

    /**
     * Looks up every card view once, sends clicks on the main layout to the listener, and applies
     * the instance's colours once when the holder is created.
     */
    class PageItemViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout mainLayout;
        FrameLayout cardMainLayout;
        LinearLayout infoLayout;
        CardView cardView;
        RelativeLayout infoShadow;
        ImageView parentalRatingIcon;
        AppCompatTextView titleText;
        AppCompatTextView publishDateText;
        AppCompatTextView durationText;
        AppCompatImageView thumbnail;
        ProgressBar progressBar;
        AppCompatTextView commentCountText;
        AppCompatTextView likeCountText;
        AppCompatTextView dislikeCountText;
        AppCompatTextView viewCountText;
        AppCompatImageView commentIcon;
        AppCompatImageView likeIcon;
        AppCompatImageView dislikeIcon;
        AppCompatImageView viewIcon;
        LinearLayout playlistBar;
        AppCompatTextView playlistQtyText;
        AppCompatTextView playlistText;
        RelativeLayout previewLockedLayout;
        AppCompatImageView previewIcon;
        AppCompatTextView liveViewText;
        ImageView liveViewIcon;

        PageItemViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.page_item_main_layout);
            cardMainLayout = view.findViewById(R.id.page_item_card_main_layout);
            cardView = view.findViewById(R.id.page_item_card_view);
            infoShadow = view.findViewById(R.id.page_item_card_info_shadow);
            parentalRatingIcon = view.findViewById(R.id.page_item_card_parental_rating);
            titleText = view.findViewById(R.id.page_item_card_title);
            publishDateText = view.findViewById(R.id.page_item_card_publish_date);
            durationText = view.findViewById(R.id.page_item_card_duration);
            thumbnail = view.findViewById(R.id.page_item_card_thumbnail);
            progressBar = view.findViewById(R.id.page_item_card_list_progress);
            commentCountText = view.findViewById(R.id.page_item_card_comment_count);
            likeCountText = view.findViewById(R.id.page_item_card_like_count);
            dislikeCountText = view.findViewById(R.id.page_item_card_dislike_count);
            viewCountText = view.findViewById(R.id.page_item_card_view_count);
            commentIcon = view.findViewById(R.id.page_item_card_comment_icon);
            likeIcon = view.findViewById(R.id.page_item_card_like_icon);
            dislikeIcon = view.findViewById(R.id.page_item_card_dislike_icon);
            viewIcon = view.findViewById(R.id.page_item_card_view_icon);
            playlistBar = view.findViewById(R.id.page_item_card_playlist_bar);
            playlistQtyText = view.findViewById(R.id.page_item_card_playlist_qty);
            playlistText = view.findViewById(R.id.page_item_card_playlist_text);
            previewLockedLayout = view.findViewById(R.id.page_item_card_preview_locked);
            previewIcon = view.findViewById(R.id.page_item_card_preview_icon);
            liveViewText= view.findViewById(R.id.page_item_card_live_view);
            liveViewIcon= view.findViewById(R.id.page_item_image_live_view);
            infoLayout = view.findViewById(R.id.page_item_card_info_layout);

            mainLayout.setOnClickListener(this::onItemClick);

            applyInstanceTheme(EitvApplication.getApplication().getCurrentInstance());
        }
        /**
         * Dispatches on the tag set during binding: MediaInfo goes to onMediaSelected and
         * SliderItem to onSliderItemSelected; with no listener or another tag the click is
         * ignored.
         */
        private void onItemClick(View view) {
            if(listener!=null) {
                if(view.getTag() instanceof MediaInfo)
                    listener.onMediaSelected((MediaInfo) view.getTag());
                else if(view.getTag() instanceof SliderItem)
                    listener.onSliderItemSelected((SliderItem) view.getTag());
            }
        }

        /**
         * Colours are applied only when the instance is non-null and ThemeUtils.hasCustomColors()
         * is true; otherwise the layout's own colours stay.
         */
        public void applyInstanceTheme(Instance instance) {
            if(instance != null) {
                if (ThemeUtils.hasCustomColors()) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so both instance colours must be valid colour strings.
                    int primaryColorBg = Color.parseColor(instance.instanceInfo.color_primary_bg);
                    int primaryColorFont = Color.parseColor(instance.instanceInfo.color_primary_font);
                    TypedValue factor = new TypedValue();
                    EitvApplication.getApplication().getResources().getValue(R.dimen.media_shadow_transparency_factor, factor, true);
                    // The dark colour is the primary background with its alpha adjusted by the
                    // float read from the media_shadow_transparency_factor dimension.
                    int darkBgColor = ThemeUtils.adjustAlpha(primaryColorBg, factor.getFloat());

                    // With three evenly spaced stops the shadow stays transparent over the top
                    // half of the info area and fades to the dark colour at the bottom, keeping
                    // the text over the image readable.
                    int[] gradColor = new int[] {
                            Color.parseColor("#00000000"), // Transparent
                            Color.parseColor("#00000000"), // Transparent
                            darkBgColor
                    };
                    GradientDrawable infoShadowDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, gradColor);
                    infoShadowDrawable.setCornerRadius(0.f);
                    infoShadow.setBackground(infoShadowDrawable);

                    titleText.setTextColor(primaryColorFont);
                    publishDateText.setTextColor(primaryColorFont);
                    durationText.setTextColor(primaryColorFont);
                    durationText.setBackgroundColor(darkBgColor);
                    commentCountText.setTextColor(primaryColorFont);
                    likeCountText.setTextColor(primaryColorFont);
                    dislikeCountText.setTextColor(primaryColorFont);
                    viewCountText.setTextColor(primaryColorFont);
                    // The progress drawable and the icons are tinted with SRC_ATOP, which
                    // recolours their drawn pixels and leaves transparent areas untouched.
                    progressBar.getProgressDrawable().setColorFilter(darkBgColor, PorterDuff.Mode.SRC_ATOP);
                    commentIcon.setColorFilter(primaryColorFont, PorterDuff.Mode.SRC_ATOP);
                    likeIcon.setColorFilter(primaryColorFont, PorterDuff.Mode.SRC_ATOP);
                    dislikeIcon.setColorFilter(primaryColorFont, PorterDuff.Mode.SRC_ATOP);
                    viewIcon.setColorFilter(primaryColorFont, PorterDuff.Mode.SRC_ATOP);
                    liveViewText.setTextColor(primaryColorFont);
                    liveViewText.setBackgroundColor(darkBgColor);
                    previewIcon.setColorFilter(primaryColorFont, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }
}
