/*
 * Binds a list of MediaInfo items into either general media tiles or channel cards, with an
 * optional header row at position 0 that shows a title with an icon and a subtitle. The header is
 * the null placeholder kept at the front of items; clear puts it back, and onCreateViewHolder
 * makes sure it is there whenever a title or subtitle is set. Tile binding reads display switches
 * from the application's current instance info to decide which counters, dates, durations and
 * progress to show, and it locks items the user may not open. Binding the last item asks the
 * paging listener for more.
 */
package app.media;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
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

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;

import utils.CurrencyFormatter;
import utils.ThemeUtils;

import images.ImageLoader;

import java.util.Locale;

public class MediaListAdapter extends BaseListAdapter {

    /**
     * Header content: title and iconUrl fill the root row and subtitle fills the second row; when
     * both texts are null or empty, no header is used.
     */
    private String title;
    private String iconUrl;
    private String subtitle;

    /**
     * A value of 1 makes createMediaHolder build channel cards; any other value builds general
     * media tiles.
     */
    private int viewType = 0;

    /**
     * instance is also used for header tinting and holder themes; user, premium, guest and
     * userGroup only feed the lock check in onBindViewHolder.
     */
    private Instance instance;
    private User user;
    private boolean premium;
    private boolean guest;
    private UserGroupInfo userGroup;

    public MediaListAdapter(Instance currInstance, User currUser, boolean isPremiumContent, boolean isGuestMode, UserGroupInfo currGroup) {
        this.instance = currInstance;
        this.user = currUser;
        this.premium = isPremiumContent;
        this.guest = isGuestMode;
        this.userGroup = currGroup;
        // Stable ids come from getItemId; RecyclerView throws IllegalStateException if this is
        // changed once observers are registered, so it is set here before the adapter is attached.
        this.setHasStableIds(true);
    }

    @Override
    public void clear() {
        // The base clear empties the list, including any header placeholder, so the null is put
        // back below when a title or subtitle is set; set header info before clearing for it to
        // take effect.
        super.clear();

        if (subtitle == null || subtitle.isEmpty()) {
            if (title == null || title.isEmpty()) {
                return;
            }
        }
        addHeader();
    }

    /**
     * Chooses the item layout by viewType, not by the RecyclerView item type, so all non-header
     * rows in one adapter share a layout.
     */
    public RecyclerView.ViewHolder createMediaHolder(ViewGroup viewGroup) {
        RecyclerView.ViewHolder holder;

        if (this.viewType != 1) {
            View view = inflater.inflate(R.layout.general_media_list_item, viewGroup, false);
            holder = new MediaHolder(view);
        } else {
            View view = inflater.inflate(R.layout.cardviewchannel, viewGroup, false);
            holder = new ChannelHolder(view);
        }
        return holder;
    }

