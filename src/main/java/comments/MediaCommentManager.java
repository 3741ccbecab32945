package comments;

import com.telraren.eitvcloudapi.model.user.User;

/**
 * The live comments of the media on screen: who listens to them (the player registers for the channel it plays).
 */
public class MediaCommentManager {

    public interface Listener {

        /** A live comment arrived for the media listened to */
        default void onCommentReceived(MediaComment comment) {
        }
    }

    private static MediaCommentManager instance;

    private String mediaId;
    private Listener listener;
    private User user;

    public static synchronized MediaCommentManager getInstance() {
        if (instance == null) {
            instance = new MediaCommentManager();
        }
        return instance;
    }

    /** Listen to the live comments of a media (or channel) as this user */
    public void register(String mediaId, Listener listener, User user) {
        this.mediaId = mediaId;
        this.listener = listener;
        this.user = user;
    }

    /** Stop listening: the screen's content is going away */
    public void clear() {
        mediaId = null;
        listener = null;
        user = null;
    }
}
