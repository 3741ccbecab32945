/*
 * Prepares each player test with an instance fetched from the server, no user, and a fake AAC
 * decoder so ExoPlayer can decode audio segments under Robolectric. Tests sign in and fetch media
 * through HttpRequester with Result callbacks. They get the launch intent by calling the app's
 * openMedia or playLiveChannel on a host activity and open the player with start, which keeps each
 * controller for teardown. await idles the looper without moving the clock, while awaitTime
 * advances it so playback moves on.
 */
package player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.google.gson.JsonElement;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.Media;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.player.EitvPlayerActivity;
import com.telraren.eitvplay.userinterface.activities.SubscribeActivityTest.Host;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import comments.MediaCommentManager;
import standin.StandInTest;

/**
 * Base of the player screen's tests: the instance and (optionally) a signed-in user, the device's AAC decoder
 * (Robolectric's media codec shadows, giving silence), and the player started with the intent that
 * BaseActivity's openMedia / playLiveChannel build.
 */
@Config(qualifiers = "h2000dp")
public abstract class PlayerTest extends StandInTest {

    /**
     * Each controller that start builds, in order; destroyScreens tears each one down after the
     * test.
     */
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void instanceAndDecoder() {
        // Runs after StandInTest clears the static instance and user, so each test gets a fresh
        // instance and signs in only if it needs a user.
        EitvApplication.getApplication().setInstance((Instance) new Result() {{ HttpRequester.requestInstanceInfo(this); }}.body());
        EitvApplication.getApplication().setUser(null);
        com.google.android.exoplayer2.mediacodec.MediaCodecUtil.clearDecoderInfoCache(); // an earlier player in this JVM may have cached "no decoder"
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        // Resetting leaves this entry as the only codec listed; its name ties the list entry to
        // the decoder registered below.
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("standin.aac.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(false).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        // The decoder consumes each whole input buffer and fills the output with zeros, so every
        // AAC frame decodes to silence in buffers of the sizes given.
        ShadowMediaCodec.addDecoder("standin.aac.decoder", new ShadowMediaCodec.CodecConfig(1024, 4096,
                (ByteBuffer in, ByteBuffer out) -> {
                    in.position(in.limit());
                    while (out.remaining() > 0) out.put((byte) 0);
                }));
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : started) {
            try {
                // Runs each screen through the rest of its lifecycle; a screen the test already
                // finished throws and is skipped.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        MediaCommentManager.getInstance().clear();
    }

    protected User signIn(String email, String password) {
        // Only needs the login answer to arrive; the user is then read with a second request, set
        // on the application and returned.
        new Result() {{ HttpRequester.login(this, email, password); }}.await();
        User user = (User) new Result() {{ HttpRequester.requestUser(this); }}.body();
        EitvApplication.getApplication().setUser(user);
        return user;
    }

    protected MediaInfo media(String collection, String id) {
        return ((Media) new Result() {{ HttpRequester.requestMedia(this, collection, id, 1, false, false); }}.body()).info;
    }

    /** The intent BaseActivity.openMedia builds for a media */
    protected Intent openMediaIntent(MediaInfo media) {
        Host launcher = Robolectric.buildActivity(Host.class).get();
        // The host only records the activity the app's launch code starts, and the intent is taken
        // from Robolectric without running it.
        launcher.openMedia(media, EitvApplication.getApplication().getCurrentInstance(), EitvApplication.currentUser);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The intent BaseActivity.playLiveChannel builds for a channel */
    protected Intent playLiveChannelIntent(String channelId) {
        // The channel is fetched first because playLiveChannel takes a Channel, not an id.
        Channel channel = (Channel) new Result() {{ HttpRequester.requestChannel(this, channelId, 1, 1, false); }}.body();
        Host launcher = Robolectric.buildActivity(Host.class).get();
        launcher.playLiveChannel(channel, EitvApplication.getApplication().getCurrentInstance(), EitvApplication.currentUser);
        return shadowOf(launcher).getNextStartedActivity();
    }

    protected EitvPlayerActivity start(Intent intent) {
        ActivityController<EitvPlayerActivity> controller = Robolectric.buildActivity(EitvPlayerActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screen's fragment of that class (the first one) */
    protected static <T> T fragment(androidx.fragment.app.FragmentActivity screen, Class<T> type) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Returns the first match in the fragment manager's order. When none is attached yet
            // it throws an AssertionError, which await treats as not ready.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + screen.getSupportFragmentManager().getFragments());
    }

    /** Like await, but the clock goes on (100 ms a turn): the player's position moves, delayed posts run */
    protected static void awaitTime(java.util.function.BooleanSupplier condition) {
        // Fails after 30 s of real time. Each turn moves the main looper's clock by 100 ms, so
        // reaching a 12000 ms position takes at least 120 turns. Unlike await, an AssertionError
        // thrown by the condition is not caught.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                // A short real sleep lets background threads, such as network answers, progress
                // between turns.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The statistics posted to the stand-in: path and body of each */
    protected List<String> views() {
        List<String> views = new ArrayList<>();
        for (JsonElement view : server.store().getAsJsonArray("views")) {
            // The body is kept as JSON text, so tests can match fragments such as "name":"start".
            views.add(view.getAsJsonObject().get("path").getAsString() + " " + view.getAsJsonObject().get("body"));
        }
        return views;
    }

    protected String requests() {
        // The whole request log as one string, which tests match by substring or regex.
        return server.requests().toString();
    }
}
