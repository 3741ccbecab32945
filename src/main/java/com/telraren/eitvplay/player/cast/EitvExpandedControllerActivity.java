/*
 * Provides a Cast expanded controller screen, inheriting every base behavior unchanged.
 */
package com.telraren.eitvplay.player.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class EitvExpandedControllerActivity extends ExpandedControllerActivity {
}
