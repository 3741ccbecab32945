/*
 * Shows a list of MediaInfo events in a RecyclerView, with each row's name, thumbnail and a
 * two-line start and end time range. The rows use a shared media list layout. Each view holder
 * hides that layout's counters, icons, playlist bar and preview and live markers, so only the
 * title, date and thumbnail stay visible. Each holder is tinted from the current instance's colors
 * once, when it is created. Each bind stores the MediaInfo as the container's tag, and a tap
 * passes that tag to the inherited clickListener.
 */
package app.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;

import utils.CurrencyFormatter;
import utils.ThemeUtils;

import images.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ui.callbacks.MediaSliderListener;

public class EventListAdapter extends BaseListAdapter {
    private Instance instance;
    private User user;

    /**
     * Lets the inner holder read the instance given to the constructor; applyColors uses it only
     * to decide whether to tint at all.
     */
    static Instance getInstance(EventListAdapter adapter) {
        return adapter.instance;
    }

    /**
     * setHasStableIds is called here because RecyclerView refuses to change it once the adapter
     * has observers, which happens as soon as it is attached.
     */
    public EventListAdapter(Instance instance, User user) {
        this.instance = instance;
        this.user = user;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int pos) {
        // the item's own id: positions change when items come and go
        Object item = items.get(pos);
        // Null entries get NO_ID; any other item's id is its hashCode widened to a long, so equal
        // items get the same id.
        return item == null ? RecyclerView.NO_ID : item.hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates MediaViewHolder, so this check just guards the cast
        // below.
        if (holder instanceof EventListAdapter.MediaViewHolder) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            MediaInfo mediaObject = (MediaInfo) items.get(position);

            // A null entry stops here, before any view of the holder is touched.
            if (mediaObject == null) { return; }
            // The click listener reads this tag at tap time, so it has to be reset on every bind
            // for a recycled view to report its new item.
            mediaViewHolder.container.setTag(mediaObject);
            mediaViewHolder.title.setText(mediaObject.name);

            ImageLoader.load(EitvApplication.getApplication(), mediaObject.thumb_url,
                    mediaViewHolder.thumbnail);

            try { // live start and end dates
                // The pattern needs milliseconds and a literal Z; a timestamp without the .SSS
                // part fails to parse and lands in the catch below.
                DateFormat inputDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        Locale.getDefault());
                inputDF.setTimeZone(TimeZone.getTimeZone("UTC")); // the server's dates are in UTC
                // Both dates are parsed before any text is set, so if either one fails, the row
                // shows no partial range.
                Date startDate = inputDF.parse(mediaObject.start);
                Date endDate = inputDF.parse(mediaObject.end);

                Context context = EitvApplication.getApplication();
                // The date part comes from CurrencyFormatter.getDatePattern for the default
                // locale, with 24-hour time added; a date pattern dd/MM/yyyy becomes dd/MM/yyyy
                // HH:mm.
                String dfPattern = String.format("%s HH:mm",
                        CurrencyFormatter.getDatePattern(Locale.getDefault()));

                // No time zone is set on this formatter, so the UTC instants are shown in the
                // device's default zone.
                SimpleDateFormat sdf = new SimpleDateFormat(dfPattern, Locale.getDefault());

                String start = sdf.format(startDate);
                String end = sdf.format(endDate);

                // Gives two lines, the localized start label with its time and then the end label
                // with its time.
                String timeRange = String.format(Locale.getDefault(), "%s: %s\n%s: %s",
                        context.getString(R.string.start), start,
                        context.getString(R.string.end), end);
                mediaViewHolder.publishDate.setText(timeRange);

            } catch (ParseException e) {
                e.printStackTrace();
                mediaViewHolder.publishDate.setText(""); // not the dates of an item shown before
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater comes from the base adapter; attachToRoot is false because RecyclerView
        // adds the row to the parent itself.
        View view = inflater.inflate(R.layout.general_media_list_item, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ((MediaViewHolder) holder).thumbnail.setImageDrawable(null);
    }

    /**
     * Caches every view of the media list layout, although this adapter only fills title, date and
     * thumbnail.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout previewLocked;
        AppCompatTextView viewCount;
        AppCompatTextView likeCount;
        AppCompatTextView dislikeCount;
        AppCompatTextView commentCount;
        AppCompatTextView duration;
        AppCompatTextView title;
        AppCompatTextView publishDate;
        AppCompatImageView thumbnail;
        FrameLayout container;
        RelativeLayout infoShadow;
        AppCompatImageView viewIcon;
        AppCompatImageView likeIcon;
        AppCompatImageView dislikeIcon;
        AppCompatImageView commentIcon;
        LinearLayout playlistBar;
        AppCompatTextView playlistQty;
        AppCompatTextView playlistText;
        AppCompatTextView liveView;
        AppCompatImageView previewIcon;

        MediaViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.media_item_main_layout);
            infoShadow = view.findViewById(R.id.media_item_info_shadow);
            title = view.findViewById(R.id.media_item_title);
            publishDate = view.findViewById(R.id.media_item_publish_date);
            duration = view.findViewById(R.id.media_item_duration);
            thumbnail = view.findViewById(R.id.media_item_thumbnail);
            commentCount = view.findViewById(R.id.media_item_comment_count);
            likeCount = view.findViewById(R.id.media_item_like_count);
            dislikeCount = view.findViewById(R.id.media_item_dislike_count);
            viewCount = view.findViewById(R.id.media_item_view_count);
            commentIcon = view.findViewById(R.id.media_item_comment_icon);
            likeIcon = view.findViewById(R.id.media_item_like_icon);
            dislikeIcon = view.findViewById(R.id.media_item_dislike_icon);
            viewIcon = view.findViewById(R.id.media_item_view_icon);
            playlistBar = view.findViewById(R.id.media_item_playlist_bar);
            playlistQty = view.findViewById(R.id.media_item_playlist_qty);
            playlistText = view.findViewById(R.id.media_item_playlist_text);
            previewLocked = view.findViewById(R.id.media_item_preview_locked);
            previewIcon= view.findViewById(R.id.media_item_preview_icon);
            liveView= view.findViewById(R.id.media_item_live_view);

            // The listener is read from the adapter at click time rather than captured here, so a
            // clickListener set after holders exist still receives taps.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MediaSliderListener listener = EventListAdapter.this.clickListener;

                    if (listener != null) {
                        listener.onMediaSelected((MediaInfo) view.getTag());
                    }
                }
            });

            infoShadow = view.findViewById(R.id.media_item_info_shadow);
            title = view.findViewById(R.id.media_item_title);
            publishDate = view.findViewById(R.id.media_item_publish_date);
            thumbnail = view.findViewById(R.id.media_item_thumbnail);
            // These views are hidden once at creation, and onBindViewHolder never shows them
            // again, so they stay gone for the life of the holder.
            duration.setVisibility(View.GONE);
            commentCount.setVisibility(View.GONE);
            likeCount.setVisibility(View.GONE);
            dislikeCount.setVisibility(View.GONE);
            viewCount.setVisibility(View.GONE);

            commentIcon.setVisibility(View.GONE);
            likeIcon.setVisibility(View.GONE);
            dislikeIcon.setVisibility(View.GONE);
            viewIcon.setVisibility(View.GONE);
            playlistBar.setVisibility(View.GONE);
            playlistQty.setVisibility(View.GONE);
            playlistText.setVisibility(View.GONE);
            previewLocked.setVisibility(View.GONE);
            previewIcon.setVisibility(View.GONE);
            liveView.setVisibility(View.GONE);

            // Colors are applied per holder, not per bind, so a later color change reaches only
            // holders created after it.
            applyColors(getInstance(EventListAdapter.this));
        }

        /**
         * Tints nothing when the instance is null or ThemeUtils reports no custom colors, leaving
         * the layout's own colors. The colors themselves come from
         * EitvApplication.currentInstanceInfo; the argument is only checked for null.
         * Color.parseColor throws IllegalArgumentException on a malformed color string.
         */
        public void applyColors(Instance instance) {
            if (instance != null && ThemeUtils.hasCustomColors()) {
                int[] gradientColor = new int[3];

                int primaryBg = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
                int primaryFont = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font);

                TypedValue opacity = new TypedValue();
                // The resolved dimen is read as a raw float, the opacity factor that adjustAlpha
                // applies to the background color.
                EitvApplication.getApplication().getResources().getValue(R.dimen.media_shadow_transparency_factor, opacity, true);
                int opacityColor = ThemeUtils.adjustAlpha(primaryBg, opacity.getFloat());
                // The gradient runs from the top stops to the bottom stop. The first two stops are
                // fully transparent and only the last is the translucent background, so the shade
                // builds up in the lower part behind the text.
                gradientColor[0] = Color.parseColor("#00000000");
                gradientColor[1] = Color.parseColor("#00000000");
                gradientColor[2] = opacityColor;

                GradientDrawable gradient = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, gradientColor);
                gradient.setCornerRadius(0f);
                infoShadow.setBackground(gradient);

                title.setTextColor(primaryFont);
                publishDate.setTextColor(primaryFont);
                duration.setTextColor(primaryFont);
                commentCount.setTextColor(primaryFont);
                likeCount.setTextColor(primaryFont);
                dislikeCount.setTextColor(primaryFont);
                viewCount.setTextColor(primaryFont);

                // SRC_ATOP paints the font color over the icon's opaque pixels only, keeping its
                // shape.
                commentIcon.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);
                likeIcon.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);
                dislikeIcon.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);
                viewIcon.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);
                liveView.setTextColor(primaryFont);
                // The live badge reuses the same translucent background as the bottom of the
                // gradient.
                liveView.setBackgroundColor(opacityColor);
                previewIcon.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);
            }

        }
    }

}
