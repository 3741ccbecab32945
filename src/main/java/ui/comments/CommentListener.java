/*
 * Package-private callback notified with the comment info whenever a comment is added or removed.
 */
package ui.comments;

import com.telraren.eitvcloudapi.model.Comment;

interface CommentListener {
    void onCommentRemoved(Comment.CommentInfo commentInfo);

    void onCommentAdded(Comment.CommentInfo commentInfo);
}
