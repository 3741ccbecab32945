/*
 * Writes to disk what a download of one media leaves, then cuts the connection and opens that
 * media. The intent must be marked offline, the player must get past the first segment with the
 * caption button shown, and the server must see no request after the download. The request count
 * taken after the download separates what the setup fetched from anything the player does.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.telraren.centuryplay.R;

import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import com.telraren.eitvplay.player.ExoPlayerFragment;

/**
 * A downloaded media opened with no connection plays in the player screen from the user's downloads folder, its
 * subtitles included, with no request to the server.
 */
public class OfflinePlaybackTest extends PlayerTest {

    @Test
    public void downloadedMediaPlaysFromTheDownloadsFolder() throws Exception {
        signIn("maria@centuryplay.test", "senha123");
        MediaInfo media = media("videos", "v1");
        // what a download of v1 leaves: files/<user>/downloads/<collection>/<media>/playlist.m3u8, its segments, subtitles
        File folder = new File(EitvApplication.getApplication().getFilesDir(), "u1/downloads/videos/v1");
        folder.mkdirs();
        // A VOD playlist of two segments of about 10 s each; passing 12000 ms later means the
        // player has moved into the second file, so it read more than one local segment.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int n = 0; n < 2; n++) {
            // The segment bytes are copied from the server's own URLs for this media while still
            // online.
            try (InputStream in = new URL(server.url() + "videos/v1/segments/" + n + "-10.aac").openStream()) {
                Files.write(new File(folder, n + ".aac").toPath(), in.readAllBytes());
            }
            playlist.append("#EXTINF:10.008,\n").append(n).append(".aac\n");
        }
        Files.write(new File(folder, "Portugues.vtt").toPath(), "WEBVTT\n\n00:00:00.000 --> 00:00:05.000\nOla\n".getBytes());
        Files.write(new File(folder, "playlist.m3u8").toPath(), playlist.append("#EXT-X-ENDLIST\n").toString().getBytes());
        // Every request up to this index belongs to the setup; the sublist from here on must stay
        // empty while the media plays.
        int downloaded = server.requests().size();

        // the device has no connection: the media opened from the app plays from its files
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent intent = openMediaIntent(media);
        assertTrue(intent.getBooleanExtra("offline", false));
        EitvPlayerActivity screen = start(intent);
        ExoPlayerFragment player = fragment(screen, ExoPlayerFragment.class);
        awaitTime(() -> player.getCurrentTime() > 12000);
        assertEquals(View.VISIBLE, player.getView().findViewById(R.id.caption_button).getVisibility());
        String since = server.requests().subList(downloaded, server.requests().size()).toString();
        assertEquals("[]", since);
        assertTrue(player.isPlaying());
    }
}
