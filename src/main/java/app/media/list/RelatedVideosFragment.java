/*
 * Lists a channel's media and pages in more after the last card is clicked, keeping the channel's
 * pagination current from each response.
 */
package app.media.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;

import retrofit2.Call;
import retrofit2.Response;

public class RelatedVideosFragment extends MediaListFragment
{
    private Channel channel;

    @Override
    public void refresh()
    {
        // Skipped once the last page is known or while a request is pending; the media page after
        // pagination.current is requested, with the other page argument at 1.
        if(!channel.pagination.last && !loading)
        {
            setLoading(true);
            HttpRequester.requestChannel(this, channel.channelInfo.id, channel.pagination.current + 1, 1, false);
            loading = true;
        }
    }

    @Override
    public void onPrepareList()
    {
    }

    public void setChannel(Channel channel)
    {
        this.channel = channel;
        // The channel's own list is passed, not a copy, so destroying the view clears
        // channel.medias.
        setMediaList(channel.medias);
    }

    @Override
    public void onResponse(Call call, Response response)
    {
        Object result = response.body();
        if(result instanceof Channel)
        {
            // Storing the new pagination lets refresh ask for the following page next time.
            channel.pagination = ((Channel)result).pagination;
            for(MediaInfo media : ((Channel)result).medias)
            {
                addMediaItem(media, true);
            }
            scrollForward();
        }
        loading = false;
        setLoading(false);
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set before super.onCreateView, which reads the title to decide whether the header is
        // shown.
        setHeaderTitle(getString(R.string.related_videos));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
