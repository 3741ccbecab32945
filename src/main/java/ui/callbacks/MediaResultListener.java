package ui.callbacks;

import com.telraren.eitvcloudapi.model.LantaRenInfo;

public interface MediaResultListener {

    void onMediaResult(LantaRenInfo info, Object result);
    void onObjectLoaded(Object object);
}
