/*
 * Callbacks for a chosen media or slider item; SliderItems.bindSliderItem loads an item's media
 * and reports it through onMediaSelected.
 */
package ui.callbacks;

import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.pages.SliderItem;

public interface MediaSliderListener {

    void onMediaSelected(MediaInfo info);
    void onSliderItemSelected(SliderItem item);
}
