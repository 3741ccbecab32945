package comments;

import com.google.gson.annotations.SerializedName;

/**
 * A live comment (or chat message) of a media, as the live-comment manager hands it out.
 */
public class MediaComment {

    @SerializedName("id")
    public String id;
    /** "create" for a new comment, "destroy" for one that was removed */
    public String type;
    @SerializedName("user_thumb_url")
    public String avatarUrl;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("message")
    public String text;
}
