/*
 * ViewPager that sets its height from the current page's fragment view instead of filling the
 * parent. It measures once normally; then, if it has any child, it measures the adapter's current
 * fragment view with no height limit and measures itself again at that exact height.
 */
package pl.zalravik.micmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class HeightWrappingViewPager extends ViewPager {

    public HeightWrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures tab with unlimited height and returns an EXACTLY spec of its natural height.
     */
    int measureChildHeight(View tab, int widthSpec) {
        tab.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return View.MeasureSpec.makeMeasureSpec(tab.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass sets getMeasuredWidth, which is used below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // An AT_MOST height comes from wrap_content; in that case the width is fixed to the value
        // from the first pass.
        boolean wrapContent = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;

        View currentChild = getChildAt(0);
        if (currentChild == null) {
            return;
        }

        // take the height of the current page's fragment view
        int w = getMeasuredWidth();
        int widthMS = wrapContent ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : widthMeasureSpec;
        PagerAdapter adapter = getAdapter();
        // The adapter must return Fragments; instantiateItem gives the page at the current index.
        Fragment page = (Fragment) adapter.instantiateItem(this, getCurrentItem());
        int h = measureChildHeight(page.getView(), widthMS);

        super.onMeasure(widthMS, h);
    }
}
