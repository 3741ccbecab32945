package likes;

import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;

/**
 * Told what the user asks of a media from its details (the player screen implements it): to save the media for
 * offline playback.
 */
public interface RatingListener {

    void onDownloadRequested(DownloadInfo downloadInfo);
}
