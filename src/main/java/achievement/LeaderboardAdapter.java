/*
 * Fills the rows of the achievements ranking in a list whose base adapter keeps the items and the
 * paging listener. Each row holder is built from the rank layout. Binding first lets the base
 * adapter do its part; then, for rank rows only, it writes position and points as locale-formatted
 * integers, sets the name, loads the picture and applies the instance's colors. Binding the last
 * item asks the paging listener for the next page, so the list grows as the user scrolls to its
 * end.
 */
package achievement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.UserRank;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;

import java.util.Locale;

import app.media.MediaListAdapter;
import images.ImageLoader;
import utils.ThemeUtils;

/**
 * The rows of the achievements ranking: position, picture, name and points
 */
public class LeaderboardAdapter extends MediaListAdapter {

    /**
     * Kept so each bound row's texts can take the instance's colors.
     */
    private final Instance instance;
    private final LayoutInflater inflater;

    public LeaderboardAdapter(Instance instance, User user) {
        super(instance, user, false, false, null);
        this.instance = instance;
        // Built once per adapter from the application context rather than from a screen.
        this.inflater = LayoutInflater.from(EitvApplication.getApplication());
    }

    @Override
    public RecyclerView.ViewHolder createMediaHolder(ViewGroup parent) {
        return new RankViewHolder(inflater.inflate(R.layout.user_rank_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The base adapter binds first; holders of other kinds skip the rank block below but still
        // reach the paging check.
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof RankViewHolder) {
            RankViewHolder holder = (RankViewHolder) viewHolder;
            // The position indexes the inherited items directly, so any item at a rank holder's
            // position must be a UserRank, or the cast throws ClassCastException.
            UserRank rank = (UserRank) items.get(position);
            // "%d" with the default locale writes the number in that locale's digits without
            // grouping, so 1234 stays 1234.
            holder.position.setText(String.format(Locale.getDefault(), "%d", rank.position));
            holder.name.setText(rank.name);
            holder.points.setText(String.format(Locale.getDefault(), "%d", rank.points));
            ImageLoader.load(EitvApplication.getApplication(), rank.thumb_url, holder.picture);
            ThemeUtils.applyTextColor(holder.position, instance);
            ThemeUtils.applyTextColor(holder.name, instance);
            ThemeUtils.applyLinkTheme(holder.points, instance);
        }

        // paging: the last row asks for the next page
        if (pagingListener != null && position == items.size() - 1) {
            pagingListener.loadNextPage();
        }
    }

    /**
     * Holds the four views of a row, looked up once when the row is created.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView position;
        AppCompatImageView picture;
        AppCompatTextView name;
        AppCompatTextView points;

        public RankViewHolder(View itemView) {
            super(itemView);
            position = itemView.findViewById(R.id.rank_position);
            picture = itemView.findViewById(R.id.rank_picture);
            name = itemView.findViewById(R.id.rank_name);
            points = itemView.findViewById(R.id.rank_points);
        }
    }
}
