package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldatec.android.drm.SoldatecDrm;
import com.telraren.eitvcloudapi.model.soldatec.SoldatecChannel;
import com.telraren.eitvcloudapi.model.soldatec.SoldatecUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import soldatec.SoldatecClient;
import standin.StandInTest;
import utils.StringDecoder;

/** A DRM channel's stream URL comes through SoldatecDrm (on its native stand-in) from the user's CAS login. */
public class SoldatecDrmTest extends StandInTest {

    @Test
    public void drmChannelStreamComesThroughSoldatec() throws Exception {
        JsonObject maria = server.store().getAsJsonArray("users").get(0).getAsJsonObject();
        SoldatecUser user = new Gson().fromJson(StringDecoder.decode(maria.get("soldatec").getAsString()), SoldatecUser.class);
        SoldatecClient client = new SoldatecClient(RuntimeEnvironment.getApplication());
        client.setCredentials(user.username, user.password);
        client.setKeyPin(user.key, user.pin);
        assertTrue(SoldatecDrm.getInst().isLoginCredentialsSet());

        JsonObject c8 = server.store().getAsJsonArray("channels").get(7).getAsJsonObject();
        SoldatecChannel channel = new Gson().fromJson(StringDecoder.decode(c8.get("live_stream_soldatec").getAsString()), SoldatecChannel.class);
        String m3u8 = SoldatecDrm.getInst().getResponsibleServer() + "/index.php?requestMode=m3u8&streamId=" + channel.serviceId;
        String url = SoldatecDrm.getInst().getTopLevelStreamM3u8Url(m3u8);
        assertEquals(server.url() + "soldatec/index.php?requestMode=m3u8&streamId=7", url);

        try (InputStream in = new URL(url).openStream()) {
            String playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(playlist, playlist.contains("channels/c8/segments/"));
        }
    }
}
