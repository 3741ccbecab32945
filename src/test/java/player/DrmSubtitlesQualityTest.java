package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.telraren.centuryplay.R;
import com.telraren.eitvplay.player.EitvPlayerActivity;
import com.telraren.eitvplay.userinterface.activities.SubscribeActivityTest.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.telraren.eitvplay.player.ExoPlayerFragment;
import com.telraren.eitvplay.player.TrackSelectionDialog;

/**
 * The player screen's stream choices: a DRM channel's stream URL comes through SoldatecDrm (its native stand-in,
 * with the user's CAS login); a media's subtitles come from the stand-in and one can be chosen; choosing a quality
 * changes the stream asked for; the audio track choice, restored with its screen, still opens.
 */
public class DrmSubtitlesQualityTest extends PlayerTest {

    /**
     * Finds the first ListView depth first in the view tree, or returns null when there is none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks the item with that title in the popup menu on screen */
    private static void choose(String title) {
        // This is the popup window the application opened last, as Robolectric records it.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = list(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each item is built from the adapter instead of read from the list's children, so
            // items that were never laid out are found as well.
            View item = items.getAdapter().getView(i, null, items);
            // An item is either a TextView with the title or a layout with the title among its
            // texts.
            if (item instanceof TextView ? ((TextView) item).getText().toString().equals(title)
                    : com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts(item).contains(title)) {
                // The list's item click listener runs as for a tap.
                items.performItemClick(item, i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    @Test
    public void drmChannelStreamComesThroughSoldatec() {
        signIn("maria@centuryplay.test", "senha123");
        EitvPlayerActivity screen = start(playLiveChannelIntent("c8"));
        await(() -> requests().contains("/channels/c8/segments/"));
        // The m3u8 URL is asked from the Soldatec endpoint before any segment.
        assertTrue(requests(), requests().contains("GET /soldatec/index.php?requestMode=m3u8&streamId=7"));
        awaitTime(fragment(screen, ExoPlayerFragment.class)::isPlaying);
    }

    @Test
    public void subtitlesFromTheStandInAreChosenAndTheQualityChangesTheSource() {
        EitvPlayerActivity screen = start(openMediaIntent(media("videos", "v1")));
        await(() -> fragment(screen, ExoPlayerFragment.class) != null); // once the media's details have come
        ExoPlayerFragment player = fragment(screen, ExoPlayerFragment.class);
        awaitTime(player::isPlaying);
        View captions = player.getView().findViewById(R.id.caption_button);
        await(() -> captions.getVisibility() == View.VISIBLE);
        // The subtitle list is fetched before the caption button shows.
        assertTrue(requests(), requests().contains("GET /videos/v1/subtitles.json"));

        captions.performClick();
        choose("Portugues");
        // Choosing a subtitle fetches its .vtt file.
        await(() -> requests().contains("GET /videos/v1/subtitles/st1.vtt"));

        View quality = player.getView().findViewById(R.id.settings_button);
        assertEquals(View.VISIBLE, quality.getVisibility());
        quality.performClick();
        choose("720p");
        // The new quality reloads the stream with format=720p in place of the default auto.
        await(() -> requests().contains("GET /videos/v1/retrieve.m3u8?format=720p"));
        // the new source waits paused: play
        player.getView().findViewById(R.id.exo_play).performClick();
        awaitTime(player::isPlaying);
    }

    @Test
    public void theAudioTrackChoiceIsShownAgainWhenTheScreenIsRestored() {
        // the dialog comes back without the player's track selector: it opens with nothing to choose
        ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
        TrackSelectionDialog.create(new DefaultTrackSelector(screen.get()), null).show(screen.get().getSupportFragmentManager(), null);
        await(() -> fragment(screen.get(), TrackSelectionDialog.class).getDialog().isShowing());
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // dialog, which has to show again.
        screen.recreate();
        await(() -> fragment(screen.get(), TrackSelectionDialog.class).getDialog().isShowing());
    }
}
