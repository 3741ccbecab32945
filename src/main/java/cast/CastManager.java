package cast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.telraren.eitvplay.EitvApplication;

import org.json.JSONObject;

/**
 * The Chromecast session of the app (Play Services cast): whether one is connected, what it plays, its device.
 * Without a cast framework (no Play Services) there is no session.
 */
public class CastManager {

    private static CastManager instance;

    public static synchronized CastManager getInstance() {
        if (instance == null) {
            instance = new CastManager();
        }
        return instance;
    }

    private CastSession getSession() {
        try {
            return CastContext.getSharedInstance(EitvApplication.getApplication()).getSessionManager().getCurrentCastSession();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isConnected() {
        CastSession session = getSession();
        return session != null && session.isConnected();
    }

    /** The custom data of the media on the cast device (its "id" is the media's id) */
    public JSONObject getMediaInfo() {
        CastSession session = getSession();
        RemoteMediaClient client = session == null ? null : session.getRemoteMediaClient();
        MediaInfo mediaInfo = client == null ? null : client.getMediaInfo();
        return mediaInfo == null ? null : mediaInfo.getCustomData();
    }

    public String getDeviceName() {
        CastSession session = getSession();
        return session == null || session.getCastDevice() == null ? null : session.getCastDevice().getFriendlyName();
    }

    /** Stops what the cast device plays */
    public void stop() {
        CastSession session = getSession();
        RemoteMediaClient client = session == null ? null : session.getRemoteMediaClient();
        if (client != null) {
            client.stop();
        }
    }
}
