/*
 * Reuses the media list adapter to show categories: each row is a media tile that shows only the
 * category name and thumbnail, with media details hidden. Binding lets the parent class bind
 * first, then fills MediaViewHolder rows from the CategoryInfo at that index and leaves other row
 * types to the parent. Each holder's click handler reads the category from the tag set at bind
 * time and passes it to the CategoryClickListener. Theme colours are applied once per holder, when
 * it is created.
 */
package app.category;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;

import utils.ThemeUtils;

import app.media.MediaListAdapter;

import images.ImageLoader;

public class CategoryMediaAdapter extends MediaListAdapter {

    private LayoutInflater inflater;
    private Instance instance;
    private CategoryClickListener listener;

    CategoryMediaAdapter(Instance instance, User user) {
        super(instance, user, false, false, null);

        this.instance = instance;

        // The inflater comes from the application context, so inflated rows take the application's
        // theme rather than an Activity's.
        inflater = LayoutInflater.from(EitvApplication.getApplication());
    }

    @Override
    public RecyclerView.ViewHolder createMediaHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.general_media_list_item, parent, false);
        return new MediaViewHolder(v);
    }

    /**
     * The listener is read on each click, not at bind, so setting it later still reaches rows
     * already shown.
     */
    void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        super.onBindViewHolder(viewHolder, i);

        // Rows that are not a MediaViewHolder, such as a header, skip this; for a MediaViewHolder
        // the item at i must be a CategoryInfo for the cast to hold.
        if (viewHolder instanceof MediaViewHolder) {
            MediaViewHolder holder = (MediaViewHolder) viewHolder;
            Category.CategoryInfo categoryInfo = (Category.CategoryInfo) items.get(i);

            // The tag lets the holder's single click handler report whichever category was bound
            // last.
            holder.mainLayout.setTag(categoryInfo);

            // These are hidden on every bind, so a reused holder never shows media details.
            holder.publishDate.setVisibility(View.GONE);
            holder.duration.setVisibility(View.GONE);
            holder.bottomInfoLayout.setVisibility(View.GONE);
            holder.playlistBar.setVisibility(View.GONE);
            holder.previewLocked.setVisibility(View.GONE);

            holder.title.setText(categoryInfo.name);

            ImageLoader.load(EitvApplication.getApplication(), categoryInfo.thumb_url, holder.thumbnail);
        }
    }

    /**
     * Holds one tile's views; createMediaHolder creates it, and its constructor applies the theme.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {

        FrameLayout mainLayout;
        RelativeLayout infoShadow;
        RelativeLayout bottomInfoLayout;
        AppCompatTextView title;
        AppCompatImageView thumbnail;
        AppCompatTextView publishDate;
        AppCompatTextView duration;
        LinearLayout playlistBar;
        RelativeLayout previewLocked;
        AppCompatImageView previewIcon;

        public MediaViewHolder(View view) {
            super(view);

            mainLayout = view.findViewById(R.id.media_item_main_layout);
            infoShadow = view.findViewById(R.id.media_item_info_shadow);
            title = view.findViewById(R.id.media_item_title);
            thumbnail = view.findViewById(R.id.media_item_thumbnail);
            publishDate = view.findViewById(R.id.media_item_publish_date);
            duration = view.findViewById(R.id.media_item_duration);
            playlistBar = view.findViewById(R.id.media_item_playlist_bar);
            previewLocked = view.findViewById(R.id.media_item_preview_locked);
            previewIcon = view.findViewById(R.id.media_item_preview_icon);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCategoryClick((Category.CategoryInfo) view.getTag());
                    }
                }
            });

            bottomInfoLayout = view.findViewById(R.id.media_item_bottom_info_layout);

            // Runs after every lookup because applyTheme uses the title, date, duration, icon and
            // shadow fields.
            applyTheme(instance);
        }

        public void applyTheme(Instance instance) {
            // The instance argument is only checked for null; the colours come from the
            // application's current instance info, and parseColor throws on a string it cannot
            // parse.
            if (instance != null && ThemeUtils.hasCustomColors()) {
                int primaryColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
                int fontColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font);
                TypedValue transparencyFactor = new TypedValue();

                EitvApplication.getApplication().getResources().getValue(
                        R.dimen.media_shadow_transparency_factor, transparencyFactor, true);

                // The dimen resource supplies the factor that adjustAlpha applies to the shadow's
                // bottom colour.
                primaryColor = ThemeUtils.adjustAlpha(primaryColor, transparencyFactor.getFloat());

                // Three colours put the gradient stops at the top, middle and bottom. The upper
                // half stays fully transparent, and the lower half fades from transparent to the
                // primary colour.
                int[] colors = new int[3];
                colors[0] = Color.parseColor("#00000000");
                colors[1] = Color.parseColor("#00000000");
                colors[2] = primaryColor;

                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                gd.setCornerRadius(0f);

                infoShadow.setBackground(gd);

                title.setTextColor(fontColor);
                publishDate.setTextColor(fontColor);
                duration.setTextColor(fontColor);
                previewIcon.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
