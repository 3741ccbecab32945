package comments;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What goes on live around a media (an event): its chat messages, how many watch it now, its likes and comments.
 */
public class CommentData {

    @SerializedName("chats")
    public List<MediaComment> chats;

    @SerializedName("viewers")
    public int viewers;

    @SerializedName("likes")
    public int likes;

    @SerializedName("deslikes")
    public int deslikes;

    @SerializedName("comments")
    public int comments;
}
