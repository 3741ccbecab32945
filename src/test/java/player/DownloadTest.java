/*
 * Checks downloading video v1 into the signed-in user's files. On success, the downloaded playlist
 * must point only at local segment files, all present, plus two subtitle tracks as WebVTT. When
 * the server is told to drop one segment, an error dialog must name the file and the media's
 * folder must not exist. Both tests start through `openDownloadableMedia`, which also sets
 * `folder`.
 */
package player;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.mediainfo.MediaInfoFragment;

/** The download button of a media's details in the player screen saves the media into the user's downloads folder. */
public class DownloadTest extends PlayerTest {

    /**
     * Set in `openDownloadableMedia`, so it is null until that runs.
     */
    private File folder;

    private View openDownloadableMedia() {
        signIn("maria@centuryplay.test", "senha123");
        // The expected download folder: user u1, then media type and id under the app's files dir.
        folder = new File(EitvApplication.getApplication().getFilesDir(), "u1/downloads/videos/v1");
        EitvPlayerActivity screen = start(openMediaIntent(media("videos", "v1")));
        await(() -> fragment(screen, MediaInfoFragment.class).getView() != null);
        View info = fragment(screen, MediaInfoFragment.class).getView();
        // Waiting for "Baixar" means the download button is ready before it is tapped.
        await(() -> texts(info).contains("Baixar"));
        return info;
    }

    @Test
    public void theDownloadButtonSavesThePlaylistSegmentsAndSubtitles() throws Exception {
        View info = openDownloadableMedia();
        click(info, "Baixar");
        await(() -> new File(folder, "playlist.m3u8").exists());

        // the playlist names the local segments (150 s: 15 of them), each one saved; the subtitles as .vtt
        List<String> playlist = Files.readAllLines(new File(folder, "playlist.m3u8").toPath());
        // Lines not starting with # are segment URIs; 150 s split into 15 gives 10 s per segment.
        List<String> segments = playlist.stream().filter(line -> !line.startsWith("#")).collect(java.util.stream.Collectors.toList());
        assertEquals(15, segments.size());
        for (String segment : segments) {
            // No slash means each entry is a bare file name in the same folder, not a server path.
            assertFalse(segment, segment.contains("/"));
            assertTrue(segment, new File(folder, segment).length() > 0);
        }
        // ENDLIST marks the playlist as complete, not a live one still growing.
        assertTrue(playlist.contains("#EXT-X-ENDLIST"));
        // A WebVTT file must begin with the WEBVTT header.
        assertTrue(new String(Files.readAllBytes(new File(folder, "Portugues.vtt").toPath())).startsWith("WEBVTT"));
        assertTrue(new File(folder, "English.vtt").exists());
    }

    @Test
    public void aMissingSegmentShowsTheErrorAndLeavesNoFolder() {
        // Makes the server fail requests whose path starts with this segment prefix, so the
        // download breaks partway.
        server.setMissingSegment("/videos/v1/segments/3-");
        View info = openDownloadableMedia();
        click(info, "Baixar");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Não foi possível baixar uma parte do conteúdo (3-3-10.aac).", ((TextView) dialog.findViewById(R.id.error_text)).getText().toString());
        // A failed download removes the folder instead of leaving part of it.
        assertFalse(folder.exists());
    }
}
