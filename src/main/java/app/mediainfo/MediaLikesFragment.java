/*
 * Shows like and dislike counts with two tinted buttons, and lets a logged-in user set, switch or
 * clear a rating. The counts and rating come from the comment info given to setCommentInfo or from
 * setLikeState. Both setters only store values, and updateLikeViews copies them into the views,
 * with comment info taking priority. A click shows a progress bar and passes the chosen state to
 * the subclass's createRating or updateRating. The class is also a Retrofit Callback, and its
 * onResponse and onFailure hide the bars again.
 */
package app.mediainfo;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Comment;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;

import java.text.MessageFormat;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;
import base.BaseDetailFragment;
import utils.ThemeUtils;

public abstract class MediaLikesFragment extends BaseDetailFragment implements Callback {
    private LinearLayout mainLayout;
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();
    private View rootView;
    /**
     * These three hold the state on screen; updateLikeViews overwrites them from commentInfo
     * whenever commentInfo is set.
     */
    private int likeCount;
    private int dislikeCount;
    private String rating;
    private User user;
    /**
     * Protected so that subclasses can read the server-side rating when they send requests.
     */
    protected Comment.CommentInfo commentInfo;
    private AppCompatTextView upCountView;
    private AppCompatTextView downCountView;
    private AppCompatImageView upButton;
    private AppCompatImageView downButton;
    private ProgressBar upProgressBar;
    private ProgressBar downProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_likes_frag_layout, container, false);

        mainLayout = rootView.findViewById(R.id.media_likes_main_layout);

        upCountView = rootView.findViewById(R.id.media_likes_up_count);
        upButton = rootView.findViewById(R.id.media_likes_up);

        downCountView = rootView.findViewById(R.id.media_likes_down_count);
        downButton = rootView.findViewById(R.id.media_likes_down);

        upProgressBar = rootView.findViewById(R.id.progress_bar_like);
        downProgressBar = rootView.findViewById(R.id.progress_bar_dislike);

        // Without an instance, the progress bars keep their default look.
        if (instance != null) {
            ThemeUtils.styleProgressBar(upProgressBar, instance);
            ThemeUtils.styleProgressBar(downProgressBar, instance);
        }
        // The bars stay hidden until a click starts a request.
        upProgressBar.setVisibility(View.GONE);
        downProgressBar.setVisibility(View.GONE);

        // rating is only possible for a logged-in user
        user = EitvApplication.currentUser;
        // Without a user, no listeners are attached, so tapping the buttons does nothing.
        if (user != null) {
            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClick();
                }
            });
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDislikeClick();
                }
            });
        }

        // Shows any state that was set before the view existed.
        updateLikeViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseLayout(mainLayout);
        downCountView.setVisibility(View.GONE);
        upCountView.setVisibility(View.GONE);
        upProgressBar.setVisibility(View.GONE);
        downProgressBar.setVisibility(View.GONE);

        // Drops references to the old view tree; the next onCreateView reads the user again from
        // EitvApplication.currentUser.
        mainLayout = null;
        upButton = null;
        downButton = null;

        user = null;
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // kept while only the view goes: a view made again shows them
        instance = null;
        commentInfo = null;
        rating = null;
    }

    @Override
    public void onInstanceChanged(Instance instance) {

    }

    public void updateLikeViews() {
        // Does nothing before onCreateView has found the count views, so state set earlier waits
        // until onCreateView calls this method.
        if (upCountView != null && downCountView != null) {
            // Comment info overrides setLikeState; for example, setLikeState(3, 1, "up") with
            // commentInfo.likes of 5 shows 5.
            if (commentInfo != null) {
                likeCount = commentInfo.likes;
                dislikeCount = commentInfo.deslikes;
                rating = commentInfo.rating;
            }
            // An empty string stands for no rating and keeps the String switch below from throwing
            // on null.
            if (rating == null) {
                rating = "";
            }

            // MessageFormat formats the int with locale grouping, so 1234 shows as "1,234" in an
            // English locale.
            upCountView.setText(MessageFormat.format("{0}", likeCount));
            downCountView.setText(MessageFormat.format("{0}", dislikeCount));

            // Stays transparent when there are no custom colors and no activity.
            int defaultColor = Color.TRANSPARENT;
            int selectedColor = Color.TRANSPARENT;

            if (ThemeUtils.hasCustomColors() && instance != null) {
                // The colors come from the instance's color strings; Color.parseColor throws
                // IllegalArgumentException if a string is malformed.
                defaultColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font);
                selectedColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
            } else {
                if (getActivity() != null) {
                    defaultColor = getActivity().getResources().getColor(R.color.media_like_default_tint);
                    selectedColor = getActivity().getResources().getColor(R.color.media_liked_up_tint);
                }
            }
            // SRC_ATOP paints the tint over the icon's visible pixels and keeps its transparent
            // shape.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
            PorterDuffColorFilter filterUp = new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
            upCountView.setTextColor(defaultColor);
            downCountView.setTextColor(defaultColor);

            if (getContext() != null) {
                // "up" gives the up button the selected color, "down" gives it to the down button,
                // and any other value leaves both in the default color.
                switch (rating) {
                    case "up":
                        upButton.getDrawable().setColorFilter(filterUp);
                        downButton.getDrawable().setColorFilter(filter);
                        break;
                    case "down":
                        upButton.getDrawable().setColorFilter(filter);
                        downButton.getDrawable().setColorFilter(filterUp);
                        break;
                    default:
                        upButton.getDrawable().setColorFilter(filter);
                        downButton.getDrawable().setColorFilter(filter);
                        break;
                }
            }
        }
    }

    public void setCommentInfo(Comment.CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    /**
     * Stores values only; updateLikeViews must run afterwards to show them.
     */
    public void setLikeState(int likeCount, int dislikeCount, String rating) {
        this.likeCount = likeCount;
        this.dislikeCount = dislikeCount;
        this.rating = rating;
    }

    // clicking the current rating again clears it
    private void onLikeClick() {
        upProgressBar.setVisibility(View.VISIBLE);
        // With no server-side rating, the local rating decides and a new rating is created;
        // otherwise the existing one is updated. For example, a server rating of "down" leads to
        // updateRating("up").
        if (commentInfo == null || commentInfo.rating == null) {
            String like = rating.equals("up") ? "" : "up";
            createRating(like);
        } else {
            String like = commentInfo.rating.equals("up") ? "" : "up";
            updateRating(like);
        }
    }

    private void onDislikeClick() {
        downProgressBar.setVisibility(View.VISIBLE);
        if (commentInfo == null || commentInfo.rating == null) {
            String dislike = rating.equals("down") ? "" : "down";
            createRating(dislike);
        } else {
            String dislike = commentInfo.rating.equals("down") ? "" : "down";
            updateRating(dislike);
        }
    }


    /**
     * likeState is "up", "down" or "" when the rating is being cleared.
     */
    public abstract void createRating(String likeState);

    public abstract void updateRating(String likeState);

    @Override
    public void onFailure(Call call, Throwable throwable) {
        // Both bars are hidden because either button may have started the request.
        upProgressBar.setVisibility(View.GONE);
        downProgressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), "Error: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // the request is over, answered or refused
        upProgressBar.setVisibility(View.GONE);
        downProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUserChanged(User user) {
        this.user = user;
    }
}
