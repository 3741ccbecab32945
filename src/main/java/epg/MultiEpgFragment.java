/*
 * Builds the multi-channel guide when the view is made: for each channel in the Guide given by
 * setGuide, a clickable name line and, under it, an empty container. Each channel gets its own
 * guide request, whose callback fills that container with the channel's programs (start "HH:mm"
 * and name). The requests go out each time the view is created and may answer in any order. A
 * click passes the channel and its index to the listener, which is read at click time. The guide
 * must be set before onCreateView; without it the layout is empty.
 */
package epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.ThemeUtils;

/**
 * The channels of the guide (multi-channel mode): one line per live channel, its programs (start time and name) under
 * it; a click on the channel asks the listener to switch to it.
 */
public class MultiEpgFragment extends Fragment {

    private Guide guide;
    private ChannelSelectionListener listener;
    private Instance instance;

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setUser(User user) {
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    public void setListener(ChannelSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (guide != null && guide.list != null) {
            for (int i = 0; i < guide.list.size(); i++) {
                final int position = i;
                TextView line = new TextView(getContext());
                line.setPadding(0, 8, 0, 8);
                line.setText(guide.list.get(i).name);
                line.setTextSize(16);
                ThemeUtils.applyTextColor(line, instance);
                line.setOnClickListener(v -> {
                    if (listener != null) {
                        // The channel is read again from guide.list by index, so if setGuide
                        // replaced the guide after the view was made, the click gives the new
                        // list's entry at that position.
                        listener.onChannelSelected(guide.list.get(position), position);
                    }
                });
                layout.addView(line);
                // The container is added right after its channel's line, so the programs land
                // under the right channel whatever order the answers come in.
                LinearLayout programs = new LinearLayout(getContext());
                programs.setOrientation(LinearLayout.VERTICAL);
                layout.addView(programs);
                HttpRequester.requestChannelGuide(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // The success status is not checked; a body that isn't a ChannelGuide, or
                        // a fragment already detached from its context, adds nothing.
                        if (response.body() instanceof ChannelGuide && ((ChannelGuide) response.body()).programs != null && getContext() != null) {
                            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.getDefault());
                            SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            for (ProgramInfo program : ((ChannelGuide) response.body()).programs) {
                                TextView programLine = new TextView(getContext());
                                try {
                                    // If the start can't be parsed, the line shows the name alone.
                                    // No program is marked as on air here.
                                    programLine.setText(String.format("%s  %s", hour.format(parser.parse(program.start)), program.name));
                                } catch (Exception e) {
                                    programLine.setText(program.name);
                                }
                                ThemeUtils.applyTextColor(programLine, instance);
                                programs.addView(programLine);
                            }
                        }
                    }

                    // A failed request leaves that channel's container empty.
                    @Override
                    public void onFailure(Call call, Throwable t) {
                    }
                }, guide.list.get(i).id, "");
            }
        }
        return layout;
    }
}
