package app.media.list;

import com.telraren.eitvcloudapi.model.LantaRenInfo;

public interface MediaItemListener
{
    void onMediaFocus(LantaRenInfo media);
    void onMediaClick(LantaRenInfo media);
    // the media before the current one (null: the one before in the list)
    void playPreviousMedia(LantaRenInfo media);
}
