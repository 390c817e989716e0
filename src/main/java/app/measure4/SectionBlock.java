/*
 * Shared base for a block's section views. It holds the activity, block, inflated layout, layout
 * resource and section index that subclasses fill in, and supplies inflation, label setting and
 * attaching. A click on a summary row unfolds the section list if it is hidden. After 500 ms it
 * then finds this section by its SECTION_ tag among the children of fold_sections and
 * smooth-scrolls the fragment container to it. The tag set in inflateLayout is what lets that
 * lookup find the section.
 */
package app.measure4;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import riso.report.RisoConductor;

import pl.zalravik.micmobile.R;

public abstract class SectionBlock {
    Activity activity;
    RisoConductor block;
    LinearLayout layout;
    int layoutRes;
    int sectionIndex;

    /**
     * The scroll is posted with a delay instead of run at once, so it happens after the unfold
     * click has been handled.
     */
    private void onHeaderClick(View view) {
        if (activity.findViewById(R.id.fold_sections).getVisibility() == View.GONE) {
            activity.findViewById(R.id.fold_un_fold).performClick();
        }
        scheduleScroll(500);
    }

    /**
     * Adds each view's left and top while walking up the parents until viewGroup is reached,
     * giving the view's offset inside it. Example: a section at top 40 inside a child at top 300
     * of the scroll view gives y = 340. The walk stops early if a parent is not a ViewGroup.
     */
    void accumulateOffset(ViewGroup viewGroup, ViewParent viewParent, View view, Point point) {
        if (!(viewParent instanceof ViewGroup)) {
            return;
        }
        ViewGroup v = ((ViewGroup) viewParent);
        point.x += view.getLeft();
        point.y += view.getTop();
        if (v.equals(viewGroup)) {
            return;
        }
        //noinspection ConstantConditions
        accumulateOffset(viewGroup, v.getParent(), v, point);
    }

    /**
     * Forces the field visible before setting its text, so fields hidden in the layout appear once
     * bound. The id must exist in the inflated layout.
     */
    void setLabel(int viewId, String text) {
        TextView view = layout.findViewById(viewId);
        view.setVisibility(View.VISIBLE);
        view.setText(text);
    }

    /**
     * Detaches the layout from any current parent first, since a view can have only one parent.
     * The layout must already be inflated.
     */
    public void attachTo(ViewGroup parent) {
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        parent.addView(layout);
    }

    /**
     * The tag built from the section index is what findSection matches when scrolling.
     */
    void inflateLayout() {
        layout = (LinearLayout) activity.getLayoutInflater().inflate(layoutRes, null);
        layout.setTag("SECTION_" + sectionIndex);
    }

    public abstract void setSummary(CharSequence sequence);

    public RisoConductor getBlock() {
        return block;
    }

    void setClickHandler(LinearLayout main) {
        main.setOnClickListener(this::onHeaderClick);
    }

    /**
     * Measures the section's offset inside the scroll view and scrolls so that the section's top
     * sits at the top of the view.
     */
    private void scrollToSection() {
        View section = findSection("SECTION_" + sectionIndex);
        ScrollView main = activity.findViewById(R.id.fragment_container);
        Point point = new Point();
        //noinspection ConstantConditions
        accumulateOffset(main, section.getParent(), section, point);
        main.smoothScrollTo(0, point.y);
    }

    private void scheduleScroll(@SuppressWarnings("SameParameterValue") long msec) {
        new Handler().postDelayed(this::scrollToSection, msec);
    }

    /**
     * Only direct children of fold_sections are checked. The first child with an equal tag is
     * returned, and null comes back when none match.
     */
    private View findSection(String tag) {
        ViewGroup group = activity.findViewById(R.id.fold_sections);
        for (int i = 0; i < group.getChildCount(); ++i) {
            View v = group.getChildAt(i);
            if (v != null) {
                if (v.getTag() != null && v.getTag().equals(tag)) {
                    return v;
                }
            }
        }
        return null;
    }
}
