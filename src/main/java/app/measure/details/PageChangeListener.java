/*
 * Watches the SV view pager. Only a page selection triggers anything: 200 ms later a
 * PageRefreshTask fetches that page from the adapter and collapses it if it is expanded.
 */
package app.measure.details;

import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final MeasureSvDetailsFragment.MeasureTabsAdapter adapter;

    PageChangeListener(MeasureSvDetailsFragment fragment, MeasureSvDetailsFragment.MeasureTabsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * new Handler() binds to the calling thread's looper, so the task runs on the pager's UI
     * thread.
     */
    @Override
    public void onPageSelected(int position) {
        // Refresh the newly selected page once the swipe has settled
        new Handler().postDelayed(new PageRefreshTask(this, position), 200);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
