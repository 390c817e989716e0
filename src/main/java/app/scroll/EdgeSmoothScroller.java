/*
 * Smooth scroller for a RecyclerView that picks its direction by comparing the target with the
 * first visible position. It scrolls at a speed scaled by screen density from one shared static
 * value, and it snaps the target to the start vertically.
 */
package app.scroll;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.LayoutUtils;

public class EdgeSmoothScroller extends LinearSmoothScroller {

    /**
     * Shared by every instance; time per pixel is baseSpeed divided by screen dpi, so 100 at 480
     * dpi gives about 0.21 ms per pixel.
     */
    public static float baseSpeed = 100;
    /**
     * One vector, reused and overwritten on each call.
     */
    private PointF vector = new PointF(0, 0);
    private RecyclerView.LayoutManager layoutManager;

    public EdgeSmoothScroller(Context context, RecyclerView.LayoutManager layoutManager) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int direction = targetPosition < LayoutUtils.getFirstVisiblePosition(layoutManager) ? -1 : 1;
        // orientation 0 is horizontal
        if (LayoutUtils.getOrientation(layoutManager) == RecyclerView.HORIZONTAL) {
            vector.set(direction, 0);
        } else {
            vector.set(0, direction);
        }
        return vector;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return baseSpeed / displayMetrics.densityDpi;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

}
