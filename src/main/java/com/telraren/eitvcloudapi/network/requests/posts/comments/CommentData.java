/*
 * Request body for a new comment; the constructor wraps the text so it is serialized as
 * comment.content.
 */
package com.telraren.eitvcloudapi.network.requests.posts.comments;

public class CommentData {

    public ContentData comment;

    public CommentData(String content) {
        comment = new ContentData(content);
    }

    public class ContentData {
        public String content;

        public ContentData(String content) {
            this.content = content;
        }
    }
}
