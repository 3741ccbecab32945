package app.media.list;

import com.telraren.eitvcloudapi.model.LantaRenInfo;

public interface MediaItemListener
{
    void onMediaFocus(LantaRenInfo media);
    void onMediaClick(LantaRenInfo media);
}
