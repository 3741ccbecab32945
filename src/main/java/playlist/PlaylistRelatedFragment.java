package playlist;

import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.network.HttpRequester;

import android.view.View;

import java.util.LinkedList;

import app.media.list.MediaListFragment;
import dialogs.MediaNavigator;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The medias of the playlist being played, as a strip under the player. In a forced-order playlist the medias not
 * yet unblocked show a lock and can't be chosen; the strip is drawn again when the playlist changes. Its next page
 * loads at the end of the strip.
 */
public class PlaylistRelatedFragment extends MediaListFragment {

    private Playlist playlist;
    private PlaylistListener listener;

    public void setNavigator(MediaNavigator navigator) {
    }

    public void setListener(PlaylistListener listener) {
        this.listener = listener;
    }

    /**
     * The playlist must be non-null. The list fragment gets its own copy of the medias; later
     * pages go into playlist.media and are added to the strip item by item.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        setHeaderTitle(playlist.playlistInfo != null ? playlist.playlistInfo.name : null);
        setMediaList(new LinkedList<>(playlist.media));
        String currentId = playlist.initial_media != null ? playlist.initial_media.id : null;
        setFocusedMediaId(currentId);
        // The strip is redrawn only once its container exists. The initial media's item becomes
        // the selected view; there is none when that media isn't in the list.
        if (mediaContainer != null) {
            mediaContainer.removeAllViews();
            selectedView = null;
            for (MediaInfo media : playlist.media) {
                View item = addMediaItem(media, true);
                if (media.id.equals(currentId)) {
                    selectedView = item;
                }
            }
        }
    }

    /** How much of the current media was watched (%) */
    public void setProgress(int progress) {
    }

    @Override
    public void refresh() {
        // Only when there is pagination, the last page isn't loaded, and no request is pending.
        // The flag stops repeated calls at the end of the strip from loading the same page twice.
        if (playlist != null && playlist.media_pagination != null && !playlist.media_pagination.last && !loading) {
            loading = true;
            setLoading(true);
            HttpRequester.requestPlaylist(this, playlist.playlistInfo.id, 1, playlist.media_pagination.current + 1);
        }
    }

    @Override
    public void onPrepareList() {
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() instanceof Playlist && playlist != null) {
            Playlist page = (Playlist) response.body();
            // markBlockedMedias runs after the page's medias and unblocked list are merged in, so
            // the appended medias get their lock too.
            playlist.media_pagination = page.media_pagination;
            playlist.unblocked_media = page.unblocked_media;
            playlist.media.addAll(page.media);
            playlist.markBlockedMedias();
            for (MediaInfo media : page.media) {
                addMediaItem(media, true);
            }
            scrollForward();
            if (listener != null) {
                listener.setPlaylist(playlist);
            }
        }
        // Cleared after any reply, even one without a Playlist, so the next refresh can try again.
        loading = false;
        setLoading(false);
    }
}
