package events;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.user.User;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shown in the player's place for an event that isn't streaming: a scheduled one with its start date and time,
 * one that has ended, or one that hasn't started yet; "reload" asks the listener to load the event again.
 */
public class EventPlaceholderFragment extends Fragment {

    /**
     * These are read once in onCreateView, so set them before the view is made. Later changes
     * don't show until the view is made again.
     */
    private boolean ended;
    private Date startDate;
    private PlaceholderListener listener;

    public void setId(String eventId) {
    }

    /** The event was live (realtime) and has ended */
    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    /** When the event starts; null when unknown or already past */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setListener(PlaceholderListener listener) {
        this.listener = listener;
    }

    public void setUser(User user) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(getContext());
        message.setGravity(Gravity.CENTER);
        // An ended event shows as ended whatever its start date.
        if (ended) {
            message.setText(R.string.event_ended);
        } else if (startDate != null) {
            // Short date and time in the device's locale and time zone.
            String when = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(startDate);
            message.setText(getString(R.string.event_starts_at, when));
        } else {
            message.setText(R.string.event_not_started);
        }
        layout.addView(message);
        // An ended event has nothing to reload.
        if (!ended) {
            Button reload = new Button(getContext());
            reload.setText(R.string.event_reload);
            reload.setOnClickListener(v -> {
                // Without a listener the button does nothing.
                if (listener != null) {
                    listener.onReloadRequested();
                }
            });
            layout.addView(reload);
        }
        return layout;
    }
}
