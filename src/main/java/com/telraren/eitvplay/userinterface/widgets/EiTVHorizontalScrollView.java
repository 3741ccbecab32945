/*
 * Calls the listener's refresh() whenever a rightward scroll brings the right edge of the visible
 * area to, or past, the width of the first child.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import ui.callbacks.Refreshable;

/**
 * A horizontal strip that tells its listener (refresh()) when it is scrolled to its end, to load the next page.
 */
public class EiTVHorizontalScrollView extends HorizontalScrollView {

    private Refreshable bottomReachedListener;

    public EiTVHorizontalScrollView(Context context) {
        super(context);
    }

    public EiTVHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomReachedListener(Refreshable bottomReachedListener) {
        this.bottomReachedListener = bottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only rightward moves count. With a child 1000 wide and the view 400 wide, l = 600 gives
        // 1000 ≥ 1000 and fires; each further rightward change at the end fires again.
        if (bottomReachedListener != null && getChildCount() > 0 && l > oldl
                && l + getWidth() >= getChildAt(0).getWidth()) {
            bottomReachedListener.refresh();
        }
    }
}
