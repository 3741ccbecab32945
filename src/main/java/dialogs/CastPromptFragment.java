/*
 * Builds its layout in code when the view is created: a line naming the cast device and a
 * play-here button. The device name is read once at that point, and the instance must be set
 * before then for the button to be styled.
 */
package dialogs;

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
import com.telraren.eitvcloudapi.model.instance.Instance;

import cast.CastManager;
import events.PlaceholderListener;
import utils.ThemeUtils;

/**
 * Shown in the player's place while the media plays on a cast device: the device's name, and a button to play here
 * again (the listener reloads the media).
 */
public class CastPromptFragment extends Fragment {

    private Instance instance;
    private PlaceholderListener listener;

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setListener(PlaceholderListener listener) {
        this.listener = listener;
    }

    public String getPromptTag() {
        // Every instance returns the same tag, the class's full name.
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(getContext());
        String device = CastManager.getInstance().getDeviceName();
        // With no device name the text ends right after the colon.
        text.setText(String.format("%s: %s", getString(R.string.broadcasting_to), device == null ? "" : device));
        layout.addView(text);
        Button playHere = new Button(getContext());
        playHere.setText(R.string.cast_play_here);
        ThemeUtils.stylePrimaryButton(playHere, instance);
        playHere.setOnClickListener(v -> {
            // Casting stops first, whether or not a listener is set.
            CastManager.getInstance().stop();
            if (listener != null) {
                listener.onReloadRequested();
            }
        });
        layout.addView(playHere);
        return layout;
    }
}
