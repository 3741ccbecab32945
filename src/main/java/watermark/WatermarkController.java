/*
 * Shows a TextView over the video on a repeating main-thread timer. start posts the cycle
 * runnable, which places the view at a random point inside the rectangle last given to
 * updatePosition, makes it visible, schedules its hiding after showSeconds and posts itself again
 * after cycleSeconds. stop clears the flag and drops every pending post. Until updatePosition
 * runs, the rectangle is all zeros and the view is placed at the origin.
 */
package watermark;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Random;

/**
 * The user's watermark over the video: shown for "show" seconds, hidden for "hide" seconds ("cycle" = both),
 * at a new place inside the video each time it shows.
 */
public class WatermarkController {

    private final Activity activity;
    private final TextView watermark;
    private final int cycleSeconds, showSeconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private int videoLeft, videoTop, videoWidth, videoHeight;
    private boolean running;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // The flag check stops a cycle that is already running from posting itself again after
            // stop.
            if (!running || activity.isFinishing()) {
                return;
            }
            // The random range keeps the whole view inside the video. For a video 1000 px wide and
            // a watermark 200 px wide, maxX is 800, so X falls between videoLeft and videoLeft +
            // 799. If the watermark is wider than the video, it stays at the left or top edge.
            int maxX = Math.max(0, videoWidth - watermark.getWidth());
            int maxY = Math.max(0, videoHeight - watermark.getHeight());
            watermark.setX(videoLeft + (maxX > 0 ? random.nextInt(maxX) : 0));
            watermark.setY(videoTop + (maxY > 0 ? random.nextInt(maxY) : 0));
            watermark.setVisibility(View.VISIBLE);
            handler.postDelayed(() -> watermark.setVisibility(View.GONE), showSeconds * 1000L);
            // Math.max keeps the period at one second or more, so a cycle of zero or less does not
            // post the runnable again at once.
            handler.postDelayed(this, Math.max(1, cycleSeconds) * 1000L);
        }
    };

    public WatermarkController(Activity activity, TextView watermark, int hideSeconds, int cycleSeconds, int showSeconds) {
        this.activity = activity;
        this.watermark = watermark;
        this.cycleSeconds = cycleSeconds;
        this.showSeconds = showSeconds;
        watermark.setVisibility(View.GONE);
    }

    /** The video's place changed (fullscreen, rotation): the watermark stays inside it */
    public void updatePosition(PlayerView playerView) {
        videoLeft = playerView.getLeft();
        videoTop = playerView.getTop();
        videoWidth = playerView.getWidth();
        videoHeight = playerView.getHeight();
    }

    public void start() {
        // This guard stops a second call from starting a second, overlapping chain of cycles.
        if (!running) {
            running = true;
            handler.post(cycle);
        }
    }

    public void stop() {
        running = false;
        // Passing null removes both the pending hide and the next cycle, and only this controller
        // posts to this handler.
        handler.removeCallbacksAndMessages(null);
        watermark.setVisibility(View.GONE);
    }
}
