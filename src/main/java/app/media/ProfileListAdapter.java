/*
 * Lists user profiles in a grid, with each row's name and avatar, and marks the row whose id
 * matches HttpRequester.USER_PROFILE_ID. The instance and user come from the application at
 * construction rather than from the caller. A tap passes the row's Profile, stored as the layout's
 * tag, to the ResultListener, unless it is already the current profile. With dimmed set, names are
 * drawn at half alpha and rows shrink to 90% of their layout width. Only the current profile's
 * name is brought back to full alpha.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Profile;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.google.android.material.imageview.ShapeableImageView;

import utils.ThemeUtils;

import images.ImageLoader;

import ui.callbacks.ResultListener;

public class ProfileListAdapter extends BaseListAdapter {
    private User user;
    private Instance instance;
    private Context context;
    private ResultListener listener;
    private boolean dimmed;

    static Instance getInstance(ProfileListAdapter adapter) {
        return adapter.instance;
    }

    /**
     * Gives the inner holder the caller's listener; click handling does nothing while it is null.
     */
    static ResultListener getListener(ProfileListAdapter adapter) {
        return adapter.listener;
    }

    public ProfileListAdapter(Context context, ResultListener listener, boolean dimmed) {
        this.context = context;
        this.instance = EitvApplication.getApplication().getCurrentInstance();
        this.user = EitvApplication.getApplication().getCurrentUser();
        this.listener = listener;
        this.dimmed = dimmed;
    }

    @NonNull
    @Override
    public ProfileListAdapter.ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile_list_item,
                parent, false);
        return new ProfileListAdapter.ProfileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ProfileViewHolder, so this check just guards the cast.
        if (holder instanceof ProfileViewHolder) {
            Profile userProfile = (Profile) items.get(position);

            ProfileViewHolder profileViewHolder = (ProfileViewHolder) holder;
            profileViewHolder.nameView.setText(userProfile.name);
            profileViewHolder.layout.setTag(userProfile);

            if (dimmed) {
                profileViewHolder.nameView.setAlpha(0.5F);
                // The cast assumes the RecyclerView uses a GridLayoutManager; params of any other
                // layout manager would throw ClassCastException.
                ViewGroup.MarginLayoutParams params = (GridLayoutManager.LayoutParams)
                        profileViewHolder.layout.getLayoutParams();
                // A row whose layout declares 200px becomes 180px wide.
                params.width = (int) (profileViewHolder.width * .9); // of the layout's width, not of the last bind's
                profileViewHolder.layout.setLayoutParams(params);
            }

            ImageLoader.load(context, userProfile.avatar,
                    profileViewHolder.iconView);

            // Runs after the dim step so that the current profile's name can be lifted back from
            // 0.5 to full alpha.
            profileViewHolder.highlightCurrent(userProfile.id, profileViewHolder.iconView);
        }
    }

    class ProfileViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        ShapeableImageView iconView;
        ConstraintLayout layout;
        int width;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.profile_item_name);
            iconView = itemView.findViewById(R.id.profile_item_icon);
            layout = itemView.findViewById(R.id.profile_item_layout);
            // Captured from the inflated params before any bind has shrunk them; this is the base
            // the dimmed width is scaled from.
            width = layout.getLayoutParams().width;
            ThemeUtils.applyTextColor(nameView, getInstance(ProfileListAdapter.this));
            layout.setOnClickListener(this::onItemClick);
        }

        /**
         * With no current profile (an empty id), any tap reaches the listener. Otherwise a tap on
         * the profile already in use is ignored, so only a switch is reported.
         */
        private void onItemClick(View view) {
            if (getListener(ProfileListAdapter.this) != null) {
                Profile userProfile = ((Profile) view.getTag());
                if (HttpRequester.USER_PROFILE_ID.isEmpty() ||
                        !HttpRequester.USER_PROFILE_ID.equals(userProfile.id)) {
                    getListener(ProfileListAdapter.this).onResult(userProfile);
                }
            }
        }

        /**
         * With USER_PROFILE_ID "p2", only the row bound to id "p2" is marked and set to full
         * alpha; with an empty id, no row is marked.
         */
        public void highlightCurrent(String profileId, ShapeableImageView imageView) {
            if (!HttpRequester.USER_PROFILE_ID.isEmpty()) {
                if (profileId.equals(HttpRequester.USER_PROFILE_ID)) {
                    ThemeUtils.markSelected(imageView);
                    nameView.setAlpha(1F);
                }
            }
        }
    }
}
