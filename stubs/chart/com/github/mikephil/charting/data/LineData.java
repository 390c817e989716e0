// Stand-in for the MPAndroidChart library class of the same name (not served here), see README.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<LineDataSet> mDataSets = new ArrayList<>();

    public LineData() {
    }

    public void setValueTextColor(int color) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void addDataSet(LineDataSet d) {
        if (d == null)
            return;
        mDataSets.add(d);
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : mDataSets)
            count += set.getEntryCount();
        return count;
    }

    public void clearValues() {
        mDataSets.clear();
    }

    /** Smallest x of all entries, Float.MAX_VALUE when there is none (as the library's mXMin). */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (LineDataSet set : mDataSets)
            for (int i = 0; i < set.getEntryCount(); i++)
                min = Math.min(min, set.getEntryForIndex(i).getX());
        return min;
    }

    /** Largest x of all entries, -Float.MAX_VALUE when there is none (as the library's mXMax). */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : mDataSets)
            for (int i = 0; i < set.getEntryCount(); i++)
                max = Math.max(max, set.getEntryForIndex(i).getX());
        return max;
    }
}
