package utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.imageview.ShapeableImageView;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvplay.EitvApplication;

/**
 * Applies the eiTV instance's colours (InstanceInfo.color_*, "#RRGGBB") to views.
 * Body colours for screens and texts, primary colours for actions and highlights,
 * header colours for the toolbar. A colour the instance doesn't set leaves the view as it is.
 */
public class ThemeUtils {

    /**
     * Is a custom theme on: the current instance has all its colours set.
     */
    public static boolean hasCustomColors() {
        InstanceInfo info = EitvApplication.currentInstanceInfo;
        return info != null
                && isSet(info.color_body_bg) && isSet(info.color_body_font)
                && isSet(info.color_header_bg) && isSet(info.color_header_font)
                && isSet(info.color_primary_bg) && isSet(info.color_primary_font);
    }

    /**
     * The colour with its alpha multiplied by factor (0..1).
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * A shade of the colour that stands apart from it (title strips, alternate headers):
     * darker for a light colour, lighter for a dark one.
     */
    public static int deriveColor(int color) {
        int towards = ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE;
        return ColorUtils.blendARGB(color, towards, 0.2f);
    }

    /* Texts */

    public static void applyTextColor(TextView view, Instance instance) {
        Integer font = bodyFont(instance);
        if (font != null) {
            view.setTextColor(font);
        }
    }

    /**
     * Link and highlighted texts: in the primary colour.
     */
    public static void applyLinkTheme(TextView view, Instance instance) {
        Integer primary = primaryBg(instance);
        if (primary != null) {
            view.setTextColor(primary);
        }
    }

    /* Buttons */

    /**
     * The main action: primary background, primary font.
     */
    public static void stylePrimaryButton(TextView button, Instance instance) {
        Integer bg = primaryBg(instance);
        Integer font = primaryFont(instance);
        if (bg != null && font != null) {
            button.setBackgroundColor(bg);
            button.setTextColor(font);
        }
    }

    /**
     * The other actions (cancel, unfollow, a button on a body coloured card): outlined in the body font colour.
     */
    public static void styleSecondaryButton(TextView button, Instance instance) {
        Integer font = bodyFont(instance);
        if (font != null) {
            GradientDrawable outline = new GradientDrawable();
            outline.setColor(Color.TRANSPARENT);
            outline.setStroke(CurrencyFormatter.dpToPx(button.getContext(), 1), font);
            button.setBackground(outline);
            button.setTextColor(font);
        }
    }

    public static void applyCheckBoxTheme(CompoundButton checkBox, Instance instance) {
        Integer primary = primaryBg(instance);
        Integer font = bodyFont(instance);
        if (primary != null && font != null) {
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(primary));
            checkBox.setTextColor(font);
        }
    }

    /* Screens */

    /**
     * Screen, dialog and widget backgrounds.
     */
    public static void styleLayout(View view, Instance instance) {
        Integer bg = bodyBg(instance);
        if (bg != null) {
            view.setBackgroundColor(bg);
        }
    }

    public static void styleProgressBar(ProgressBar progressBar, Instance instance) {
        Integer primary = primaryBg(instance);
        if (primary != null) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(primary));
            progressBar.setProgressTintList(ColorStateList.valueOf(primary));
        }
    }

    public static void applyToolbarStyle(Toolbar toolbar, Instance instance) {
        Integer bg = headerBg(instance);
        Integer font = headerFont(instance);
        if (bg != null && font != null) {
            toolbar.setBackgroundColor(bg);
            toolbar.setTitleTextColor(font);
        }
    }

    /**
     * The back arrow on the toolbar.
     */
    public static void applyBackButtonStyle(ImageView button, Instance instance) {
        Integer font = headerFont(instance);
        if (font != null) {
            button.setColorFilter(font, PorterDuff.Mode.SRC_IN);
        }
    }

    /* Input fields */

    /**
     * A CustomInputField: its label and its text field (an AutoCompleteTextView) in the body font
     * colour, the hint half transparent, the cursor and the underline in the primary colour.
     * Taken as the LinearLayout it is, so that this class doesn't need CustomInputField to compile.
     */
    public static void applyInputFieldStyle(LinearLayout field, Instance instance) {
        Integer font = bodyFont(instance);
        Integer primary = primaryBg(instance);
        if (font != null && primary != null) {
            styleInputViews(field, font, primary);
        }
    }

    private static void styleInputViews(View view, int font, int primary) {
        if (view instanceof EditText) {
            EditText input = (EditText) view;
            input.setTextColor(font);
            input.setHintTextColor(ColorUtils.setAlphaComponent(font, 127));
            input.setHighlightColor(primary);
            setCursorColor(input, primary);
            ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(primary));
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(font);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                styleInputViews(group.getChildAt(i), font, primary);
            }
        }
    }

    /**
     * Only Android 10+ lets an app set the cursor's drawable; before it the cursor keeps its colour.
     */
    public static void setCursorColor(EditText editText, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable cursor = editText.getTextCursorDrawable();
            if (cursor != null) {
                cursor = cursor.mutate();
                cursor.setTint(color);
                editText.setTextCursorDrawable(cursor);
            }
        }
    }

    /* Icons */

    /**
     * An icon beside a text: in the body font colour.
     */
    public static void tintIcon(ImageView icon, Instance instance) {
        Integer font = bodyFont(instance);
        if (font != null) {
            icon.setColorFilter(font, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The lock over a media the user can't open: in the primary colour.
     */
    public static void tintLockedIcon(ImageView icon, Instance instance) {
        Integer primary = primaryBg(instance);
        if (primary != null) {
            icon.setColorFilter(primary, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A menu icon: the selected one in the primary colour, the others in the body font colour.
     */
    public static void applyIconColor(ImageView icon, Instance instance, boolean selected) {
        Integer color = selected ? primaryBg(instance) : bodyFont(instance);
        if (color != null) {
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Rings the selected avatar in the primary colour (the theme's accent without a custom theme).
     */
    public static void markSelected(ShapeableImageView imageView) {
        int color = hasCustomColors()
                ? Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg)
                : MaterialColors.getColor(imageView, androidx.appcompat.R.attr.colorAccent, Color.WHITE);
        imageView.setStrokeColor(ColorStateList.valueOf(color));
        imageView.setStrokeWidth(CurrencyFormatter.dpToPx(imageView.getContext(), 2));
    }

    /* Instance colours: null when there is no instance or it doesn't set the colour */

    private static Integer bodyBg(Instance instance) {
        return instance == null ? null : color(instance.instanceInfo.color_body_bg);
    }

    private static Integer bodyFont(Instance instance) {
        return instance == null ? null : color(instance.instanceInfo.color_body_font);
    }

    private static Integer headerBg(Instance instance) {
        return instance == null ? null : color(instance.instanceInfo.color_header_bg);
    }

    private static Integer headerFont(Instance instance) {
        return instance == null ? null : color(instance.instanceInfo.color_header_font);
    }

    private static Integer primaryBg(Instance instance) {
        return instance == null ? null : color(instance.instanceInfo.color_primary_bg);
    }

    private static Integer primaryFont(Instance instance) {
        return instance == null ? null : color(instance.instanceInfo.color_primary_font);
    }

    private static Integer color(String value) {
        return isSet(value) ? Color.parseColor(value) : null;
    }

    private static boolean isSet(String color) {
        return color != null && !color.isEmpty();
    }
}
