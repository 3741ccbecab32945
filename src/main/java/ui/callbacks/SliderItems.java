package ui.callbacks;

import com.telraren.eitvcloudapi.model.Media;
import com.telraren.eitvcloudapi.model.pages.SliderItem;
import com.telraren.eitvcloudapi.network.HttpRequester;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SliderItems {

    // A slider item stands for a content of the server (member_type "Video" is in "videos"): the content is
    // loaded and handed to the listener as the chosen media
    public static void bindSliderItem(MediaSliderListener listener, SliderItem item) {
        // Both fields build the request, so without either nothing is requested and the listener
        // is never called.
        if (item.memberId == null || item.memberType == null) return;
        HttpRequester.requestMedia(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only a successful body that is a Media reaches the listener; any other response
                // or a network failure is ignored.
                if (response.isSuccessful() && response.body() instanceof Media) {
                    listener.onMediaSelected(((Media) response.body()).info);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        }, item.memberType.toLowerCase() + "s", item.memberId, 1, false, false);
    }
}
