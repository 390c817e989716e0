/*
 * Wraps any layout manager in FlexibleLayoutManager, so callers get the first visible position and
 * the orientation without checking the manager's concrete type.
 */
package app.layout;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.common.FlexibleLayoutManager;

/**
 * Position and orientation of any RecyclerView layout manager; hands on to FlexibleLayoutManager.
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    /**
     * Builds a new wrapper on each call and caches nothing. It counts only completely visible
     * items, not partly visible ones.
     */
    public static int getFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        return new FlexibleLayoutManager(layoutManager).findFirstCompletelyVisibleItemPosition();
    }

    public static int getOrientation(RecyclerView.LayoutManager layoutManager) {
        return new FlexibleLayoutManager(layoutManager).getOrientation();
    }
}
