package playlist;

import com.telraren.eitvcloudapi.model.Playlist;

public interface PlaylistListener {

    /** The playlist was loaded again (more medias, medias unblocked) */
    void setPlaylist(Playlist playlist);

    /** Remove what shows the current content */
    void clearContent();
}
