package app.media.list;

import com.telraren.eitvcloudapi.model.MediaInfo;

/**
 * Callbacks from a media list; each one receives the item concerned.
 */
public interface MediaItemListener
{
    void onMediaFocus(MediaInfo media);
    void onMediaClick(MediaInfo media);
    // the media before the current one (null: the one before in the list)
    void playPreviousMedia(MediaInfo media);
}
