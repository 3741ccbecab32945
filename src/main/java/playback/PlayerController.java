package playback;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.LantaRenInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;

import playerapi.Player;

/**
 * The one playback controller of the app: what plays now (a media, or a channel and its program) and the player
 * that plays it, for whoever asks (the player screen, the cast button).
 */
public class PlayerController {

    private static PlayerController instance;

    private Player player;
    private LantaRenInfo media;
    private ChannelInfo channel;
    private ProgramInfo program;
    private boolean live, embed, started;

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
        started = true;
    }

    public void stop() {
        started = false;
        if (player != null) {
            player.stop();
        }
    }

    public void playMedia(LantaRenInfo media) {
        this.media = media;
        channel = null;
        program = null;
    }

    public void playChannel(ChannelInfo channel) {
        this.channel = channel;
        media = null;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setProgram(ProgramInfo program) {
        this.program = program;
    }

    public void setEmbed(boolean embed) {
        this.embed = embed;
    }
}