    public Instance getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Stores the values only; rows already bound keep their old header until they are bound again.
     */
    public void setHeaderInfo(String url, String name) {
        this.iconUrl = url;
        this.title = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int getItemCount() {
        // Counts the header placeholder too, when present.
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        Object item = items.get(i);
        return item == null ? RecyclerView.NO_ID : item.hashCode(); // the item's own id, not its position
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is reported as the header type even when no header is used;
        // onCreateViewHolder then ignores the type and builds a media holder.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Each of the two header rows is hidden when its text is null or empty, so a title alone
        // shows only the root row and a subtitle alone shows only the second row.
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;

            if (this.title == null || this.title.isEmpty()) {
                HeaderHolder.getRootLayout(headerHolder).setVisibility(View.GONE);
            } else {
                HeaderHolder.getRootLayout(headerHolder).setVisibility(View.VISIBLE);
                ImageLoader.load(EitvApplication.getApplication(), iconUrl, HeaderHolder.getRootIcon(headerHolder));
                HeaderHolder.getRootName(headerHolder).setText(this.title);
            }
            if (this.subtitle == null || this.subtitle.isEmpty()) {
                HeaderHolder.getHeaderLayout(headerHolder).setVisibility(View.GONE);
            } else {
                HeaderHolder.getHeaderLayout(headerHolder).setVisibility(View.VISIBLE);
                // With custom colors the subtitle row is tinted from the instance, and left as it
                // is when there is no instance; otherwise it takes the default header tint color.
                if (ThemeUtils.hasCustomColors()) {
                    if (instance != null) {
                        ThemeUtils.tintIcon(HeaderHolder.getHeaderIcon(headerHolder), instance);
                        ThemeUtils.applyTextColor(HeaderHolder.getHeaderName(headerHolder), instance);
                    }
                } else {
                    HeaderHolder.getHeaderIcon(headerHolder).setColorFilter(EitvApplication.getApplication().getResources().getColor(R.color.general_header_icon_tint));
                }
                HeaderHolder.getHeaderName(headerHolder).setText(this.subtitle);
            }
        } else if (holder instanceof MediaHolder) {
            MediaHolder mediaHolder = (MediaHolder) holder;
            MediaInfo itemMedia = (MediaInfo) items.get(index);
            // A null header placeholder bound to a media holder leaves the holder as it was.
            if (itemMedia == null) {
                return;
            }

            // The click handler reads the item back from this tag.
            mediaHolder.mainLayout.setTag(itemMedia);
            // The shadow behind the text starts hidden, and any enabled field below shows it
            // again.
            mediaHolder.infoShadow.setVisibility(View.GONE);
            mediaHolder.progress.setVisibility(View.GONE); // shown below for the medias that have one
            if (EitvApplication.currentInstanceInfo.app_display_title) {
                mediaHolder.titleText.setText(itemMedia.name);
                mediaHolder.infoShadow.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.titleText.setVisibility(View.GONE);
            }
            if (EitvApplication.currentInstanceInfo.app_display_created_at) {
                mediaHolder.dateText.setText(itemMedia.time_ago_in_words);
                mediaHolder.dateText.setVisibility(View.VISIBLE);
                mediaHolder.infoShadow.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.dateText.setVisibility(View.GONE);
            }
            // Duration applies only to video and audio; with progress display on as well, the bar
            // shows viewedPercent, so a video with last_view_time 0 keeps a visible bar at 0.
            if ((itemMedia.type.equals("video") || itemMedia.type.equals("audio")) && EitvApplication.currentInstanceInfo.app_display_duration) {
                mediaHolder.durationText.setText(itemMedia.duration);
                mediaHolder.durationText.setVisibility(View.VISIBLE);
                if (EitvApplication.currentInstanceInfo.app_display_progress) {
                    mediaHolder.progress.setVisibility(View.VISIBLE);
                    int percProgress = viewedPercent(itemMedia);
                    mediaHolder.progress.setProgress(percProgress);
                }
            } else {
                mediaHolder.durationText.setVisibility(View.GONE);
            }

            final boolean isPlaylist = itemMedia.type.equals("playlist");

            // Second pass on the bar: video or audio with a view time shows its percent; embed,
            // quiz and file always show as complete at 100, and page does so only once viewed; for
            // playlists, or with progress display off, the bar is hidden.
            if (EitvApplication.currentInstanceInfo.app_display_progress && !isPlaylist) {
                if (itemMedia.last_view_time > 0 && (itemMedia.type.equals("video") || itemMedia.type.equals("audio"))) {
                    mediaHolder.progress.setVisibility(View.VISIBLE);
                    int percProgress = viewedPercent(itemMedia);
                    mediaHolder.progress.setProgress(percProgress);
                } else if (itemMedia.type.equals("embed") || itemMedia.type.equals("quiz") || itemMedia.type.equals("file") || (itemMedia.type.equals("page") && itemMedia.last_view_time > 0)) {
                    mediaHolder.progress.setProgress(100);
                    mediaHolder.progress.setVisibility(View.VISIBLE);
                }
            } else {
                mediaHolder.progress.setVisibility(View.GONE);
            }
            // Playlists show a media count instead of the duration, with the singular text when
            // num_media is 1 and the plural otherwise, so 0 or 3 both use media_s.
            if (isPlaylist) {
                mediaHolder.playlistBar.setVisibility(View.VISIBLE);
                mediaHolder.durationText.setVisibility(View.GONE);
                mediaHolder.playlistQty.setText(String.format(Locale.getDefault(), "%d", itemMedia.num_media));
                if (itemMedia.num_media == 1) {
                    mediaHolder.playlistText.setText(EitvApplication.getApplication().getResources().getString(R.string.media));
                } else {
                    mediaHolder.playlistText.setText(EitvApplication.getApplication().getResources().getString(R.string.media_s));
                }
            } else {
                mediaHolder.playlistBar.setVisibility(View.GONE);
            }
            // Comments, ratings and views each follow their own display switch and are never shown
            // for playlists; any one of them that is shown also shows the shadow.
            if (EitvApplication.currentInstanceInfo.app_display_comments && !isPlaylist) {
                mediaHolder.commentCount.setText(String.format(Locale.getDefault(), "%d", itemMedia.comments));
                mediaHolder.commentIcon.setVisibility(View.VISIBLE);
                mediaHolder.commentCount.setVisibility(View.VISIBLE);
                mediaHolder.infoShadow.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.commentIcon.setVisibility(View.GONE);
                mediaHolder.commentCount.setVisibility(View.GONE);
            }
            if (EitvApplication.currentInstanceInfo.app_display_rating && !isPlaylist) {
                mediaHolder.likeCount.setText(String.format(Locale.getDefault(), "%d", itemMedia.likes));
                mediaHolder.dislikeCount.setText(String.format(Locale.getDefault(), "%d", itemMedia.deslikes));
                mediaHolder.likeIcon.setVisibility(View.VISIBLE);
                mediaHolder.dislikeIcon.setVisibility(View.VISIBLE);
                mediaHolder.likeCount.setVisibility(View.VISIBLE);
                mediaHolder.dislikeCount.setVisibility(View.VISIBLE);
                mediaHolder.infoShadow.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.likeIcon.setVisibility(View.GONE);
                mediaHolder.dislikeIcon.setVisibility(View.GONE);
                mediaHolder.likeCount.setVisibility(View.GONE);
                mediaHolder.dislikeCount.setVisibility(View.GONE);
            }
            if (EitvApplication.currentInstanceInfo.app_display_views && !isPlaylist) {
                mediaHolder.viewCount.setText(String.format(Locale.getDefault(), "%d", itemMedia.views));
                mediaHolder.viewIcon.setVisibility(View.VISIBLE);
                mediaHolder.viewCount.setVisibility(View.VISIBLE);
                mediaHolder.infoShadow.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.viewIcon.setVisibility(View.GONE);
                mediaHolder.viewCount.setVisibility(View.GONE);
            }

            // The badge is hidden when the instance sets the position to hidden or the media has
            // no rating; the position string is compared with equals, so it must not be null.
            if (!EitvApplication.currentInstanceInfo.parental_rating_display_position.equals("hidden") && itemMedia.parental_rating != null) {
                mediaHolder.parentalRating.setVisibility(View.VISIBLE);
                CurrencyFormatter.setParentalRatingIcon(mediaHolder.parentalRating, itemMedia.parental_rating, itemMedia.parental_rating_autoclassification, false);
            } else {
                mediaHolder.parentalRating.setVisibility(View.GONE);
            }
            ImageLoader.load(EitvApplication.getApplication(), itemMedia.thumb_url, mediaHolder.thumbnail);

            // liveView is hidden on every bind of a list tile.
            mediaHolder.liveView.setVisibility(View.GONE);

            // A locked tile shows the overlay and drops its click listener, so taps on it never
            // reach clickListener.
            if (CurrencyFormatter.isMediaLocked(guest, premium, itemMedia.security, user, userGroup)) {
                mediaHolder.previewLocked.setVisibility(View.VISIBLE);
                mediaHolder.mainLayout.setOnClickListener(null);
            } else {
                mediaHolder.previewLocked.setVisibility(View.GONE);
                mediaHolder.mainLayout.setOnClickListener(mediaHolder::onItemClick); // again, after a locked item used this holder
            }

            // Reaching the last position asks for the next page; this fires on every bind of that
            // position, so the listener sees repeated calls when the row is rebound or scrolled
            // back into view.
            if (pagingListener != null && index == items.size() - 1) {
                pagingListener.loadNextPage();
            }
        } else if (holder instanceof ChannelHolder) {
            ChannelHolder channelHolder = (ChannelHolder) holder;
            // Channel cards show only the name and thumbnail; clicks read the item from the bar
            // layout tag.
            MediaInfo itemMedia = (MediaInfo) items.get(index);
            if (itemMedia == null) {
                return;
            }

            channelHolder.barLayout.setTag(itemMedia);
            channelHolder.nameText.setText(itemMedia.name);
            ImageLoader.load(EitvApplication.getApplication(), itemMedia.thumb_url, channelHolder.image);

            if (pagingListener != null && index == items.size() - 1) {
                pagingListener.loadNextPage();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        // Without a title or subtitle there is no header, so every view type gets a media or
        // channel holder.
        if (this.subtitle == null || this.subtitle.isEmpty()) {
            if (this.title == null || this.title.isEmpty()) {
                return createMediaHolder(viewGroup);
            }
        }
        RecyclerView.ViewHolder holder;

        if (itemViewType == 0) {
            View view = inflater.inflate(R.layout.general_media_list_header, viewGroup, false);
            holder = new HeaderHolder(view);
            // Creating the header holder also puts the null placeholder at position 0 if it is
            // missing.
            addHeader();
        } else {
            holder = createMediaHolder(viewGroup);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Drops the bound image so a recycled holder shows none until the next bind loads one.
        if (holder instanceof HeaderHolder) {
            HeaderHolder.getRootIcon((HeaderHolder) holder).setImageDrawable(null);
        } else if (holder instanceof MediaHolder) {
            ((MediaHolder) holder).thumbnail.setImageDrawable(null);
        }
    }

    // How much of the media was seen, in percent: 0 when it has no duration (missing or 0); it may have a fraction of a second
    static int viewedPercent(MediaInfo media) {
        double duration = media.duration_in_seconds == null || media.duration_in_seconds.isEmpty() ? 0 : Double.parseDouble(media.duration_in_seconds);
        // For example, duration_in_seconds "120.5" and last_view_time 60 give 6000 / 120.5 =
        // 49.79, truncated to 49; a non-numeric duration string makes parseDouble throw
        // NumberFormatException.
        return duration > 0 ? (int) (media.last_view_time * 100 / duration) : 0;
    }

    /**
     * Lets the holders read the adapter's instance when they are created.
     */
    static Instance getOwnerInstance(MediaListAdapter adapter) {
        return adapter.instance;
    }

    /**
     * General media tile: its views are looked up once in the constructor and reused on every
     * bind.
     */
    class MediaHolder extends RecyclerView.ViewHolder {
        FrameLayout mainLayout;
        RelativeLayout infoShadow;
        AppCompatTextView titleText;
        AppCompatTextView dateText;
        AppCompatTextView durationText;
        AppCompatImageView thumbnail;

        ProgressBar progress;

        AppCompatTextView commentCount;
        AppCompatTextView likeCount;
        AppCompatTextView dislikeCount;
        AppCompatTextView viewCount;
        AppCompatImageView commentIcon;
        AppCompatImageView likeIcon;
        AppCompatImageView dislikeIcon;
        AppCompatImageView viewIcon;

        ImageView parentalRating;

        LinearLayout playlistBar;
        AppCompatTextView playlistQty;
        AppCompatTextView playlistText;

        RelativeLayout previewLocked;
        AppCompatImageView previewIcon;

        AppCompatTextView liveView;

        MediaHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.media_item_main_layout);
            infoShadow = itemView.findViewById(R.id.media_item_info_shadow);
            titleText = itemView.findViewById(R.id.media_item_title);
            dateText = itemView.findViewById(R.id.media_item_publish_date);
            durationText = itemView.findViewById(R.id.media_item_duration);
            thumbnail = itemView.findViewById(R.id.media_item_thumbnail);

            progress = itemView.findViewById(R.id.general_media_list_progress);

            commentCount = itemView.findViewById(R.id.media_item_comment_count);
            likeCount = itemView.findViewById(R.id.media_item_like_count);
            dislikeCount = itemView.findViewById(R.id.media_item_dislike_count);
            viewCount = itemView.findViewById(R.id.media_item_view_count);

            commentIcon = itemView.findViewById(R.id.media_item_comment_icon);
            likeIcon = itemView.findViewById(R.id.media_item_like_icon);
            dislikeIcon = itemView.findViewById(R.id.media_item_dislike_icon);
            viewIcon = itemView.findViewById(R.id.media_item_view_icon);

            parentalRating = itemView.findViewById(R.id.media_item_parental_rating);

            playlistBar = itemView.findViewById(R.id.media_item_playlist_bar);
            playlistQty = itemView.findViewById(R.id.media_item_playlist_qty);
            playlistText = itemView.findViewById(R.id.media_item_playlist_text);

            previewLocked = itemView.findViewById(R.id.media_item_preview_locked);
            previewIcon = itemView.findViewById(R.id.media_item_preview_icon);

            liveView = itemView.findViewById(R.id.media_item_live_view);

            // Set once here; onBindViewHolder clears it for locked items and sets it again for
            // unlocked ones.
            mainLayout.setOnClickListener(this::onItemClick);

            // The theme is applied once per holder at creation, not on each bind, so it follows
            // the instance held when the holder was made.
            applyTheme(getOwnerInstance(MediaListAdapter.this));
        }

        private void onItemClick(View view) {
            // With no listener the click is ignored; the item comes from the tag set on mainLayout
            // during binding.
            if (clickListener != null) {
                clickListener.onMediaSelected((MediaInfo) view.getTag());
            }
        }

        /**
         * Applies only with an instance and custom colors: text and icons take the primary font
         * color, and the info shadow becomes a top-to-bottom gradient that is transparent for its
         * upper two stops and ends in the primary background color, with its alpha adjusted by the
         * dimen factor.
         */
        public void applyTheme(Instance instance) {
            if (instance != null) {
                if (ThemeUtils.hasCustomColors()) {
                    // Color.parseColor throws IllegalArgumentException if either configured color
                    // string cannot be parsed.
                    int bg_color = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
                    int font_color = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font);

                    TypedValue tv = new TypedValue();
                    // The factor is stored as a float dimension resource and read raw through
                    // TypedValue.
                    EitvApplication.getApplication().getResources().getValue(R.dimen.media_shadow_transparency_factor, tv, true);
                    float factor = tv.getFloat();
                    int gradient_color = ThemeUtils.adjustAlpha(bg_color, factor);

                    int[] colors = {Color.parseColor("#00000000"), Color.parseColor("#00000000"), gradient_color};
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    gd.setCornerRadius(0);
                    infoShadow.setBackground(gd);

                    titleText.setTextColor(font_color);
                    dateText.setTextColor(font_color);
                    durationText.setTextColor(font_color);

                    commentCount.setTextColor(font_color);
                    likeCount.setTextColor(font_color);
                    dislikeCount.setTextColor(font_color);
                    viewCount.setTextColor(font_color);
                    commentIcon.setColorFilter(font_color, PorterDuff.Mode.SRC_ATOP);
                    likeIcon.setColorFilter(font_color, PorterDuff.Mode.SRC_ATOP);
                    dislikeIcon.setColorFilter(font_color, PorterDuff.Mode.SRC_ATOP);
                    viewIcon.setColorFilter(font_color, PorterDuff.Mode.SRC_ATOP);

                    liveView.setTextColor(font_color);
                    // The live label uses the same translucent background as the bottom of the
                    // shadow.
                    liveView.setBackgroundColor(gradient_color);

                    previewIcon.setColorFilter(font_color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * Channel card: a name and an image inside a clickable bar.
     */
    class ChannelHolder extends RecyclerView.ViewHolder {

        AppCompatImageView image;
        AppCompatTextView nameText;
        LinearLayout titleLayout;
        LinearLayout barLayout;

        ChannelHolder(View itemView) {
            super(itemView);

            barLayout = itemView.findViewById(R.id.channel_item_view_list_bar);
            image = itemView.findViewById(R.id.channel_item_view_imagem);
            nameText = itemView.findViewById(R.id.channel_item_view_namechannel);
            titleLayout = itemView.findViewById(R.id.channel_title_layout);

            // Same click rule as the media tile: nothing happens without clickListener, and the
            // item is the tag set during binding.
            barLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onMediaSelected((MediaInfo) view.getTag());
                    }
                }
            });

            applyTheme(getOwnerInstance(MediaListAdapter.this));
        }

        /**
         * Only the name text is themed, with the primary font color.
         */
        public void applyTheme(Instance instance) {
            if (instance != null) {
                if (ThemeUtils.hasCustomColors()) {
                    int bg_color = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
                    int font_color = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font);
                    nameText.setTextColor(font_color);
                }
            }
        }
    }

