/*
 * Positions and swaps a drawable, and reports its visibility and scale.
 */
package app.gauge;

import android.graphics.drawable.Drawable;

public interface DrawableSlot {
    void setBounds(int left, int top, int right, int bottom);

    void setDrawable(Drawable drawable);

    boolean isVisible();

    float getScale();
}
