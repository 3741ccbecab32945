/*
 * Builds one channel's program guide in code: a title and then one line per program, with its
 * start as local "HH:mm" and its name, and the program now on air drawn in the accent colour.
 * onCreateView draws a guide already given through setGuide, or else calls refresh, which requests
 * the channel's guide with this fragment as the callback. onResponse stores the guide and redraws
 * the lines. setChannel must be called before the view is made, or no guide is ever asked for. The
 * listener is read only at click time, and a click passes that line's ProgramInfo to it.
 */
package epg;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.ThemeUtils;

/**
 * The program guide of a live channel under the player: one line per program (start time and name), the one on
 * air marked; a click asks the listener to play that program.
 */
public class EpgFragment extends Fragment implements Callback {

    private Instance instance;
    private ChannelInfo channel;
    private EpgNavigationListener listener;
    /**
     * Given by setGuide or replaced by each successful response; the lines always show the latest
     * one.
     */
    private ChannelGuide guide;
    /**
     * Non-null only while the view exists, so a response that arrives after onDestroyView draws
     * nothing.
     */
    private LinearLayout programList;

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setChannel(ChannelInfo channel) {
        this.channel = channel;
    }

    public void setListener(EpgNavigationListener listener) {
        this.listener = listener;
    }

    public void setGuide(ChannelGuide guide) {
        this.guide = guide;
    }

    /** Loads the channel's guide again (a program ended) */
    public void refresh() {
        if (channel != null) {
            // The answer comes back to onResponse; with no channel set, nothing is asked and the
            // list stays empty.
            HttpRequester.requestChannelGuide(this, channel.id, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(R.string.epg);
        title.setTextSize(16);
        layout.addView(title);
        programList = new LinearLayout(getContext());
        programList.setOrientation(LinearLayout.VERTICAL);
        layout.addView(programList);
        if (guide != null) {
            showPrograms();
        } else {
            refresh();
        }
        return layout;
    }

    private void showPrograms() {
        // Reached from both onCreateView and onResponse, in either order, so each of these may
        // still be missing.
        if (programList == null || guide == null || guide.programs == null) {
            return;
        }
        // Clearing first lets each refresh replace the lines instead of adding a second copy.
        programList.removeAllViews();
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.getDefault());
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date now = new Date();
        // The colour parsed is this.instance's, but hasCustomColors checks the app's current
        // instance.
        int accent = instance != null && ThemeUtils.hasCustomColors()
                ? Color.parseColor(instance.instanceInfo.color_primary_bg) : getResources().getColor(R.color.colorAccent);
        for (ProgramInfo program : guide.programs) {
            TextView line = new TextView(getContext());
            line.setPadding(0, 8, 0, 8);
            String start = "";
            boolean onAir = false;
            // A program whose times fail to parse, or are null, still gets a line, with an empty
            // start and never marked.
            try {
                Date startDate = parser.parse(program.start);
                Date endDate = parser.parse(program.end);
                start = hour.format(startDate);
                // Both checks are strict: with start 10:00, end 11:00 and now 10:30 the line is
                // marked, but a program starting exactly now is not.
                onAir = startDate.before(now) && endDate.after(now);
            } catch (Exception e) {
                e.printStackTrace();
            }
            line.setText(String.format("%s  %s", start, program.name));
            if (onAir) {
                line.setTextColor(accent);
            }
            line.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onProgramSelected(program);
                }
            });
            programList.addView(line);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A failed or differently typed response keeps the guide and lines already shown, and
        // onFailure does nothing either.
        if (response.isSuccessful() && response.body() instanceof ChannelGuide) {
            guide = (ChannelGuide) response.body();
            showPrograms();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        programList = null;
    }
}
