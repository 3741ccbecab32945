package ui.callbacks;

import com.telraren.eitvcloudapi.model.pages.SliderItem;

public final class SliderItems {

    public static void bindSliderItem(MediaSliderListener media, SliderItem item) {
    }
}
