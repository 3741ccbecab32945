/*
 * Shows a sub-channel's medias through the MediaListFragment base and fetches later pages on
 * refresh, with this fragment as the Retrofit callback. setSubChannel must run before refresh,
 * which reads its pagination and ids.
 */
package subchannel;

import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.network.HttpRequester;

import app.media.list.MediaListFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * A strip with the medias of a sub-channel under the player; its next page loads at the end of the strip.
 */
public class SubChannelFragment extends MediaListFragment {

    private SubChannel subChannel;

    public void setSubChannel(SubChannel subChannel) {
        this.subChannel = subChannel;
        setMediaList(subChannel.medias);
        setHeaderTitle(subChannel.subChannelInfo != null ? subChannel.subChannelInfo.name : null);
    }

    @Override
    public void refresh() {
        // The loading flag keeps one page request at a time, and the last page stops further
        // requests.
        if (subChannel.pagination != null && !subChannel.pagination.last && !loading) {
            loading = true;
            setLoading(true);
            HttpRequester.requestSubChannel(this, subChannel.rootChannelInfo.id, subChannel.subChannelInfo.id,
                    subChannel.pagination.current + 1, false);
        }
    }

    @Override
    public void onPrepareList() {
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() instanceof SubChannel) {
            SubChannel page = (SubChannel) response.body();
            // Only the pagination is kept from the reply, so the next refresh asks for the page
            // after this one.
            subChannel.pagination = page.pagination;
            for (MediaInfo media : page.medias) {
                addMediaItem(media, true);
            }
            scrollForward();
        }
        // Cleared on any reply, even an unexpected body, so later refreshes can request again.
        loading = false;
        setLoading(false);
    }
}
