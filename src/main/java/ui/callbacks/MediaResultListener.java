package ui.callbacks;

import com.telraren.eitvcloudapi.model.MediaInfo;

public interface MediaResultListener {

    void onMediaResult(MediaInfo info, Object result);
    void onObjectLoaded(Object object);
}
