/*
 * Builds its four children in code, each button through button(), which captures a fixed index for
 * its click. The guide and currentIndex are shared state: setEpgGuide re-applies the stored index,
 * and setCurrentIndex updates the channel name and the enabled state of previous and next. It
 * notifies the listener only when the index falls within the list.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.instance.Instance;

import epg.EpgNavigationClickListener;
import utils.ThemeUtils;

/**
 * The channel bar shown over the live video in multi-channel (multi-EPG) mode: the channel list button, previous
 * channel, the channel's name, next channel. Clicks go to the EpgNavigationClickListener (0 list, 1 previous, 2 next).
 */
public class EpgNavigationWidget extends LinearLayout {

    private final ImageButton listButton, previousButton, nextButton;
    private final TextView channelName;
    private EpgNavigationClickListener listener;
    private Guide guide;
    private int currentIndex;

    public EpgNavigationWidget(Context context) {
        this(context, null);
    }

    public EpgNavigationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        listButton = button(context, R.drawable.epg_list, 0);
        previousButton = button(context, R.drawable.epg_previous, 1);
        channelName = new TextView(context);
        channelName.setTextColor(Color.WHITE);
        channelName.setGravity(Gravity.CENTER);
        addView(listButton);
        addView(previousButton);
        // Zero width with weight 1 lets the name fill the space between the buttons.
        addView(channelName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Added after the name so the next button sits at the right end.
        nextButton = button(context, R.drawable.epg_next, 2);
        addView(nextButton);
    }

    private ImageButton button(Context context, int drawable, int index) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(drawable);
        button.setBackgroundColor(Color.TRANSPARENT);
        // The listener is read at click time, so one set after construction still gets the clicks.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEpgItemClicked(index);
            }
        });
        return button;
    }

    public void applyColors(Instance instance) {
        if (instance != null && ThemeUtils.hasCustomColors()) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            int color = Color.parseColor(instance.instanceInfo.color_primary_font);
            listButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            previousButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            nextButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            channelName.setTextColor(color);
        }
    }

    /** In multi-EPG mode the channel list button shows */
    public void setIsMultiEpgEnabled(boolean enabled) {
        listButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setEpgNavigationClickListener(EpgNavigationClickListener listener) {
        this.listener = listener;
    }

    public void setEpgGuide(Guide guide) {
        this.guide = guide;
        // Re-applies the stored index so the name and buttons reflect the new guide.
        setCurrentIndex(currentIndex);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        // An index is known only when the guide and its list exist and 0 ≤ index < size; otherwise
        // the name is cleared.
        boolean known = guide != null && guide.list != null && index >= 0 && index < guide.list.size();
        channelName.setText(known ? guide.list.get(index).name : "");
        previousButton.setEnabled(index > 0);
        // For a list of 3, index 0 disables previous and index 2 disables next.
        nextButton.setEnabled(guide != null && guide.list != null && index < guide.list.size() - 1);
        // Also fires from setEpgGuide, so swapping the guide reports the current page again.
        if (listener != null && known) {
            listener.onEpgPageChanged(index);
        }
    }
}
