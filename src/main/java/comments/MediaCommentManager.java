package comments;

import android.os.Handler;
import android.os.Looper;

import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The live comments of the media on screen (an event): its chat, who watches it now, whether comments were added.
 * The screens that show them register here; the manager asks the server for the event's live data every few
 * seconds while someone listens (HttpRequester.requestLiveData) and tells each listener what changed.
 */
public class MediaCommentManager implements Callback {

    /** The chat, the comment list and the player of the media listened to */
    public interface Listener {

        /** A live comment arrived for the media listened to */
        default void onCommentReceived(MediaComment comment) {
        }

        /** A chat message arrived ("create") or was removed */
        default void onCommentChanged(MediaComment comment) {
        }

        /** The counts of the media changed (viewers, likes, comments) */
        default void onCommentDataChanged(CommentData data) {
        }

        default void onCommentsStarted() {
        }

        default void onCommentsStopped() {
        }

        /** Comments were added to the media: show its comments again */
        default void refreshComments() {
        }
    }

    /** The details of the media listened to: its comments, viewers and likes */
    public interface CommentListener {

        void onCommentReceived(CommentData comment);

        /** How many users watch the media now */
        void showWatchingNow(int watching);

        void onConnected();

        void onDisconnected();
    }

    /**
     * One live-data request every 5 seconds while a media is listened to.
     */
    private static final long POLL_INTERVAL_MS = 5000;

    private static MediaCommentManager instance;

    /**
     * Polls and replays run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final List<CommentListener> viewerListeners = new ArrayList<>();
    /**
     * Keyed by comment id in the server's order, so replays keep the chat's order.
     */
    private final Map<String, MediaComment> chats = new LinkedHashMap<>();
    private CommentData data;
    private String mediaId;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (mediaId != null) {
                HttpRequester.requestLiveData(MediaCommentManager.this, mediaId);
                // The next request is queued whatever the answer, so a failure only waits for the
                // next poll.
                handler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };

    public static synchronized MediaCommentManager getInstance() {
        if (instance == null) {
            instance = new MediaCommentManager();
        }
        return instance;
    }

    /** Listen to the live comments of a media (or channel) as this user */
    public void register(String mediaId, Listener listener, User user) {
        // Listen first: moving to another media clears the listeners, so the new listener must be
        // added after.
        listen(mediaId);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // Only a new listener is replayed. Registering the same one again changes nothing.
            replay(listener, null);
        }
    }

    /** Stop telling this listener (its view is going away) */
    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void subscribeComments(String mediaId, CommentListener listener, User user) {
        listen(mediaId);
    }

    public void subscribeViewers(String mediaId, CommentListener listener, User user) {
        listen(mediaId);
        viewerListeners.add(listener);
        replay(null, listener);
    }

    public void subscribeLikes(String mediaId, CommentListener listener, User user) {
        listen(mediaId);
    }

    // one that comes once the answers have started is told, right after, what is known already
    private void replay(final Listener listener, final CommentListener viewer) {
        // Nothing is known before the first answer, and that answer tells everyone anyway.
        if (data == null) {
            return;
        }
        // Posted so the caller finishes registering first. A listener gone in between is skipped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listeners.contains(listener)) {
                    for (MediaComment comment : new ArrayList<>(chats.values())) {
                        listener.onCommentChanged(comment);
                    }
                }
                if (viewer != null && viewerListeners.contains(viewer)) {
                    viewer.showWatchingNow(data.viewers);
                }
            }
        });
    }

    /** The details of the media stop listening (their view is going away) */
    public void unsubscribe() {
        viewerListeners.clear();
    }

    /** Stop listening: the screen's content is going away */
    public void clear() {
        unsubscribe();
        // Removing the queued poll and nulling mediaId together stop polling and drop answers
        // still on their way.
        handler.removeCallbacks(poll);
        listeners.clear();
        chats.clear();
        data = null;
        mediaId = null;
    }

    // another media: the listeners of the one before stop; the first answer comes at once
    private void listen(String mediaId) {
        // The same media again keeps polling and listeners as they are.
        if (!mediaId.equals(this.mediaId)) {
            clear();
            this.mediaId = mediaId;
            // Posted at once, not delayed, so the first request goes out right away.
            handler.post(poll);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Answers after clear (mediaId null), failed answers and unexpected bodies are dropped.
        if (!response.isSuccessful() || !(response.body() instanceof CommentData) || mediaId == null) {
            return;
        }
        CommentData live = (CommentData) response.body();

        // the chat: messages not seen before are created, those gone are removed
        Map<String, MediaComment> now = new LinkedHashMap<>();
        if (live.chats != null) {
            for (MediaComment comment : live.chats) {
                // Chats in the answer are marked "create" and chats gone are marked "destroy"
                // before listeners are told.
                comment.type = "create";
                now.put(comment.id, comment);
            }
        }
        // Removals are told before additions. Chats already seen and still present aren't told
        // again.
        for (MediaComment comment : new ArrayList<>(chats.values())) {
            if (!now.containsKey(comment.id)) {
                comment.type = "destroy";
                // Iterates over copies, so a listener may unregister while being told.
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onCommentChanged(comment);
                }
            }
        }
        for (MediaComment comment : now.values()) {
            if (!chats.containsKey(comment.id)) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onCommentChanged(comment);
                }
            }
        }
        chats.clear();
        chats.putAll(now);

        CommentData before = data;
        data = live;
        // The first answer always reports the viewer count. Later answers report it only when it
        // changes.
        if (before == null || before.viewers != live.viewers) {
            for (CommentListener listener : new ArrayList<>(viewerListeners)) {
                listener.showWatchingNow(live.viewers);
            }
        }
        // The first answer only sets the baseline, so refreshComments comes only when the count
        // changes after it.
        if (before != null && before.comments != live.comments) {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.refreshComments();
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }
}
