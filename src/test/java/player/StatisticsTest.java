package player;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.telraren.eitvcloudapi.model.LantaRen;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import playerapi.Player;
import standin.StandInTest;
import tracking.StatisticsManager;

/** The statistics of a VOD media: start when it plays, then the end (played time) reach the stand-in. */
public class StatisticsTest extends StandInTest {

    private long position;

    private List<String> views() {
        List<String> bodies = new ArrayList<>();
        for (JsonElement view : server.store().getAsJsonArray("views")) {
            bodies.add(view.getAsJsonObject().get("path").getAsString() + " " + view.getAsJsonObject().get("body"));
        }
        return bodies;
    }

    @Test
    public void startThenEndReachTheStandIn() {
        LantaRen v1 = (LantaRen) new Result() {{ com.telraren.eitvcloudapi.network.HttpRequester.requestMedia(this, "videos", "v1", 1, false, false); }}.body();
        StatisticsManager statistics = new StatisticsManager();
        statistics.setPlayer(new FakePlayer());
        statistics.setMediaInfo(v1.info);
        statistics.sendStatisticsForAction(0);
        await(() -> views().toString().contains("start"));
        position = 150000;
        statistics.sendStatisticsForAction(3);
        await(() -> views().size() >= 3);
        String all = views().toString();
        assertTrue(all, all.indexOf("start") < all.indexOf("statistics"));
        assertTrue(all, all.contains("/videos/v1/views.json"));
    }

    private class FakePlayer implements Player {
        public void stop() {}
        public void pause() {}
        public void seek(long p) {}
        public void close() {}
        public boolean isPlaying() { return true; }
        public boolean isLiveStream() { return false; }
        public long getDuration() { return 150000; }
        public long getCurrentTime() { return position; }
        public void setFullscreen(boolean fullscreen) {}
        public void showTimeBar() {}
        public void setCastLoading(boolean loading) {}
        public void onOrientationChanged(int orientation, int uiVisibility) {}
        public void onCastStateChanged(boolean casting, String deviceName) {}
        public boolean isCastActive() { return false; }
        public void onPlaylistUpdated() {}
    }
}
