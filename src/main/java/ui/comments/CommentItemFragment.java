/*
 * Inflates one comment's layout and fills it from the comment given before the view is built;
 * media and comment must be set first, since onCreateView reads them without null checks. On the
 * first creation it adds child fragments: a rating fragment when the media allows rating, and one
 * CommentItemFragment per reply. Each reply copies this fragment's instance, user and media and is
 * marked as a reply, so replies of replies are added the same way.
 */
package ui.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Comment;
import com.telraren.eitvcloudapi.model.Media;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.mediainfo.MediaRatingFragment;
import base.BaseDetailFragment;
import images.ImageLoader;
import utils.CurrencyFormatter;
import utils.DateUtils;
import utils.ThemeUtils;

/**
 * One comment of a media in its comment list: who wrote it, when, the text, its likes (the user may rate it) and
 * its replies, each one a CommentItemFragment of its own.
 */
public class CommentItemFragment extends BaseDetailFragment {

    private Media media;
    private Comment.CommentInfo comment;
    /**
     * Set for fragments created as replies, and only changes the start padding.
     */
    private boolean isReply;

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setComment(Comment.CommentInfo comment) {
        this.comment = comment;
    }

    public void setIsReply(boolean isReply) {
        this.isReply = isReply;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comment_item_frag_layout, container, false);
        AppCompatImageView avatarView = rootView.findViewById(R.id.comment_item_avatar);
        AppCompatTextView userView = rootView.findViewById(R.id.comment_item_user);
        AppCompatTextView dateView = rootView.findViewById(R.id.comment_item_date);
        AppCompatTextView textView = rootView.findViewById(R.id.comment_item_text);
        LinearLayout repliesLayout = rootView.findViewById(R.id.comment_item_replies_layout);

        // The start padding is multiplied by four, so 8 px becomes 32 px, and the other three
        // sides stay as inflated.
        if (isReply) {
            // replies are indented under their comment
            rootView.setPaddingRelative(rootView.getPaddingStart() * 4, rootView.getPaddingTop(), rootView.getPaddingEnd(), rootView.getPaddingBottom());
        }
        // With no user, the name and avatar views keep what the layout holds.
        if (comment.user != null) {
            userView.setText(comment.user.name);
            ImageLoader.load(this, comment.user.thumb_url, avatarView);
        }
        // the server's date (UTC) in the device's date pattern, as the media lists show dates
        Date date = comment.date == null ? null : DateUtils.parseDate(comment.date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // A missing or unparseable date shows the raw string; a parsed one uses the locale's
        // day-month-year pattern, then hours and minutes, in the device's time zone.
        dateView.setText(date == null ? comment.date : new SimpleDateFormat(CurrencyFormatter.getDatePattern(Locale.getDefault()) + " HH:mm", Locale.getDefault()).format(date));
        textView.setText(comment.content);
        ThemeUtils.applyTextColor(userView, getInstanceConfig());
        ThemeUtils.applyTextColor(dateView, getInstanceConfig());
        ThemeUtils.applyTextColor(textView, getInstanceConfig());

        // The child FragmentManager restores its fragments after recreation, so they are added
        // only on a fresh start to avoid duplicates.
        if (savedInstanceState == null) {
            if (media.info.rating_perm) {
                MediaRatingFragment ratingFragment = new MediaRatingFragment();
                ratingFragment.setInstance(getInstanceConfig());
                ratingFragment.setUser(getCurrentUser());
                ratingFragment.setMedia(media);
                ratingFragment.setCommentInfo(comment);
                getChildFragmentManager().beginTransaction().add(R.id.comment_item_rating_layout, ratingFragment).commit();
            }
            if (comment.replies != null) {
                for (Comment.CommentInfo reply : comment.replies) {
                    CommentItemFragment replyFragment = new CommentItemFragment();
                    replyFragment.setInstance(getInstanceConfig());
                    replyFragment.setUser(getCurrentUser());
                    replyFragment.setMedia(media);
                    replyFragment.setComment(reply);
                    replyFragment.setIsReply(true);
                    // All replies go into the same container in list order, each in its own
                    // transaction.
                    getChildFragmentManager().beginTransaction().add(repliesLayout.getId(), replyFragment).commit();
                }
            }
        }
        return rootView;
    }

    /**
     * Releases the layout through the base class and drops the reference to the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseLayout(rootView);
        rootView = null;
    }
}
