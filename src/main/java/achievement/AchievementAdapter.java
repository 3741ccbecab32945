/*
 * Displays achievements as cards in a list built on MediaListAdapter, which keeps the items while
 * this subclass supplies the card layout and fills each card with name, thumbnail, description and
 * points. Cards for blocked achievements show an overlay, tinted from the current instance's body
 * font color when custom colors are in use. Taps go to the listener given to setClickListener, and
 * the handler reads which achievement was tapped from the card's tag when the tap happens.
 */
package achievement;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Achievement;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import java.util.Locale;

import app.media.MediaListAdapter;
import images.ImageLoader;
import utils.ThemeUtils;

public class AchievementAdapter extends MediaListAdapter {
    /**
     * Created once from the application context and reused for every card inflated by
     * createMediaHolder.
     */
    private LayoutInflater inflater;

    private Instance instance;

    private OnAchievementClickListener clickListener;

    /**
     * The flags and null are passed to the base constructor as they stand; only the instance is
     * kept here, for theming each card.
     */
    public AchievementAdapter(Instance instance, User user) {
        super(instance, user, false, false, null);
        this.instance = instance;
        this.inflater = LayoutInflater.from(EitvApplication.getApplication());
    }

    /**
     * Returns the holder type that onBindViewHolder below recognizes, so every card built here
     * gets filled with achievement data.
     */
    @Override
    public RecyclerView.ViewHolder createMediaHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.user_achievement_layout, parent, false);
        return new AchievementViewHolder(v);
    }

    /**
     * Can be set even after cards are bound, because each click handler reads this field at tap
     * time rather than capturing it at bind time.
     */
    public void setClickListener(OnAchievementClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first, and only holders of this adapter's own type are filled
        // below, so other rows pass through unchanged.
        super.onBindViewHolder(holder, position);
        if (holder instanceof AchievementViewHolder) {
            AchievementViewHolder viewHolder = (AchievementViewHolder) holder;
            Achievement achievement = (Achievement) items.get(position);
            viewHolder.title.setText(achievement.name);
            // The thumbnail comes from the server's achievements/{id}/retrieve endpoint asking for
            // the thumb format.
            String path = HttpRequester.SERVER_ADDR_HTTPS +
                    "achievements/" + achievement.id + "/retrieve?format=thumb";
            ImageLoader.load(EitvApplication.getApplication(), path, viewHolder.picture);
            viewHolder.description.setText(achievement.description);
            // An achievement worth 50 points shows "+50", with digits formatted for the default
            // locale.
            viewHolder.points.setText(String
                    .format(Locale.getDefault(), "+%d", achievement.points));
            ThemeUtils.applyTextColor(viewHolder.title, instance);
            ThemeUtils.applyTextColor(viewHolder.description, instance);
            ThemeUtils.applyLinkTheme(viewHolder.points, instance);
            if (achievement.blocked) {
                // Without custom colors the overlay keeps whatever background its layout defines.
                if (ThemeUtils.hasCustomColors()) {
                    // Tint the overlay of a blocked achievement with the body font color
                    int blockedBgColor = ThemeUtils.adjustAlpha(
                            Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font), 0.15f);

                    viewHolder.blockedLayout.setBackgroundColor(blockedBgColor);
                }
                viewHolder.blockedLayout.setVisibility(View.VISIBLE);
            } else {
                // Holders are recycled, so the overlay must be hidden explicitly, or a card reused
                // from a blocked achievement would still show it.
                viewHolder.blockedLayout.setVisibility(View.GONE);
            }
            // The achievement is stored on the view so the click handler can recover it from the
            // tapped view itself.
            viewHolder.achievementLayout.setTag(achievement);
            viewHolder.achievementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onAchievementClick((Achievement) view.getTag());
                    }
                }
            });
        }
    }

    /**
     * Caches the card's child views, looked up once by id when the holder is built.
     */
    public class AchievementViewHolder extends RecyclerView.ViewHolder {
        FrameLayout achievementLayout;
        AppCompatImageView picture;
        AppCompatTextView title;
        AppCompatTextView points;
        AppCompatTextView description;
        RelativeLayout blockedLayout;

        public AchievementViewHolder(View itemView) {
            super(itemView);
            achievementLayout = itemView.findViewById(R.id.achievement_layout);
            picture = itemView.findViewById(R.id.achievement_picture);
            title = itemView.findViewById(R.id.achievement_title);
            points = itemView.findViewById(R.id.achievement_points);
            description = itemView.findViewById(R.id.achievement_desc);
            blockedLayout = itemView.findViewById(R.id.achievement_blocked_layout);
        }
    }

}
