/*
 * Shows chat comments in a RecyclerView, each row pairing an avatar loaded through ImageLoader
 * with the author's name in bold followed by the comment text. Comments live in an in-memory list
 * that addComment appends to and removeComment deletes from by id, and each change redraws the
 * whole list. Row text colour comes from the application's current instance when custom theme
 * colours are enabled.
 */
package chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;

import utils.ThemeUtils;

import images.ImageLoader;

import comments.MediaComment;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter {
    private ArrayList<MediaComment> comments;
    private Context context;
    /**
     * Read from the application once, when the adapter is built, and used by every holder for its
     * colour check.
     */
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();

    public class CommentHolder extends RecyclerView.ViewHolder {
        AppCompatImageView avatarView;
        AppCompatTextView commentView;

        public CommentHolder(View v) {
            super(v);

            avatarView =
                    v.findViewById(R.id.chat_comment_user_profile_picture);
            commentView = v.findViewById(R.id.chat_user_comment);
            // Colour is set once per holder at creation, so recycled rows keep it without
            // rebinding.
            applyTextColor(instance);
        }

        private void applyTextColor(Instance instance) {
            if (instance != null && ThemeUtils.hasCustomColors()) {
                // Color.parseColor throws IllegalArgumentException if the stored colour string
                // cannot be parsed.
                int fontColor =
                        Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font);
                commentView.setTextColor(fontColor);
            }
        }
    }

    public ChatAdapter(Instance instance, Context context) {
        this.context = context;
        comments = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        if (comments != null) {
            return comments.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentHolder) {
            CommentHolder commentHolder = (CommentHolder) holder;
            MediaComment comment = comments.get(position);
            ImageLoader.load(context, comment.avatarUrl, commentHolder.avatarView);

            SpannableStringBuilder sb = new SpannableStringBuilder(comment.userName);
            // Only the name range is bolded, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended text
            // plain: for name "Ana" and text "hi", characters 0 to 3 are bold in "Ana hi".
            sb.setSpan(
                    new StyleSpan(Typeface.BOLD), 0, comment.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(" " + comment.text);
            commentHolder.commentView.setText(sb);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_comment_frag_layout, parent, false);
        return new CommentHolder(view);
    }

    /**
     * Add a comment to the adapter
     *
     * @param comment MediaComment to be added.
     */
    public void addComment(MediaComment comment) {
        comments.add(comment);
        // Rebinds every visible row, not just the new one.
        this.notifyDataSetChanged();
    }

    /**
     * Remove a comment from the adapter
     *
     * @param comment MediaComment to be removed.
     */
    public void removeComment(MediaComment comment) {
        for (int i = 0; i < comments.size(); i++) {
            // Calls equals on the stored comment's id, so that id must be non-null. Only the first
            // match is removed, and no match leaves the list unchanged.
            if (comments.get(i).id.equals(comment.id)) {
                comments.remove(i);
                this.notifyDataSetChanged();
                break;
            }
        }
    }
}