    /**
     * Views of the two header rows; the static accessors below are how the adapter reaches them.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private AppCompatImageView rootIcon;
        private AppCompatTextView rootName;
        private LinearLayout headerLayout;
        private AppCompatImageView headerIcon;
        private AppCompatTextView headerName;

        HeaderHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.general_media_list_root_header);
            rootIcon = itemView.findViewById(R.id.general_media_list_root_header_icon);
            rootName = itemView.findViewById(R.id.general_media_list_root_name);
            headerLayout = itemView.findViewById(R.id.general_media_list_header);
            headerIcon = itemView.findViewById(R.id.general_media_list_header_icon);
            headerName = itemView.findViewById(R.id.general_media_list_name);
        }

        static LinearLayout getHeaderLayout(HeaderHolder holder) {
            return holder.headerLayout;
        }

        static AppCompatImageView getHeaderIcon(HeaderHolder holder) {
            return holder.headerIcon;
        }

        static AppCompatTextView getHeaderName(HeaderHolder holder) {
            return holder.headerName;
        }

        static LinearLayout getRootLayout(HeaderHolder holder) {
            return holder.rootLayout;
        }

        static AppCompatImageView getRootIcon(HeaderHolder holder) {
            return holder.rootIcon;
        }

        static AppCompatTextView getRootName(HeaderHolder holder) {
            return holder.rootName;
        }
    }
}
