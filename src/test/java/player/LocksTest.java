/*
 * Checks the two gates the player screen puts before a stream. An unbought TVOD media shows a lock
 * whose click starts the purchase screen for a result, with the media attached. A media above the
 * signed-in user's parental limit opens a PIN dialog, and the stream stays unrequested until a PIN
 * the server accepts is entered. Each case signs in first, so both gates are judged for a seeded
 * account.
 */
package player;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvplay.player.EitvPlayerActivity;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.telraren.eitvplay.player.ExoPlayerFragment;

/**
 * The player screen's locks: a TVOD media the user has not bought shows the lock, which opens the purchase screen;
 * a media above the user's parental limit asks for the PIN, and a wrong PIN keeps it blocked (the right one plays it).
 */
public class LocksTest extends PlayerTest {

    @Test
    public void tvodNotBoughtShowsTheLockThatOpensThePurchase() {
        signIn("maria@centuryplay.test", "senha123");
        MediaInfo film = media("videos", "v7");
        EitvPlayerActivity screen = start(openMediaIntent(film));
        View lock = screen.findViewById(R.id.eitv_player_tvod_lock);
        await(() -> lock.getVisibility() == View.VISIBLE);
        // Checked only once the lock shows: no playlist for the media was requested, so the lock
        // holds back playback.
        assertFalse(requests(), requests().contains("/videos/v7/retrieve.m3u8"));

        lock.performClick();
        // Robolectric records rather than launches the activity, so the recorded intent and
        // request code are checked directly.
        ShadowActivity.IntentForResult purchase = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.telraren.eitvplay.userinterface.activities.SubscribeActivity", purchase.intent.getComponent().getClassName());
        assertEquals(2000, purchase.requestCode);
        assertEquals("v7", ((MediaInfo) purchase.intent.getSerializableExtra("mediaInfo")).id);
    }

    @Test
    public void parentalRatingAsksThePinAndAWrongPinKeepsItBlocked() {
        signIn("joao@centuryplay.test", "joao1234");
        EitvPlayerActivity screen = start(openMediaIntent(media("videos", "v8")));
        // Polls Robolectric's latest dialog, as none may be showing yet when start returns.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Noite de Terror"));

        CustomInputField pin = prompt.findViewById(R.id.input_text);
        pin.getTextInputField().setText("0000");
        prompt.findViewById(R.id.ok_button).performClick();
        await(() -> requests().contains("POST /management/users/parental_control.json"));
        // Waits first for the POST and then for the field's error, so the rejection is read after
        // the server's answer has been handled on the main looper.
        await(() -> pin.getTextInputField().getError() != null);
        assertTrue(prompt.isShowing());
        assertEquals(screen.getString(R.string.invalid_pin), pin.getTextInputField().getError().toString());
        assertFalse(requests(), requests().contains("/videos/v8/retrieve.m3u8"));

        pin.getTextInputField().setText("4321");
        prompt.findViewById(R.id.ok_button).performClick();
        await(() -> requests().contains("/videos/v8/segments/"));
        assertFalse(prompt.isShowing());
        awaitTime(fragment(screen, ExoPlayerFragment.class)::isPlaying);
    }
}
