/*
 * Checks the media info panel in two scenarios. Video v8 shows its name, rating descriptors,
 * rating drawable and, once the name is tapped, its description and custom fields. Event e1 shows
 * a viewer count that the test causes by adding a recent view record to the server store before
 * opening. The second test adds a German-only choice field to v8 and switches the instance
 * language to German.
 */
package panels;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telraren.centuryplay.R;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.mediainfo.MediaInfoFragment;
import player.PlayerTest;

/**
 * The media info panel of the player screen: the media's name, description, parental rating with its descriptors
 * and custom fields from the stand-in; for a live event, how many watch it now.
 */
public class MediaInfoTest extends PlayerTest {

    @Test
    public void mediaInfoShowsTheMediaAndALiveEventShowsWatchingNow() {
        signIn("maria@centuryplay.test", "senha123");
        EitvPlayerActivity screen = start(openMediaIntent(media("videos", "v8")));
        // Waiting for the custom-fields request means the panel has what it needs to fill those
        // fields.
        await(() -> requests().contains("GET /management/videos/custom_fields.json"));
        View info = fragment(screen, MediaInfoFragment.class).getView();
        await(() -> texts(info).contains("Noite de Terror"));
        assertTrue(texts(info).contains("violencia, medo"));
        ImageView rating = info.findViewById(R.id.media_info_parental_rating);
        // `getCreatedFromResId` tells which drawable resource the image was built from, here the
        // 18-years rating.
        assertEquals(R.drawable.parental_rating_18, shadowOf(rating.getDrawable()).getCreatedFromResId());
        // The description stays hidden until the name is tapped.
        assertFalse(texts(info).contains("Suspense para maiores."));

        // the name opens the description and the custom fields
        click(info, "Noite de Terror");
        assertTrue(texts(info).toString(), texts(info).containsAll(java.util.List.of("Suspense para maiores.", "Direcao: Ana Lima")));

        // a live event: Joao watches it now (his statistics came in a moment ago)
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject body = new JsonObject();
        // The record copies a "start" view statistic for e1 by user u2, dated now, so the server
        // counts u2 as watching at the moment of the request.
        body.addProperty("name", "start");
        body.addProperty("value", 0);
        JsonObject view = new JsonObject();
        view.addProperty("path", "/events/e1/views.json");
        view.add("body", body);
        view.addProperty("user_id", "u2");
        view.addProperty("date", iso.format(new Date()));
        server.store().getAsJsonArray("views").add(view);
        EitvPlayerActivity event = start(openMediaIntent(media("events", "e1")));
        await(() -> requests().contains("GET /events/e1/live.json"));
        View eventInfo = fragment(event, MediaInfoFragment.class).getView();
        // One record from one user gives "1 assistindo agora".
        await(() -> texts(eventInfo).contains("1 assistindo agora"));
    }

    @Test
    public void aChoiceFieldShowsItsOptionInTheInstancesLanguage() {
        // Field cf5 is a combo box whose name and only option exist only in German, so it shows
        // only if the language lookup uses "de".
        server.store().getAsJsonObject("custom_fields").getAsJsonObject("videos").add("cf5", JsonParser.parseString("{\"id\": \"cf5\","
                + " \"field_type\": \"combo_box\", \"field_name\": {\"de\": \"Genre\"}, \"display\": true, \"multi_values_list\": [{\"de\": \"Horror\"}]}"));
        for (JsonElement m : server.store().getAsJsonArray("medias")) {
            if (m.getAsJsonObject().get("id").getAsString().equals("v8")) {
                // Links v8 to cf5 with value "1"; the expected text shows "Horror", the field's
                // only option.
                m.getAsJsonObject().getAsJsonArray("properties").add(JsonParser.parseString("{\"id\": \"pp9\", \"custom_field_id\": \"cf5\", \"value\": \"1\"}"));
            }
        }
        // Static instance info, set before the screen starts so the panel reads it while building.
        EitvApplication.currentInstanceInfo.language = "de";
        EitvPlayerActivity screen = start(openMediaIntent(media("videos", "v8")));
        View info = fragment(screen, MediaInfoFragment.class).getView();
        await(() -> texts(info).contains("Noite de Terror"));
        click(info, "Noite de Terror");
        await(() -> texts(info).contains("Genre: Horror"));
    }
}
