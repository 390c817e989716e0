/*
 * Reads compoundTintColor and compoundTintMode from XML or the given style once, at construction,
 * and applies them to the four compound drawables; drawables set later keep no tint. Without a
 * color attribute nothing is changed; without a mode attribute, SRC_IN is used.
 */
package pl.zalravik.micmobile.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import pl.zalravik.micmobile.R;

/**
 * Button that tints its compound drawables.
 */

public class TintAppCompatButton extends AppCompatButton {

    private static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    public TintAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The two-argument form uses the buttonStyle attribute as its default style.
        applyTint(attrs, R.attr.buttonStyle);
    }

    public TintAppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyTint(attrs, defStyleAttr);
    }

    private void applyTint(AttributeSet attrs, int defStyleAttr) {
        // The TypedArray is recycled in finally, even if reading it throws.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TintAppCompatButton, defStyleAttr, 0);

        try {
            // Returns -1 when the attribute is absent, which modeFromAttr maps to the default.
            PorterDuff.Mode tintMode = modeFromAttr(ta.getInt(R.styleable.TintAppCompatButton_compoundTintMode, -1), DEFAULT_TINT_MODE);

            if (ta.hasValue(R.styleable.TintAppCompatButton_compoundTintColor)) {
                int tint = ta.getColor(R.styleable.TintAppCompatButton_compoundTintColor, 0);

                // The order is left, top, right, bottom; tintDrawable skips null entries.
                Drawable[] drawables = getCompoundDrawables();
                tintDrawable(drawables[0], tint, tintMode);
                tintDrawable(drawables[1], tint, tintMode);
                tintDrawable(drawables[2], tint, tintMode);
                tintDrawable(drawables[3], tint, tintMode);
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     * Maps the attribute's integer enum value to a mode; any value not listed, including -1,
     * returns defMode.
     */
    private static PorterDuff.Mode modeFromAttr(int attr, PorterDuff.Mode defMode) {
        switch (attr) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                // On older SDKs, case 16 falls out of the switch and returns defMode; on newer
                // ones the mode is looked up by name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    return PorterDuff.Mode.valueOf("ADD");
                }
        }

        return defMode;
    }

    private void tintDrawable(Drawable drawable, int color, PorterDuff.Mode tintMode) {
        if (drawable != null && tintMode != null) {
            drawable = DrawableCompat.wrap(drawable);

            DrawableCompat.setTintMode(drawable, tintMode);
            // A single-color list tints every state the same way.
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
        }
    }
}
