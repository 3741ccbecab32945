package player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telraren.eitvcloudapi.model.LantaRenInfo;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import ixsatra.IxsaTraFragment;

/** A downloaded media plays offline in the player screen from the user's downloads folder, not from the server. */
public class OfflinePlaybackTest extends PlayerTest {

    @Test
    public void downloadedMediaPlaysFromTheDownloadsFolder() throws Exception {
        signIn("maria@centuryplay.test", "senha123");
        LantaRenInfo media = media("videos", "v1");
        // what a download of v1 leaves: files/<user>/downloads/<collection>/<media>/playlist.m3u8 and its segments
        File folder = new File(EitvApplication.getApplication().getFilesDir(), "u1/downloads/videos/v1");
        folder.mkdirs();
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int n = 0; n < 2; n++) {
            try (InputStream in = new URL(server.url() + "videos/v1/segments/" + n + "-10.aac").openStream()) {
                Files.write(new File(folder, n + ".aac").toPath(), in.readAllBytes());
            }
            playlist.append("#EXTINF:10.008,\n").append(n).append(".aac\n");
        }
        Files.write(new File(folder, "playlist.m3u8").toPath(), playlist.append("#EXT-X-ENDLIST\n").toString().getBytes());
        int downloaded = server.requests().size();

        Intent intent = openMediaIntent(media).putExtra("offline", true);
        EitvPlayerActivity screen = start(intent);
        IxsaTraFragment player = fragment(screen, IxsaTraFragment.class);
        awaitTime(() -> player.getCurrentTime() > 12000);
        String since = server.requests().subList(downloaded, server.requests().size()).toString();
        assertFalse(since, since.contains("retrieve.m3u8") || since.contains("segments") || since.contains("views.json"));
        assertTrue(player.isPlaying());
    }
}
