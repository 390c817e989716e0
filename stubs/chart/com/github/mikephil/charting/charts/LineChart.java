// Stand-in for the MPAndroidChart library class of the same name (not served here), see README.
// A plain View that keeps its data, axes, formatters and marker so that what the app computes can be read back;
// it draws no curves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private LineData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private MarkerView mMarker;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    public LineData getLineData() {
        return mData;
    }

    /** Removes all data sets and redraws; the LineData object stays. */
    public void clearValues() {
        if (mData != null)
            mData.clearValues();
        invalidate();
    }

    /** Recomputes the x range from the entries, as the library does before a redraw. */
    public void notifyDataSetChanged() {
        if (mData == null || mData.getEntryCount() == 0) {
            mXAxis.mAxisMinimum = 0f;
            mXAxis.mAxisMaximum = 0f;
            return;
        }
        mXAxis.mAxisMinimum = mData.getXMin();
        mXAxis.mAxisMaximum = mData.getXMax();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public float getXChartMin() {
        return mXAxis.mAxisMinimum;
    }

    public float getXChartMax() {
        return mXAxis.mAxisMaximum;
    }

    /** Nothing is zoomed in this stand-in, so the whole x range is visible. */
    public float getLowestVisibleX() {
        return mXAxis.mAxisMinimum;
    }

    public float getHighestVisibleX() {
        return mXAxis.mAxisMaximum;
    }

    public void setKeepPositionOnRotation(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setExtraRightOffset(float offset) {
    }

    /** No animation in this stand-in: the chart is shown at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }
}
