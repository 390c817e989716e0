// Stand-in for the MPAndroidChart library class of the same name (not served here), see README.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float mMaxScaleX = Float.MAX_VALUE;

    public void setMaximumScaleX(float xScale) {
        // the library treats 0 as "no limit" and keeps the scale at least 1
        if (xScale == 0.f)
            xScale = Float.MAX_VALUE;
        mMaxScaleX = xScale;
    }

    public float getMaxScaleX() {
        return mMaxScaleX;
    }
}
