package playback;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;

import playerapi.Player;

/**
 * The one playback controller of the app: the player that plays now, for whoever asks (the player screen, the cast
 * button); the screen also tells it what plays (a media, or a channel and its program).
 */
public class PlayerController {

    private static PlayerController instance;

    private Player player;

    /**
     * Synchronized so that two first calls at the same time still create a single instance.
     */
    public static synchronized PlayerController getInstance() {
        if (instance == null) {
            instance = new PlayerController();
        }
        return instance;
    }

    /** A player is attached */
    public boolean isReady() {
        return player != null;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** The media or channel set last is to play */
    public void play() {
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void playMedia(MediaInfo media) {
    }

    public void playChannel(ChannelInfo channel) {
    }

    /**
     * Replaces any earlier player. With null, isReady and isPlaying return false and stop does
     * nothing.
     */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setLive(boolean live) {
    }

    public void setProgram(ProgramInfo program) {
    }

    public void setEmbed(boolean embed) {
    }
}
