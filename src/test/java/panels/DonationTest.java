/*
 * Opens video v1 without signing in, takes the donation panel and taps its only label. It then
 * reads the next started activity to check a VIEW intent for the donation URL.
 */
package panels;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import app.mediainfo.MediaDonationFragment;
import player.PlayerTest;

/** The donation button of a media in the player screen opens that media's donation page. */
public class DonationTest extends PlayerTest {

    @Test
    public void donationOpensTheMediasDonationPage() {
        EitvPlayerActivity screen = start(openMediaIntent(media("videos", "v1")));
        await(() -> fragment(screen, MediaDonationFragment.class).getView() != null);
        android.view.View donation = fragment(screen, MediaDonationFragment.class).getView();
        // The panel shows exactly one text, the button label.
        assertEquals(java.util.List.of("Doacoes"), texts(donation));
        click(donation, "Doacoes");
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The expected URL joins the server's base URL with the media's type, id and `donation`.
        assertEquals(server.url() + "videos/v1/donation", page.getDataString());
    }
}
