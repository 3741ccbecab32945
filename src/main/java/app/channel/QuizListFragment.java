/*
 * A paged strip of a channel's quizzes. The first quizzes and their pagination come through
 * setters. Loading more requests the channel again with the next quiz page; the answer's quizzes
 * are appended, and its quiz pagination replaces the kept one. Every path ends in finishLoading,
 * so the loading state also ends on failure, on the last page, or when there is no pagination.
 */
package app.channel;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.quizzes.QuizzInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import base.BasePagedMediaFragment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The strip of a channel's quizzes; the next page of quizzes comes with the channel's quiz_page.
 */
public class QuizListFragment extends BasePagedMediaFragment implements Callback {

    /**
     * Used in the channel request, so it has to be set before more content is loaded.
     */
    private String channelId;
    private Pagination quizPagination;

    public QuizListFragment() {
        setShowHeader(true); // the strip is headed by the quizzes' title
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setQuizPagination(Pagination quizPagination) {
        this.quizPagination = quizPagination;
    }

    public void setQuizzes(List<QuizzInfo> quizzes) {
        setItems(quizzes);
    }

    @Override
    public void loadMoreContent() {
        if (quizPagination != null && !quizPagination.last) {
            // The 1 stays fixed while the quiz page advances, so current 3 asks for quiz page 4.
            HttpRequester.requestChannel(this, channelId, 1, quizPagination.current + 1, isRestricted());
            return;
        }
        // With a null pagination or on the last page there is nothing to load.
        finishLoading();
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.body() instanceof Channel) {
            Channel channel = (Channel) response.body();
            // Copied into a MediaInfo list for addMedias; channel.quizzes must be non-null here.
            addMedias(new ArrayList<MediaInfo>(channel.quizzes));
            quizPagination = channel.quiz_pagination;
        }
        finishLoading();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        finishLoading();
    }
}
