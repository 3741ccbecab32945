/*
 * Builds the header in code from the HeaderInfo set before the view is made. It shows the name,
 * the media count when numMedia is 0 or more, and the description when it is not empty. When a
 * custom theme is on, these texts take the body font colour. The HTML description then goes in a
 * child HtmlFragment, which gets this fragment's instance and HtmlListener.
 */
package mediainfo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.instance.Instance;

import utils.ThemeUtils;
import webview.HtmlFragment;
import webview.HtmlListener;

/**
 * The header of the player's info panel for a channel or a playlist: name, number of medias, description and
 * HTML description (links go to the HtmlListener).
 */
public class HeaderFragment extends Fragment {

    private Instance instance;
    private HeaderInfo headerInfo;
    private HtmlListener listener;

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setHeaderInfo(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    public void setListener(HtmlListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16, 16, 16, 16);
        // Without header info, the result is an empty padded layout.
        if (headerInfo == null) {
            return layout;
        }
        TextView name = new TextView(getContext());
        name.setText(headerInfo.name);
        name.setTextSize(18);
        layout.addView(name);
        if (headerInfo.numMedia >= 0) {
            TextView count = new TextView(getContext());
            // numMedia both picks the plural form and fills in the number; 0 still shows a line.
            count.setText(getResources().getQuantityString(com.telraren.centuryplay.R.plurals.header_media_count, headerInfo.numMedia, headerInfo.numMedia));
            layout.addView(count);
        }
        if (headerInfo.description != null && !headerInfo.description.isEmpty()) {
            TextView description = new TextView(getContext());
            description.setText(headerInfo.description);
            layout.addView(description);
        }
        // This runs before the HTML container is added, so every child at this point is a TextView
        // and the cast holds. Moving the HTML block above this would make the cast fail.
        if (instance != null && ThemeUtils.hasCustomColors()) {
            int font = Color.parseColor(instance.instanceInfo.color_body_font);
            for (int i = 0; i < layout.getChildCount(); i++) {
                ((TextView) layout.getChildAt(i)).setTextColor(font);
            }
        }
        if (headerInfo.htmlDescription != null && !headerInfo.htmlDescription.isEmpty()) {
            FrameLayout htmlContainer = new FrameLayout(getContext());
            // A fresh id is needed because the transaction finds its container by id.
            htmlContainer.setId(View.generateViewId());
            layout.addView(htmlContainer);
            HtmlFragment htmlFragment = new HtmlFragment();
            htmlFragment.setInstance(instance);
            htmlFragment.setHtml(headerInfo.htmlDescription);
            htmlFragment.setHtmlListener(listener);
            // The child fragment manager ties the HtmlFragment's life to this fragment.
            // commitAllowingStateLoss does not throw if the state was already saved.
            getChildFragmentManager().beginTransaction().add(htmlContainer.getId(), htmlFragment).commitAllowingStateLoss();
        }
        return layout;
    }
}
