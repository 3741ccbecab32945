package downloads;

import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;

public interface DownloadListener {

    /** The user asked to download a media */
    void onDownloadRequested(DownloadInfo downloadInfo);

    void onDownloadStarted(DownloadInfo downloadInfo);
}
