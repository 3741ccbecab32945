/*
 * Shows a list of MediaInfo records as ViewPager pages, inflating a fresh general_media_pager_item
 * view and PagerItemHolder for each page instantiateItem creates. The page view itself is returned
 * as the page key, which is why isViewFromObject compares by identity and destroyItem just removes
 * the view. Each page's visible parts (description, playlist bar, progress, comment, rating and
 * view counts, parental rating, lock overlay) are chosen from the item's type and flags in
 * EitvApplication.currentInstanceInfo. A tap passes the tagged MediaInfo to the
 * MediaResultListener, and addItems appends new records to the same list the caller passed in.
 */
package app.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;

import utils.CurrencyFormatter;
import utils.ThemeUtils;

import images.ImageLoader;

import java.util.List;
import java.util.Locale;

import ui.callbacks.MediaResultListener;

public class MediaPagerAdapter extends PagerAdapter {

    private Context context;

    private Instance instance;

    private User user;
    private boolean isLocked;
    private boolean isGuest;

    private List<MediaInfo> items;
    private MediaResultListener clickListener;

    private LayoutInflater inflater;

    /**
     * The items list is stored as given, not copied, so addItems and the caller share the same
     * list. isLocked goes to the lock check as its second flag.
     */
    public MediaPagerAdapter(android.content.Context context, Instance instance, User user, List<MediaInfo> items, boolean isLocked, boolean isGuest, MediaResultListener clickListener) {
        this.context = context;
        this.instance = instance;
        this.user = user;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.isLocked = isLocked;
        this.isGuest = isGuest;
        this.clickListener = clickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view instantiateItem returned, so removing it detaches that page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are not recycled here: every call inflates a new view and holder, so no reset of
        // earlier state is needed.
        View view = inflater.inflate(R.layout.general_media_pager_item, container, false);
        PagerItemHolder holder = new PagerItemHolder(view);

        final MediaInfo item = items.get(position);

        holder.pagerLayout.setTag(item);

        holder.titleText.setText(item.name);

        // A null or empty description hides the text view entirely rather than leaving a blank
        // line.
        if (item.description != null && !item.description.isEmpty()) {
            holder.descriptionText.setText(item.description);
        } else {
            holder.descriptionText.setVisibility(android.view.View.GONE);
        }

        final boolean isPlaylist = item.type.equals("playlist");
        final boolean isQuiz = item.type.equals("quiz");

        if (isPlaylist) {
            holder.playlistBar.setVisibility(android.view.View.VISIBLE);
            // Count and label are separate views; 1 uses the media string and 0 or 2+ use media_s.
            holder.playlistQtyText.setText(String.format(Locale.getDefault(), "%d", item.num_media));
            if (item.num_media == 1) {
                holder.playlistText.setText(context.getResources().getString(R.string.media));
            } else {
                holder.playlistText.setText(context.getResources().getString(R.string.media_s));
            }
        } else {
            holder.playlistBar.setVisibility(android.view.View.GONE);
        }

        // Hidden when the progress flag is off, or for playlists and quizzes.
        if (!EitvApplication.currentInstanceInfo.app_display_progress || isPlaylist || isQuiz) {
            holder.progressBar.setVisibility(android.view.View.GONE);
        } else {
            // Embeds, archives and pages seen before show as full (100). Unseen ones, and other
            // types without a view time or duration, keep the bar as the layout defines it.
            if ((item.type.equals("embed") || item.type.equals("archive") || item.type.equals("page")) && item.last_view_time > 0) {
                // embeds, archives and pages already seen: full progress bar
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(100);
            } else if (item.last_view_time > 0 && item.duration_in_seconds != null) {
                // set progress for the other medias
                holder.progressBar.setVisibility(View.VISIBLE);
                int progress = MediaListAdapter.viewedPercent(item);
                holder.progressBar.setProgress(progress);
            }
        }

        // Only the text is set in the else branches; the icons keep the layout's own visibility. A
        // null instance hides the comment, rating and view groups, even though the flags
        // themselves are read from currentInstanceInfo.
        if (instance == null || !EitvApplication.currentInstanceInfo.app_display_comments || isPlaylist || isQuiz) {
            holder.commentIcon.setVisibility(android.view.View.GONE);
            holder.commentCountText.setVisibility(android.view.View.GONE);
        } else {
            holder.commentCountText.setText(String.format(Locale.getDefault(), "%d", item.comments));
        }

        if (instance == null || !EitvApplication.currentInstanceInfo.app_display_rating || isPlaylist || isQuiz) {
            holder.likeIcon.setVisibility(android.view.View.GONE);
            holder.dislikeIcon.setVisibility(android.view.View.GONE);
            holder.likeCountText.setVisibility(android.view.View.GONE);
            holder.dislikeCountText.setVisibility(android.view.View.GONE);
        } else {
            holder.likeCountText.setText(String.format(Locale.getDefault(), "%d", item.likes));
            // The dislike count comes from the item's deslikes field.
            holder.dislikeCountText.setText(String.format(Locale.getDefault(), "%d", item.deslikes));
        }

        if (instance == null || !EitvApplication.currentInstanceInfo.app_display_views || isPlaylist || isQuiz) {
            holder.viewIcon.setVisibility(android.view.View.GONE);
            holder.viewCountText.setVisibility(android.view.View.GONE);
        } else {
            holder.viewCountText.setText(String.format(Locale.getDefault(), "%d", item.views));
        }

        // Here "hidden" or a missing rating hides the icon; otherwise the shared helper draws it
        // with autoclassification taken into account.
        if (EitvApplication.currentInstanceInfo.parental_rating_display_position.equals("hidden") || item.parental_rating == null) {
            holder.parentalRatingIcon.setVisibility(android.view.View.GONE);
        } else {
            holder.parentalRatingIcon.setVisibility(android.view.View.VISIBLE);
            CurrencyFormatter.setParentalRatingIcon(holder.parentalRatingIcon, item.parental_rating, item.parental_rating_autoclassification, false);
        }

        ImageLoader.load(context, item.thumb_url, holder.thumbnail);

        // The lock check gets null in place of a user group. Locked pages lose the tap listener
        // set in the holder constructor, and unlocked ones keep it.
        if (CurrencyFormatter.isMediaLocked(isGuest, isLocked, item.security, user, null)) {
            holder.lockedLayout.setVisibility(android.view.View.VISIBLE);
            holder.pagerLayout.setOnClickListener(null);
        } else {
            holder.lockedLayout.setVisibility(android.view.View.GONE);
        }

        // The view must be attached to the container before it is returned, as PagerAdapter
        // requires.
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold view references; the pager never recycles it.
     */
    public class PagerItemHolder extends RecyclerView.ViewHolder {

        FrameLayout pagerLayout;

        AppCompatTextView titleText;
        AppCompatTextView descriptionText;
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
        ImageView parentalRatingIcon;

        LinearLayout playlistBar;
        AppCompatTextView playlistQtyText;
        AppCompatTextView playlistText;

        RelativeLayout lockedLayout;
        AppCompatImageView lockedThumb;

        public PagerItemHolder(android.view.View view) {
            super(view);

            pagerLayout = view.findViewById(R.id.pager_item_main_layout);
            titleText = view.findViewById(R.id.pager_item_title);
            descriptionText = view.findViewById(R.id.pager_item_description);
            thumbnail = view.findViewById(R.id.pager_item_thumbnail);
            progressBar = view.findViewById(R.id.pager_item_progress);
            commentCountText = view.findViewById(R.id.pager_item_comment_count);
            likeCountText = view.findViewById(R.id.pager_item_like_count);
            dislikeCountText = view.findViewById(R.id.pager_item_dislike_count);
            viewCountText = view.findViewById(R.id.pager_item_view_count);
            commentIcon = view.findViewById(R.id.pager_item_comment_icon);
            likeIcon = view.findViewById(R.id.pager_item_like_icon);
            dislikeIcon = view.findViewById(R.id.pager_item_dislike_icon);
            viewIcon = view.findViewById(R.id.pager_item_view_icon);
            parentalRatingIcon = view.findViewById(R.id.pager_item_parental_rating);
            playlistBar = view.findViewById(R.id.pager_item_playlist_bar);
            playlistQtyText = view.findViewById(R.id.pager_item_playlist_qty);
            playlistText = view.findViewById(R.id.pager_item_playlist_text);
            lockedLayout = view.findViewById(R.id.pager_item_preview_locked);
            lockedThumb = view.findViewById(R.id.pager_item_preview_locked_thumb);

            pagerLayout.setOnClickListener(view1 -> onItemClick(view1));

            // Runs once per page, with the adapter's instance; applyColors' parameter shadows that
            // field.
            applyColors(instance);
        }

        private void onItemClick(android.view.View view) {
            if (clickListener != null) {
                // The second argument is always null from this adapter.
                clickListener.onMediaResult((MediaInfo) view.getTag(), null);
            }
        }

        public void applyColors(Instance instance) {
            // Colour strings come from currentInstanceInfo; an unparseable one makes
            // Color.parseColor throw IllegalArgumentException.
            if (instance != null && ThemeUtils.hasCustomColors()) {
                final int fontColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font);
                final int bgColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);

                // SRC_IN recolours the progress drawable's existing shape, while SRC_ATOP on the
                // icons keeps their transparency.
                progressBar.getProgressDrawable().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);

                titleText.setTextColor(fontColor);
                descriptionText.setTextColor(fontColor);

                commentCountText.setTextColor(fontColor);
                likeCountText.setTextColor(fontColor);
                dislikeCountText.setTextColor(fontColor);
                viewCountText.setTextColor(fontColor);

                commentIcon.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
                likeIcon.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
                dislikeIcon.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
                viewIcon.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);

                lockedThumb.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

    }

    /**
     * Uses List.contains, so duplicates are judged by MediaInfo.equals and each check scans the
     * list. Appends keep the order of newItems and change the caller's shared list in place.
     */
    public void addItems(List<MediaInfo> newItems){
        for(MediaInfo item : newItems){
            if (!items.contains(item)) {
                items.add(item);
            }
        }
    }

}
