/*
 * Turns player state changes into view statistics sent through HttpRequester, with this object as
 * the callback for every request. Callers first set the player and the media, channel or
 * advertisement being watched, then pass action codes to sendStatisticsForAction. It runs each
 * code on the main thread and updates the shared counters for position and wall-clock time. START
 * arms a fixed-rate timer that feeds STATS actions, PAUSED and ENDED disarm it, and RESUME rearms
 * it. pausePlayback and finishPlayback hand in a listener that is called after the final report,
 * and a 429 reply stops the player.
 */
package tracking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.Advertisement;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.TooManyRequestsException;

import java.util.Timer;
import java.util.TimerTask;

import base.BaseActivity;
import playerapi.Player;
import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class StatisticsManager implements Callback {

    /**
     * Told when a pause or finish has been handled; every call in this class passes true,
     * including when no player is set and nothing was sent.
     */
    public interface CompletionListener {

        void onFinished(boolean sentResponse);
    }

    /**
     * Action codes for sendStatisticsForAction; any other value sends nothing.
     */
    public static final int PLAYBACK_ACTION_START = 0;
    public static final int PLAYBACK_ACTION_PAUSED = 1;
    public static final int PLAYBACK_ACTION_RESUME = 2;
    public static final int PLAYBACK_ACTION_ENDED = 3;
    public static final int PLAYBACK_ACTION_IMPRESSION = 4;
    public static final int PLAYBACK_ACTION_STATS = 5;

    /**
     * Action names sent to the server: 'statistics' carries both played seconds and a position,
     * and the others carry one value.
     */
    private static final String ACTION_START = "start";
    private static final String ACTION_IMPRESSION = "impression";
    private static final String ACTION_PLAYED = "played";
    private static final String ACTION_TIME = "time";
    private static final String ACTION_STATISTICS = "statistics";

    private boolean playing = false;
    /**
     * While true, START skips the 'start' report, so it goes out once until RESUME, reset or a
     * pause with a listener clears it.
     */
    private boolean startSent;

    /**
     * Content length in seconds for non-live playback; finishPlayback may lower it to the stop
     * position.
     */
    private long totalTimeSeconds = 0;
    /**
     * Position in seconds already reported; for live streams it is a running count of reported
     * seconds rather than a player position.
     */
    private long lastPositionSent = 0;
    /**
     * Wall-clock seconds at the last live start, resume or stats tick; while it is zero, live
     * pause and end report nothing.
     */
    private long lastSystemTimeSent = 0;

    /**
     * Shared by all instances since it is static; START sets it back to 60 s, the period the live
     * STATS step assumes.
     */
    private static int statsIntervalMs = 60 * 1000;
    private Timer statsTimer;

    /**
     * Together with active, decides whether a timer tick reports: a tick is skipped only while
     * both are true.
     */
    private boolean inBackground = false;
    private boolean active = false;

    /**
     * Cleared after being called once, so a listener never fires twice.
     */
    private CompletionListener completionListener = null;

    private Player player = null;
    private MediaInfo mediaInfo = null;
    private ChannelInfo channelInfo = null;
    private ProgramInfo programInfo = null;
    private Advertisement advertisement;

    private Playlist playlist = null;

    private long lastSentTime = 0;

    private void stopPlayback () {
        if (player != null) {
            player.stop();
        }
    }
    /**
     * Sends one 'statistics' report pairing played seconds with a position, as up to three
     * requests: media, channel and advertisement, each only when set. A channel without a program
     * reports the program as 'undefined'. The playlist id goes only to the media and ad requests,
     * and is empty when no playlist is set.
     */
    private void sendSingleStatisticsToServer (String action, long playedTime, long currentPosition) {

        Log.d("StatisticsManager", "sendSingleStatisticsToServer - action: " + action + " - played: " + playedTime + " - time: " + currentPosition);
        final Playlist _playlist = this.playlist;

        boolean sentFromPlaylistDisplay = (_playlist != null);

        final MediaInfo _mediaInfo = this.mediaInfo;
        if (_mediaInfo != null) {
            HttpRequester.newMediaViews(this, _mediaInfo.collection, _mediaInfo.id, action, playedTime, currentPosition, sentFromPlaylistDisplay, sentFromPlaylistDisplay ? _playlist.playlistInfo.id: "");
        }

        final ChannelInfo _channelInfo = this.channelInfo;
        if (_channelInfo != null) {
            final ProgramInfo _programInfo = this.programInfo;
            if (_programInfo != null) {
                HttpRequester.newChannelViews(this, _channelInfo.id, _programInfo.id, action, playedTime, currentPosition, sentFromPlaylistDisplay);
            } else {
                HttpRequester.newChannelViews(this, _channelInfo.id, "undefined", action, playedTime, currentPosition, sentFromPlaylistDisplay);
            }
        }

        final Advertisement _advertisement = this.advertisement;
        if (_advertisement != null) {
            HttpRequester.newMediaViews(this, "ads", String.valueOf(_advertisement.ad_id) , action, playedTime, currentPosition, sentFromPlaylistDisplay, sentFromPlaylistDisplay ? playlist.playlistInfo.id: "");
        }
    }

    /**
     * Same fan-out as the method above, but each request carries a single value for an action such
     * as start, played or time, with no position.
     */
    private void sendStatisticsToServer (String action, long playedTime) {

        Log.d("StatisticsManager", "sendStatisticsToServer - action: " + action + " - value: " + playedTime);

        Playlist _playlist = this.playlist;
        boolean sentFromPlaylistDisplay = (_playlist != null);

        final MediaInfo _mediaInfo = this.mediaInfo;
        if (_mediaInfo != null) {
            HttpRequester.mediaViews(this, _mediaInfo.collection, _mediaInfo.id, action, playedTime, sentFromPlaylistDisplay, sentFromPlaylistDisplay ? _playlist.playlistInfo.id : "");
        }

        final ChannelInfo _channelInfo = this.channelInfo;
        if (_channelInfo != null) {
            final ProgramInfo _programInfo = this.programInfo;
            if (_programInfo != null) {
                HttpRequester.channelViews(this, _channelInfo.id, _programInfo.id, action, playedTime, sentFromPlaylistDisplay);
            } else {
                HttpRequester.channelViews(this, _channelInfo.id, "undefined", action, playedTime, sentFromPlaylistDisplay);
            }
        }

        final Advertisement _advertisement = this.advertisement;
        if (_advertisement != null) {
            HttpRequester.mediaViews(this, "ads", String.valueOf(_advertisement.ad_id) , action, playedTime, sentFromPlaylistDisplay, sentFromPlaylistDisplay ? playlist.playlistInfo.id : "");
        }
    }

    /**
     * Always cancels the running timer first, so at most one timer exists here. When enabled, the
     * first tick comes one full interval later and then one per interval, for example at 60 s, 120
     * s and 180 s.
     */
    private void setStatsTimerEnabled (boolean enabled) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }

        if (enabled) {
            Log.d("viewsStatistic", "------------------ SETTING triggerStatsTimer ------------------");
            statsTimer = new Timer();

            statsTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // Reports when inactive, or when active and in the foreground; an active app
                    // in the background skips the tick.
                    if (!active || inBackground) {
                        if (!active) {
                            sendStatisticsForAction(PLAYBACK_ACTION_STATS);
                        }
                    } else {
                        sendStatisticsForAction(PLAYBACK_ACTION_STATS);
                    }
                }
            }, statsIntervalMs, statsIntervalMs);
        }
    }

    /**
     * Drops every reference and counter and stops the timer without sending anything. active is
     * left as it was, and a pending listener is dropped without being called.
     */
    public void reset () {
        player = null;
        completionListener = null;
        mediaInfo = null;
        channelInfo = null;
        advertisement = null;
        programInfo = null;
        playlist = null;
        totalTimeSeconds = 0;
        lastPositionSent = 0;
        lastSystemTimeSent = 0;
        playing = false;
        startSent = false;
        inBackground = false;
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    /**
     * Needs a player to be set, since its current time is read directly.
     */
    public void finishPlayback (CompletionListener listener) {

        completionListener = listener;

        long currentTime = player.getCurrentTime() / 1000;

        // Caps the total at the stop position so ENDED reports only what was watched. A 600 s
        // total with a stop at 250 s leaves 250; a zero position, or one at or past the total,
        // leaves it unchanged.
        if (currentTime > 0 && currentTime < totalTimeSeconds) {
            totalTimeSeconds = currentTime;
        }

        Log.d("viewsStatistic", "****** will send finish statistic to save ad watched time ******");
        sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_ENDED);
    }
    /**
     * The listener fires once the PAUSED step has run on the main thread, even when nothing is
     * playing or no player is set.
     */
    public void pausePlayback (CompletionListener listener) {

        completionListener = listener;

        Log.d("viewsStatistic", "****** will send pause statistic to save media current time ******");

        sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_PAUSED);
    }

    /**
     * Sends directly on the calling thread, skipping the player checks, and adds a 'played' report
     * of 0 that the IMPRESSION action does not send.
     */
    public void sendImpression () {
        Log.d("viewsStatistic", "PLAYBACK_ACTION_IMPRESSION - PAGE");
        sendStatisticsToServer(ACTION_IMPRESSION, 0);
        sendStatisticsToServer(ACTION_PLAYED, 0);
    }

    /**
     * These hooks and onCookiesCleanup do nothing here.
     */
    public void onFragmentSelected(Fragment fragment) {}

    public void onContentRefresh() {}

    public void onHomeFragmentCreated(boolean createdNewHomeFragmentForPlus) {}

    /**
     * Rate limiting from the server, whether as this exception or as an HTTP 429 reply below,
     * stops the player; other failures are only logged.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        Log.d("StatisticsManager", "onFailure: " + t);
        if (t instanceof TooManyRequestsException) {
            stopPlayback();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        Log.d("StatisticsManager", "onResponse: " + response.code());
        if (!response.isSuccessful()) {
            if (response.raw() != null) {
                if (response.raw().code() == 429) {
                    stopPlayback();
                }
            }
        }
    }

    public void onCookiesCleanup() {

    }

    // the statistics are sent from the main thread (the 60 s timer runs on its own thread)
    private void runOnUiThread(Runnable action) {
        // A new Handler per call on the main looper; the action runs later, so callers return
        // before any report is sent.
        new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * Each action reads and writes the shared counters inside the posted runnable. A missing
     * player ends the work at once, after releasing any waiting listener.
     */
    public void sendStatisticsForAction (final int action) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (player == null) {
                    if (completionListener != null) {
                        completionListener.onFinished(true);
                        completionListener = null;
                    }
                    return;
                }

                switch (action) {
                    case StatisticsManager.PLAYBACK_ACTION_PAUSED: {
                        // A pause before any START, or after reset, only releases the listener.
                        if (!StatisticsManager.this.playing) {
                            if (completionListener != null) {
                                completionListener.onFinished(true);
                                completionListener = null;
                            }
                            return;
                        }
                        // Marked as sent so a later START does not send 'start' again, unless the
                        // listener branch below clears it.
                        startSent = true;
                        setStatsTimerEnabled(false);

                        if (player.isLiveStream()) {
                            // treat as the live stream
                            if (lastSystemTimeSent > 0) {
                                // Played time is wall-clock seconds since the last start, resume
                                // or tick, added to the running count. A last tick at 1000 and a
                                // pause at 1045 with a count of 120 give 45 played at position
                                // 165.
                                long currentSystemTime = System.currentTimeMillis()/1000;
                                long playedTime = currentSystemTime - lastSystemTimeSent;
                                lastPositionSent += playedTime;
                                Log.d("viewsStatistic", "PLAYBACK_ACTION_PAUSED ==== - LIVESTREAM - last_system_time_sent: "+ lastSystemTimeSent + " - playedTime: " + playedTime);
                                // Same fallback order as the other pause, stats and live end
                                // steps: with both values valid, one 'statistics' report goes out;
                                // with only played time, 'played'; with only a position, 'time';
                                // with neither, only a log entry.
                                if (playedTime > 0 && lastPositionSent > 0) {
                                    sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, lastPositionSent);
                                } else if (playedTime > 0) {
                                    sendStatisticsToServer(ACTION_PLAYED, playedTime);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid last_position_statistics_sent: " + lastPositionSent);
                                } else if (lastPositionSent > 0) {
                                    sendStatisticsToServer(ACTION_TIME, lastPositionSent);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid playedTime: " + playedTime);
                                } else {
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid playedTime: " + playedTime);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - LIVESTREAM - invalid last_position_statistics_sent: " + lastPositionSent);
                                }
                            }
                        } else {
                            // Played time is the move since the last report: a last report at 120
                            // s and a position now at 185 s give 65 played at 185. After a seek
                            // back it is not positive, so only 'time' is sent.
                            long currentPositionSeconds = Math.round(player.getCurrentTime() / 1000);
                            long playedTime = currentPositionSeconds - lastPositionSent;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_PAUSED ==== currentPositionSeconds: " + currentPositionSeconds + " - last_position_statistics_sent: " + lastPositionSent + " - playedTime: " + playedTime);

                            if (playedTime > 0 && currentPositionSeconds > 0) {
                                sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, currentPositionSeconds);
                            } else if (playedTime > 0) {
                                sendStatisticsToServer(ACTION_PLAYED, playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid currentPositionSeconds: " + currentPositionSeconds);
                            } else if (currentPositionSeconds > 0) {
                                sendStatisticsToServer(ACTION_TIME, currentPositionSeconds);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid playedTime: " + playedTime);
                            } else {
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid playedTime: " + playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_PAUSED - invalid currentPositionSeconds: " + currentPositionSeconds);
                            }

                            // Always becomes the new baseline, even when nothing valid was sent.
                            lastPositionSent = currentPositionSeconds;
                        }

                        if (completionListener != null) {
                            completionListener.onFinished(true);
                            completionListener = null;
                            // A pause with a listener lets the next START send 'start' again.
                            startSent = false;
                        }
                    }
                    break;
                    case StatisticsManager.PLAYBACK_ACTION_RESUME: {
                        // A resume while playing is false, before START or after reset, is
                        // ignored.
                        if (!StatisticsManager.this.playing) {
                            return;
                        }

                        Log.d("viewsStatistic", "PLAYBACK_ACTION_RESUME");

                        // reset last position (if a live stream) so as to resume stats counting from now
                        if (player.isLiveStream()) {
                            // Counting restarts from zero at the current time, so time spent
                            // paused is not reported as played.
                            lastPositionSent = 0;
                            lastSystemTimeSent = System.currentTimeMillis()/1000;
                        }
                        // Cleared so the next START reports 'start' again.
                        startSent = false;
                        setStatsTimerEnabled(true);
                    }
                    break;
                    case StatisticsManager.PLAYBACK_ACTION_ENDED:
                    {
                        startSent = true;
                        setStatsTimerEnabled(false);

                        if (player.isLiveStream()) {

                            // treat as the live stream
                            if (lastSystemTimeSent > 0) {
                                long currentSystemTime = System.currentTimeMillis()/1000;
                                // Live end: played seconds since the last start, resume or tick,
                                // reported with the stream duration as position. For example, 30 s
                                // played and a 3600 s duration give statistics(30, 3600).
                                long playedTime = currentSystemTime - lastSystemTimeSent;

                                totalTimeSeconds = player.getDuration() / 1000;

                                Log.d("viewsStatistic", "PLAYBACK_ACTION_ENDED ==== - LIVE STREAM - total_time_seconds: "+ totalTimeSeconds + " - playedTime: " + playedTime);
                                if (playedTime > 0 && totalTimeSeconds > 0) {
                                    sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, totalTimeSeconds);
                                } else if (playedTime > 0) {
                                    sendStatisticsToServer(ACTION_PLAYED, playedTime);
                                } else if (totalTimeSeconds > 0) {
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid playedTime: " + playedTime);
                                    sendStatisticsToServer(ACTION_TIME, totalTimeSeconds);
                                } else {
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid playedTime: " + playedTime);
                                    Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - LIVESTREAM - invalid total_time_seconds: " + totalTimeSeconds);
                                }
                            }

                        } else {
                            // Non-live end: the rest up to the capped total. A total of 250 and a
                            // last report at 185 give 65 played at 250; when nothing is left, only
                            // the total goes out as 'time'.
                            long playedTime = totalTimeSeconds - lastPositionSent;
                            Log.d("viewsStatistic", "PLAYBACK_ACTION_ENDED ==== total_time_seconds: " + totalTimeSeconds + " - last_position_statistics_sent: " + lastPositionSent + " - playedTime: " + playedTime);

                            if (playedTime > 0) {
                                sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, totalTimeSeconds);
                            } else {
                                sendStatisticsToServer(ACTION_TIME, totalTimeSeconds);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_ENDED - invalid playedTime: " + playedTime);
                            }

                            // A 'time' report of 0 follows every non-live end, after the final
                            // position.
                            sendStatisticsToServer(ACTION_TIME, 0);

                        }

                        if (completionListener != null) {
                            completionListener.onFinished(true);
                            completionListener = null;
                        }

                    }
                    break;
                    case StatisticsManager.PLAYBACK_ACTION_START:
                    {
                        // Sets the interval back to 60 s and restarts the timer, so each START
                        // pushes the next tick a full minute out.
                        statsIntervalMs = 60 * 1000;
                        playing = true;
                        setStatsTimerEnabled(true);

                        if (!startSent) {
                            sendStatisticsToServer(ACTION_START, 0);
                            startSent = true;
                        }

                        // Live playback records only the wall-clock start; non-live playback
                        // records its baseline position and full duration.
                        if (player.isLiveStream()) {

                            lastSystemTimeSent = System.currentTimeMillis()/1000;
                            Log.d("viewsStatistic", " PLAYBACK_ACTION_START ===== - LIVESTREAM - last_system_time_sent: "+ lastSystemTimeSent);

                        } else {
                            lastPositionSent = Math.round(player.getCurrentTime() / 1000);
                            totalTimeSeconds = player.getDuration() / 1000;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_START ===== total_time_seconds: "+ totalTimeSeconds + " - last_position_statistics_sent: " + lastPositionSent);

                        }

                    }
                    break;
                    case StatisticsManager.PLAYBACK_ACTION_STATS:
                    {
                        // Live ticks assume exactly one 60 s interval has passed, so the running
                        // count grows by 60 per tick: 0, 60, 120, with 60 played each time.
                        if (player.isLiveStream()) {

                            long currentSystemTime = System.currentTimeMillis()/1000;
                            lastSystemTimeSent = currentSystemTime;

                            lastPositionSent += 60; // the next time the count of position will be equal to this one plus 60 seconds
                            Log.d("viewsStatistic", "PLAYBACK_ACTION_STATS ==== LIVE STREAM - playedTime: 60 - last_position_statistics_sent: "+ lastPositionSent);
                            sendSingleStatisticsToServer(ACTION_STATISTICS, 60, lastPositionSent);
                        } else {

                            // Non-live ticks use the same arithmetic and fallbacks as the non-live
                            // pause step.
                            long currentPositionSeconds = Math.round(player.getCurrentTime() / 1000);
                            long playedTime = currentPositionSeconds - lastPositionSent;

                            Log.d("viewsStatistic", "PLAYBACK_ACTION_STATS ==== currentPositionSeconds: " + currentPositionSeconds + " - last_position_statistics_sent: " + lastPositionSent + " - playedTime: " + playedTime);

                            if (playedTime > 0 && currentPositionSeconds > 0) {
                                sendSingleStatisticsToServer(ACTION_STATISTICS, playedTime, currentPositionSeconds);
                            } else if (playedTime > 0) {
                                sendStatisticsToServer(ACTION_PLAYED, playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid currentPositionSeconds: " + currentPositionSeconds);
                            } else if (currentPositionSeconds > 0) {
                                sendStatisticsToServer(ACTION_TIME, currentPositionSeconds);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid playedTime: " + playedTime);
                            } else {
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid playedTime: " + playedTime);
                                Log.e("viewsStatistic", " PLAYBACK_ACTION_STATS - invalid currentPositionSeconds: " + currentPositionSeconds);
                            }

                            lastPositionSent = currentPositionSeconds;

                        }

                    }

                    break;
                    case StatisticsManager.PLAYBACK_ACTION_IMPRESSION:
                    {
                        Log.d("viewsStatistic", "PLAYBACK_ACTION_IMPRESSION");
                        // Sends only 'impression', without the 'played' report that sendImpression
                        // adds.
                        sendStatisticsToServer(ACTION_IMPRESSION, 0);
                    }
                    default:
                        break;
                }
            }
        });
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setProgramInfo(ProgramInfo programInfo) {
        this.programInfo = programInfo;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * While set, every request is flagged as coming from a playlist, and the media and ad requests
     * carry its id.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }
}
