package downloads;

import com.telraren.eitvplay.EitvApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.CurrencyFormatter;

/**
 * The medias downloaded for offline playback: files/&lt;user&gt;/downloads/&lt;collection&gt;/&lt;media&gt;/ holds
 * playlist.m3u8, its segments and the subtitles (.vtt) of a media; ids become folder names through
 * CurrencyFormatter.format.
 */
public class DownloadManager {

    private static DownloadManager instance;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** The folder of a downloaded media of the signed-in user */
    private File getMediaFolder(String collection, String mediaId) {
        String userId = EitvApplication.currentUser == null ? "" : EitvApplication.currentUser.userInfo.id;
        String path = String.format(Locale.getDefault(), "%s/%s/%s/%s", CurrencyFormatter.format(userId), "downloads",
                collection, CurrencyFormatter.format(mediaId));
        return new File(EitvApplication.getApplication().getFilesDir(), path);
    }

    /** The subtitle files (.vtt) downloaded with a media */
    public List<File> getSubtitleFiles(String collection, String mediaId) {
        List<File> subtitles = new ArrayList<>();
        File[] files = getMediaFolder(collection, mediaId).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".vtt")) {
                    subtitles.add(file);
                }
            }
        }
        return subtitles;
    }
}
