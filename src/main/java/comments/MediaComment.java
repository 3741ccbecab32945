package comments;

/**
 * A live comment (or chat message) of a media, as the live-comment manager hands it out.
 */
public class MediaComment {

    public String id;
    /** "create" for a new comment */
    public String type;
    public String avatarUrl;
    public String userName;
    public String text;
}
