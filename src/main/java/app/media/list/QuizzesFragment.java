/*
 * Lists a channel's quizzes and pages in more of them after the last card is clicked. setChannel
 * copies the quizzes for the base list, refresh requests the next quiz page with this fragment as
 * the callback, and onResponse appends the returned quizzes and clears the loading state.
 */
package app.media.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.model.quizzes.QuizzInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Response;

public class QuizzesFragment extends MediaListFragment
{
    private Channel channel;
    private boolean ascending;

    @Override
    public void refresh()
    {
        // Skipped once the last page is known or while a request is pending; with current 2 it
        // asks for quiz page 3, with the other page argument fixed at 1.
        if(!channel.quiz_pagination.last && !loading)
        {
            setLoading(true);
            HttpRequester.requestChannel(this, channel.channelInfo.id, 1, channel.quiz_pagination.current + 1, ascending);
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
        // A copy, so the base class clearing its list when the view is destroyed leaves
        // channel.quizzes intact.
        LinkedList<MediaInfo> list = new LinkedList<>();
        list.addAll(this.channel.quizzes);
        setMediaList(list);
    }


    @Override
    public void onResponse(Call call, Response response)
    {
        Object result = response.body();
        if(result instanceof Channel)
        {
            // Storing the new pagination lets the next refresh ask for the page after this one.
            channel.quiz_pagination = ((Channel)result).quiz_pagination;
            for(QuizzInfo quizz : ((Channel)result).quizzes)
            {
                addMediaItem(quizz, true);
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
        // The title must be set before super.onCreateView reads it; with no quiz info the title is
        // left as it was.
        TypeInfo quizz = EitvApplication.currentInstanceInfo.quizInfo;
        if(quizz != null)
        {
            setHeaderTitle(quizz.title);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
