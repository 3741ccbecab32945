/*
 * Builds in code a row with a previous button, a text naming the next media and a next button.
 * Both setters and the view's creation end in onMediaChanged, which finds the next media in the
 * playlist's order from the current media id. It then sets the text and which buttons are enabled,
 * and clicks go to the MediaItemListener.
 */
package playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;

import app.media.list.MediaItemListener;
import dialogs.MediaNavigator;

/**
 * Previous / next of the playlist being played, with the name of the next media; in a forced-order playlist the
 * next media shows as locked until the current one has been watched enough (the server unblocks it).
 */
public class PlaylistNavigationFragment extends Fragment implements MediaNavigator {

    private MediaItemListener listener;
    private Playlist playlist;
    private MediaInfo mediaInfo;
    private TextView nextText;
    private Button previousButton, nextButton;

    public void setListener(MediaItemListener listener) {
        this.listener = listener;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        onMediaChanged();
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        onMediaChanged();
    }

    public void setProgress(int progress) {
    }

    /**
     * Finds the current media by id and returns the entry after it. The loop stops one short of
     * the end, so the last media, or a media not in the list, has no next: in [a, b, c], current b
     * gives c and current c gives null.
     */
    private MediaInfo nextMedia() {
        if (playlist == null || playlist.media == null || mediaInfo == null) {
            return null;
        }
        for (int i = 0; i < playlist.media.size() - 1; i++) {
            if (playlist.media.get(i).id.equals(mediaInfo.id)) {
                return playlist.media.get(i + 1);
            }
        }
        return null;
    }

    @Override
    public void onMediaChanged() {
        // Setters may run before onCreateView or after onDestroyView, when the views are null.
        if (nextText == null) {
            return;
        }
        MediaInfo next = nextMedia();
        // The playlist is only asked once a next media was found, which also proves it isn't null.
        boolean blocked = next != null && playlist.isNextMediaBlocked(mediaInfo.id, mediaInfo.collection);
        if (next == null) {
            nextText.setText("");
        } else {
            nextText.setText(getString(blocked ? R.string.playlist_next_locked : R.string.playlist_next, next.name));
        }
        nextButton.setEnabled(next != null && !blocked);
        // Previous is enabled unless there is no list or the current media is its first one;
        // current a in [a, b, c] disables it.
        previousButton.setEnabled(playlist != null && playlist.media != null && !playlist.media.isEmpty()
                && mediaInfo != null && !playlist.media.getFirst().id.equals(mediaInfo.id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        previousButton = new Button(getContext());
        previousButton.setText(R.string.playlist_previous);
        previousButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.playPreviousMedia(null);
            }
        });
        nextText = new TextView(getContext());
        nextText.setOnClickListener(v -> {
            MediaInfo next = nextMedia();
            if (listener != null && next != null && !next.playlist_blocked) {
                listener.onMediaClick(next);
            }
        });
        nextButton = new Button(getContext());
        nextButton.setText(R.string.playlist_next_button);
        nextButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMediaFocus(null);
            }
        });
        layout.addView(previousButton);
        // Zero width with weight 1 lets the text take the room the two buttons leave.
        layout.addView(nextText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(nextButton);
        // Fills the new views from any playlist and media set before the view existed.
        onMediaChanged();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so onMediaChanged, still reachable from the setters, returns early instead of
        // touching views of a destroyed layout.
        nextText = null;
        previousButton = null;
        nextButton = null;
    }
}
