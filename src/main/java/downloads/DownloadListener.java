package downloads;

import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;

import likes.RatingListener;

/** Also told when the download of a media has started */
public interface DownloadListener extends RatingListener {

    void onDownloadStarted(DownloadInfo downloadInfo);
}
