/*
 * A paged media list for one sub-channel or one channel, built on BasePagedMediaFragment.
 * loadMoreContent requests the next page of whichever source is set, trying the sub-channel first.
 * onResponse appends that page's medias and stores its pagination, and finishLoading runs after
 * each outcome. setItems turns a live linear channel with no medias into a single built entry.
 */
package app.channel;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import base.BasePagedMediaFragment;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class SubChannelDetailFragment extends BasePagedMediaFragment implements Callback {

    private Channel channel;
    private SubChannel subChannel;
    private Call currentCall;

    @Override
    public void loadMoreContent() {
        // Asks for page current + 1: a sub-channel at page 2, not last, requests page 3. When
        // neither source has pages left, loading ends at once.
        if (subChannel!=null && !subChannel.pagination.last) {
            currentCall = HttpRequester.requestSubChannel(this, subChannel.rootChannelInfo.id, subChannel.subChannelInfo.id, subChannel.pagination.current + 1, isRestricted());
            return;
        }
        else if (channel!=null && !channel.pagination.last) {
            currentCall = HttpRequester.requestChannel(this, channel.channelInfo.id, channel.pagination.current + 1, 1, false);
            return;
        }
        finishLoading();
    }

    @Override
    public void setItems(List<?> items) {
        if (channel != null) {
            // a live linear channel without medias is shown as a single media entry
            if (channel.channelInfo.live_linear && channel.medias.size() == 0) {
                List<MediaInfo> medias = new ArrayList<>();
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.id = channel.channelInfo.id;
                mediaInfo.collection = channel.channelInfo.collection;
                mediaInfo.name = channel.channelInfo.name;
                mediaInfo.thumb_url = HttpRequester.getThumbnailUrl("channels/" + mediaInfo.id + "/retrieve?format=linearthumb");
                mediaInfo.type = channel.channelInfo.type;
                mediaInfo.url = HttpRequester.SERVER_ADDR_HTTPS + "channels/" + mediaInfo.id;
                mediaInfo.security = channel.channelInfo.security;
                medias.add(mediaInfo);
                super.setItems(medias);
            }
            else {
                super.setItems(items);
            }
        }
        else {
            super.setItems(items);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        finishLoading();
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            if (response.body() instanceof SubChannel) {
                SubChannel result = (SubChannel) response.body();
                addMedias(result.medias);
                // Also appended to the model, so subChannel.medias holds every page loaded so far.
                subChannel.medias.addAll(result.medias);
                subChannel.pagination = result.pagination;
            }
            if (response.body() instanceof Channel) {
                Channel channel = (Channel) response.body();
                addMedias(channel.medias);
                // Stores the new pagination on the kept channel, not on the local response object,
                // so the next loadMoreContent moves on by one page.
                this.channel.pagination = channel.pagination;
            }
        }
        finishLoading();
    }

    /**
     * Both setters also bind the object as the source of the base fragment.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
        bindSource(channel);
    }

    public void setSubChannel(SubChannel subChannel) {
        this.subChannel = subChannel;
        bindSource(subChannel);
    }

    @Override
    public void onDestroyView() {
        // Cancels the latest page request so its callback does not reach a fragment whose view is
        // gone.
        if (currentCall != null) {
            currentCall.cancel();
        }
        super.onDestroyView();
    }

    // the source stays while the fragment does: a view made again asks for its next pages
    @Override
    public void onDestroy() {
        channel = null;
        subChannel = null;
        super.onDestroy();
    }

}
