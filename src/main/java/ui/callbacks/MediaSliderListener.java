package ui.callbacks;

import com.telraren.eitvcloudapi.model.LantaRenInfo;
import com.telraren.eitvcloudapi.model.pages.SliderItem;

public interface MediaSliderListener {

    void onMediaSelected(LantaRenInfo info);
    void onSliderItemSelected(SliderItem item);
}
