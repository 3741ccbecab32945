/*
 * Builds a single download button whose click asks the server for the media's download info, with
 * this fragment as the Retrofit callback. The button stays disabled from the click until
 * onResponse or onFailure arrives, and only a successful response whose body is a DownloadInfo
 * reaches the listener.
 */
package likes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;

import base.BaseDetailFragment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.ThemeUtils;

/**
 * In a media's details, for a media the user may download: the button that saves it for offline playback. The
 * media's download info comes from the server and goes to the RatingListener.
 */
public class LikeFragment extends BaseDetailFragment implements Callback {

    /**
     * Read only when the button is clicked, so setMediaInfo must run before the first click.
     */
    private MediaInfo mediaInfo;
    private RatingListener ratingListener;
    private AppCompatButton downloadButton;

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.like_frag_layout, container, false);
        downloadButton = rootView.findViewById(R.id.like_frag_download_btn);
        ThemeUtils.stylePrimaryButton(downloadButton, getInstanceConfig());
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so further taps are ignored until one of the two
                // callbacks enables it again.
                downloadButton.setEnabled(false);
                HttpRequester.requestDownloadInfo(LikeFragment.this, mediaInfo.collection, mediaInfo.id, "auto");
            }
        });
        return rootView;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The view may be destroyed before the reply comes, leaving this field null.
        if (downloadButton != null) {
            downloadButton.setEnabled(true);
        }
        // A failed HTTP status, a body of another type or no listener all end here with nothing
        // forwarded.
        if (response.isSuccessful() && response.body() instanceof DownloadInfo && ratingListener != null) {
            ratingListener.onDownloadRequested((DownloadInfo) response.body());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (downloadButton != null) {
            downloadButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseLayout(rootView);
        // Set to null so late callbacks skip the button of a destroyed view.
        downloadButton = null;
        rootView = null;
    }
}
