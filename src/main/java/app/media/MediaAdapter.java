/*
 * Binds a list of MediaInfo records into RecyclerView rows, each built from the
 * general_media_simple_item layout. ListItemHolder looks up its views and applies theme colours
 * once, when it is created, while onBindViewHolder sets the per-item parts on every bind. A
 * recycled holder therefore keeps whatever the previous item left behind unless the bind
 * overwrites it or onViewRecycled restores it. Which of the progress, duration, live, view-count,
 * parental-rating and lock views show depends on the item's type and on flags in
 * EitvApplication.currentInstanceInfo and the Instance passed in. A tap hands the row's tagged
 * MediaInfo to the inherited click listener, and binding the last row asks the paging listener for
 * more items.
 */
package app.media;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import utils.CurrencyFormatter;
import utils.ThemeUtils;

import images.ImageLoader;

import java.util.Locale;

/**
 * The inflater, items, pagingListener and clickListener used below are not declared here and are
 * used as inherited members.
 */
public class MediaAdapter extends BaseListAdapter {

    private Instance instance;
    private boolean canPlay;

    private User user;
    private boolean isGuest;
    private UserGroupInfo userGroup;

    /**
     * canPlay, isGuest, user and userGroup are only passed on to the lock check in
     * onBindViewHolder, and instance supplies the duration flag and the theme colours. The
     * inflater is built from the application context rather than from an activity.
     */
    public MediaAdapter(Instance instance, User user, boolean canPlay, boolean isGuest, UserGroupInfo userGroupInfo) {
        this.instance = instance;
        this.canPlay = canPlay;
        this.user = user;
        this.isGuest = isGuest;
        this.userGroup = userGroupInfo;
        inflater = LayoutInflater.from(EitvApplication.getApplication());
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.general_media_simple_item, parent, false);
        return new ListItemHolder(v);
    }

    @Override
    public int getItemCount() {
        // Counts null slots too; onBindViewHolder simply skips them.
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder _holder, final int position) {

        ListItemHolder holder = (ListItemHolder) _holder;

        // A null entry leaves the holder exactly as its previous item left it.
        final MediaInfo item = (MediaInfo)items.get(position);
        if (item == null)
            // if data is not ready just return
            return;

        // The click handler reads the item back from this tag, so the listener never has to track
        // positions.
        holder.mainLayout.setTag(item);

        holder.titleText.setText(item.name);

        holder.publishDateText.setText(item.time_ago_in_words);

        // Singular label only for exactly one item: 1 gives "1", a newline and the media string,
        // while 0 or 3 get the media_s string.
        String mediaCountText;
        if (item.num_media == 1) {
            mediaCountText = String.valueOf(item.num_media) + "\n" + EitvApplication.getApplication().getResources().getString(R.string.media);
        } else {
            mediaCountText = String.valueOf(item.num_media) + "\n" + EitvApplication.getApplication().getResources().getString(R.string.media_s);
        }
        holder.mediaCountText.setText(mediaCountText);

        final boolean isPlaylist = item.type.equals("playlist");
        // Playlists keep the media count and playlist icon, and other types hide them. Nothing
        // here shows them again; onViewRecycled restores them before the holder is reused.
        if (isPlaylist) {
            holder.durationText.setVisibility(View.GONE);
        } else {
            holder.mediaCountText.setVisibility(View.GONE);
            holder.playlistIcon.setVisibility(View.GONE);
        }

        boolean isEmbed = item.type.equals("embed");
        // When the progress flag is off, the bar's visibility is not touched here.
        if (EitvApplication.currentInstanceInfo.app_display_progress) {
            // Embeds have no position to measure, so any earlier view counts as fully watched
            // (100) and none as 0.
            if (isEmbed && item.last_view_time > 0) {
                // embed already seen: full progress bar
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(100);
            } else if (isEmbed && item.last_view_time == 0) {
                // embed not seen yet: empty progress bar
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(0);
            } else if (item.last_view_time > 0 && !isPlaylist && item.duration_in_seconds != null) {
                // set progress for non-embed and non-playlist medias
                holder.progressBar.setVisibility(View.VISIBLE);
                // Needs a recorded view time and a known duration_in_seconds;
                // MediaListAdapter.viewedPercent supplies the value.
                int progress = MediaListAdapter.viewedPercent(item);
                holder.progressBar.setProgress(progress);
            } else {
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
        }

        // Both are hidden first, so a reused holder never shows a stale duration or live badge;
        // the branches below turn on at most one of them.
        holder.durationText.setVisibility(View.GONE);
        holder.liveIcon.setVisibility(View.GONE);

        // The live badge appears only for events when HttpRequester.SERVER equals that exact
        // value, and only if the drawable resource resolves. Otherwise the instance's duration
        // flag decides.
        if (item.type.equals("event") && HttpRequester.SERVER.equals("spfcplay")) {
            if (ResourcesCompat.getDrawable(holder.liveIcon.getResources(), R.drawable.live, null) != null) {
                holder.liveIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadDrawable(inflater.getContext(), R.drawable.live, holder.liveIcon);
            }
        } else if (instance.instanceInfo.app_display_duration) {
            if (item.duration != null) {
                // A null or empty duration string leaves the duration hidden.
                if (!item.duration.isEmpty()) {
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.durationText.setText(item.duration);
                }
            }
        }

        // locked for this user, or an empty playlist
        if (CurrencyFormatter.isMediaLocked(isGuest, canPlay, item.security, user, userGroup) || (item.type.equals("playlist") && item.num_media == 0)) {
            holder.lockedLayout.setVisibility(View.VISIBLE);
            holder.mainLayout.setOnClickListener(null);
        } else {
            holder.lockedLayout.setVisibility(View.GONE);
            holder.mainLayout.setOnClickListener(holder::onItemClick); // again, after a locked item used this holder
        }

        // Playlists never show a view count, even when the views flag is on.
        if (EitvApplication.currentInstanceInfo.app_display_views && !isPlaylist) {
            holder.viewIcon.setVisibility(View.VISIBLE);
            holder.viewCountText.setVisibility(View.VISIBLE); // again, after a playlist used this holder
            // Formatted with the default locale, so the digits follow the device settings.
            holder.viewCountText.setText(String.format(Locale.getDefault(), "%d", item.views));
        } else {
            holder.viewIcon.setVisibility(View.GONE);
            holder.viewCountText.setVisibility(View.GONE);
        }

        // Any parental_rating_display_position other than "hidden" shows the icon, as long as the
        // item has a rating.
        if (!EitvApplication.currentInstanceInfo.parental_rating_display_position.equals("hidden") && item.parental_rating != null) {
            holder.parentalRatingIcon.setVisibility(View.VISIBLE);
            CurrencyFormatter.setParentalRatingIcon(holder.parentalRatingIcon, item.parental_rating, item.parental_rating_autoclassification, false);
        } else
            holder.parentalRatingIcon.setVisibility(View.GONE);

        // Always hidden in this list; nothing here ever shows the overlay.
        holder.overlayLayout.setVisibility(View.GONE);

        // Loads asynchronously into the thumbnail; onViewRecycled clears it so a reused row does
        // not flash the old image.
        ImageLoader.load(EitvApplication.getApplication(), item.thumb_url, holder.thumbnail);

        // Fires every time the last row is bound, including rebinds, so the listener must tolerate
        // repeated calls for the same page.
        if (pagingListener != null && position == items.size() - 1) {
            pagingListener.loadNextPage();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder _holder) {

        // Undoes only the per-item changes that onBindViewHolder never reverts itself: the cleared
        // thumbnail, and the count and playlist icon that non-playlist items hide.
        super.onViewRecycled(_holder);

        ListItemHolder holder = (ListItemHolder) _holder;
        holder.thumbnail.setImageDrawable(null);
        holder.mediaCountText.setVisibility(View.VISIBLE);
        holder.playlistIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Holds direct references to the row's views so binding avoids repeated findViewById calls,
     * and applies the colour theme once, here, per holder.
     */
    public class ListItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;

        AppCompatImageView thumbnail;
        ProgressBar progressBar;
        AppCompatTextView durationText;
        ImageView liveIcon;
        AppCompatImageView playlistIcon;
        AppCompatTextView mediaCountText;

        LinearLayout infoLayout;
        AppCompatTextView titleText;
        AppCompatTextView publishDateText;

        LinearLayout viewsLayout;
        AppCompatImageView viewIcon;
        AppCompatTextView viewCountText;

        ImageView parentalRatingIcon;

        LinearLayout overlayLayout;
        RelativeLayout lockedLayout;
        AppCompatImageView lockedThumb;


        public ListItemHolder(View view) {
            super(view);

            mainLayout = view.findViewById(R.id.general_media_simple_main_layout);

            thumbnail = view.findViewById(R.id.general_media_simple_thumbnail);
            progressBar = view.findViewById(R.id.general_media_simple_progress);
            durationText = view.findViewById(R.id.general_media_simple_duration);
            liveIcon = view.findViewById(R.id.general_media_simple_live_view);
            playlistIcon = view.findViewById(R.id.general_media_simple_playlist_icon);
            mediaCountText = view.findViewById(R.id.general_media_number_media);

            infoLayout = view.findViewById(R.id.general_media_simple_info_layout);
            titleText = view.findViewById(R.id.general_media_simple_title);
            publishDateText = view.findViewById(R.id.general_media_simple_publish_date);

            viewsLayout = view.findViewById(R.id.general_media_simple_views_layout);
            viewIcon = view.findViewById(R.id.general_media_simple_view_icon);
            viewCountText = view.findViewById(R.id.general_media_simple_view_count);

            parentalRatingIcon = view.findViewById(R.id.general_media_simple_parental_rating);

            overlayLayout = view.findViewById(R.id.general_media_simple_overlay_layout);
            lockedLayout = view.findViewById(R.id.general_media_simple_preview_locked);
            lockedThumb = view.findViewById(R.id.general_media_simple_preview_locked_img);

            // Installed once here and reinstalled by onBindViewHolder after a locked item has
            // removed it.
            mainLayout.setOnClickListener(view1 -> onItemClick(view1));

            // Custom colours need both an instance and ThemeUtils.hasCustomColors().
            // Color.parseColor throws IllegalArgumentException on an unparseable string, so the
            // colour fields read here must hold valid colour strings.
            if (instance != null && ThemeUtils.hasCustomColors()) {

                ThemeUtils.tintLockedIcon(lockedThumb, instance);
                ThemeUtils.tintIcon(playlistIcon, instance);
                ThemeUtils.tintIcon(viewIcon, instance);


                durationText.setBackgroundColor(Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg));
                durationText.setTextColor(Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font));

                // The row background is the body font colour put through ThemeUtils.adjustAlpha
                // with factor 0.15f.
                int alphaColor = ThemeUtils.adjustAlpha(Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font), 0.15f);
                mainLayout.setBackgroundColor(alphaColor);

                ThemeUtils.applyTextColor(mediaCountText, instance);

                ThemeUtils.applyTextColor(titleText, instance);
                ThemeUtils.applyTextColor(publishDateText, instance);
                ThemeUtils.applyTextColor(viewCountText, instance);


            } else {
                // Without custom colours, the media_simple_item_general_text resource colours the
                // text, and the same colour through adjustAlpha(0.15f) becomes the background.
                final int defMediaSimpleText = mainLayout.getResources().getColor(R.color.media_simple_item_general_text);
                int alphaColor = ThemeUtils.adjustAlpha(defMediaSimpleText, 0.15f);
                mainLayout.setBackgroundColor(alphaColor);

                titleText.setTextColor(defMediaSimpleText);
                publishDateText.setTextColor(defMediaSimpleText);
                viewCountText.setTextColor(defMediaSimpleText);
            }
        }

        private void onItemClick(View view) {
            // With no listener set, taps are ignored. The tag cast relies on onBindViewHolder
            // having stored a MediaInfo on this same view.
            if (clickListener != null) {
                clickListener.onMediaSelected((MediaInfo) view.getTag());
            }
        }
    }

}
