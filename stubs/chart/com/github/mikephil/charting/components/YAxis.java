// Stand-in for the MPAndroidChart library class of the same name (not served here), see README.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    public void setDrawZeroLine(boolean enabled) {
    }

    public void setSpaceTop(float percent) {
    }
}
