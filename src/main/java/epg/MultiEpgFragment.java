package epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;

/**
 * The channels of the guide (multi-channel mode): one line per live channel; a click asks the listener to switch to it.
 */
public class MultiEpgFragment extends Fragment {

    private Guide guide;
    private ChannelSelectionListener listener;

    public void setInstance(Instance instance) {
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
                line.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onChannelSelected(guide.list.get(position), position);
                    }
                });
                layout.addView(line);
            }
        }
        return layout;
    }
}
