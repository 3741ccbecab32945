/*
 * Two callbacks: a media's info with its source object, and any loaded object.
 */
package ui.callbacks;

import com.telraren.eitvcloudapi.model.MediaInfo;

public interface MediaResultListener {

    void onMediaResult(MediaInfo info, Object source);
    void onObjectLoaded(Object object);
}
