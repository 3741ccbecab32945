/*
 * Downloads an HLS media and its subtitles into a per-user folder, and answers whether a media is
 * downloaded and which subtitle files it has. download first asks for the media's subtitle list.
 * It then runs save on a new thread, which fetches the playlist, downloads each segment under a
 * numbered local name, then the subtitles, and writes the rewritten playlist last. isDownloaded
 * looks only for that playlist, so a partial download never counts. Any failure deletes the whole
 * media folder and reports on the main thread.
 */
package downloads;

import android.os.Handler;
import android.os.Looper;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Subtitle;
import com.telraren.eitvcloudapi.model.SubtitleList;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.downloads.exceptions.MissingChunkException;
import com.telraren.eitvplay.downloads.exceptions.NoSpaceLeftException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import utils.CurrencyFormatter;

/**
 * The medias downloaded for offline playback: files/&lt;user&gt;/downloads/&lt;collection&gt;/&lt;media&gt;/ holds
 * playlist.m3u8, its segments and the subtitles (.vtt) of a media; ids become folder names through
 * CurrencyFormatter.toFileName. The playlist is written last: a media is downloaded once it is there.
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
        // The collection goes into the path as it stands, while the user id and the media id pass
        // through toFileName, giving <user>/downloads/<collection>/<media> under the files folder.
        String path = String.format(Locale.getDefault(), "%s/%s/%s/%s", CurrencyFormatter.toFileName(userId), "downloads",
                collection, CurrencyFormatter.toFileName(mediaId));
        return new File(EitvApplication.getApplication().getFilesDir(), path);
    }

    public boolean isDownloaded(String collection, String mediaId) {
        return new File(getMediaFolder(collection, mediaId), "playlist.m3u8").exists();
    }

    /**
     * Downloads a media in the background: the HLS stream of the download info (its segments, and its playlist naming
     * them) and the media's subtitles. On an error (NoSpaceLeftException, MissingChunkException, ...) the folder is
     * removed and onError is told on the main thread.
     */
    public void download(DownloadInfo downloadInfo, Consumer<Exception> onError) {
        File folder = getMediaFolder(downloadInfo.collection, downloadInfo.id);
        HttpRequester.requestSubtitlesList(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                // A body that isn't a SubtitleList, a failed response included, means the media
                // downloads with no subtitles rather than failing.
                List<Subtitle> subtitles = response.body() instanceof SubtitleList ? ((SubtitleList) response.body()).subtitles : null;
                // The network and disk work runs on its own thread, named after the media id, so
                // the callback's thread is not held.
                new Thread(() -> {
                    try {
                        save(downloadInfo, folder, subtitles != null ? subtitles : new LinkedList<>());
                    } catch (Exception e) {
                        // Every segment and subtitle saved so far is removed, so a failed media
                        // leaves nothing behind.
                        delete(folder);
                        // onError is posted through a Handler on the main looper, so it runs on
                        // the main thread.
                        new Handler(Looper.getMainLooper()).post(() -> onError.accept(e));
                    }
                }, "download-" + downloadInfo.id).start();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                onError.accept(new IOException(t));
            }
        }, downloadInfo.collection, downloadInfo.id);
    }

    private void save(DownloadInfo downloadInfo, File folder, List<Subtitle> subtitles) throws Exception {
        folder.mkdirs();
        String stream;
        // The whole playlist text is read into memory before any segment is fetched; a status
        // outside 2xx stops the download with an IOException naming the URL.
        try (Response response = HttpRequester.fetch(downloadInfo.url)) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + ": " + downloadInfo.url);
            stream = response.body().string();
        }
        StringBuilder playlist = new StringBuilder();
        int segment = 0;
        for (String line : stream.split("\n")) {
            // Tag lines and blank lines are copied unchanged; every other line is taken as a
            // segment URI.
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                HttpUrl url = HttpUrl.get(downloadInfo.url).resolve(line.trim());
                // The local name is the running index plus the last path part, so a third segment
                // .../seg.ts becomes "2-seg.ts". The index keeps segments that share a file name
                // apart, and the rewritten line points the playlist at the local file.
                line = segment++ + "-" + url.pathSegments().get(url.pathSize() - 1);
                save(url.toString(), new File(folder, line));
            }
            playlist.append(line).append("\n");
        }
        for (Subtitle subtitle : subtitles) {
            // A subtitle with no URL of its own falls back to the default subtitle URL for the
            // media and subtitle ids; the file is named after the subtitle's name.
            save(subtitle.url != null ? subtitle.url : HttpRequester.getDefaultVideoSubtitleUrl(downloadInfo.id, subtitle.id), new File(folder, subtitle.name + ".vtt"));
        }
        // It is written last, so isDownloaded turns true only once every segment and subtitle is
        // on disk.
        Files.write(new File(folder, "playlist.m3u8").toPath(), playlist.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void save(String url, File file) throws Exception {
        try (Response response = HttpRequester.fetch(url)) {
            // Any status outside 2xx ends the whole download with MissingChunkException naming the
            // local file.
            if (!response.isSuccessful()) {
                throw new MissingChunkException(EitvApplication.getApplication().getString(R.string.download_missing_chunk, file.getName()));
            }
            // The body's reported length is checked against the folder's usable space; an unknown
            // length is reported as -1, so it passes this check.
            if (response.body().contentLength() > file.getParentFile().getUsableSpace()) {
                throw new NoSpaceLeftException(EitvApplication.getApplication().getString(R.string.download_no_space));
            }
            try (BufferedSink out = Okio.buffer(Okio.sink(file))) {
                out.writeAll(response.body().source());
            }
        }
    }

    private static void delete(File file) {
        // Children are deleted before their folder because File.delete can't remove a non-empty
        // directory; listFiles returns null for a plain file, which ends the recursion.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The subtitle files (.vtt) downloaded with a media */
    public List<File> getSubtitleFiles(String collection, String mediaId) {
        List<File> subtitles = new ArrayList<>();
        // A media that was never downloaded has no folder, so listFiles returns null and an empty
        // list comes back.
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
