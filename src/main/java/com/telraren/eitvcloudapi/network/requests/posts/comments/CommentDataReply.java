/*
 * Request body for replying to a comment; like CommentData, it nests its fields under comment, and
 * adds reply_id beside content.
 */
package com.telraren.eitvcloudapi.network.requests.posts.comments;

public class CommentDataReply {

    public ContentDataReply comment;

    public CommentDataReply(String replyId, String content) {
        comment = new ContentDataReply(replyId, content);
    }

    public class ContentDataReply {
        /**
         * The snake_case field name becomes the serialized key reply_id directly, with no
         * SerializedName annotation needed.
         */
        public String reply_id;
        public String content;

        public ContentDataReply(String replyId, String content) {
            this.reply_id = replyId;
            this.content = content;
        }
    }
}
