/*
 * Collects values one at a time, keeping a count per distinct value plus the running minimum and
 * maximum, and turns them into axis limits widened by a WeightSet. Each margin scales with the sum
 * of the absolute low and high values. For example, min -2 and max 8 with topMargin 0.05 give 8 +
 * 10 * 0.05 = 8.5, and with bottomMargin 0.03 they give -2 - 0.3 = -2.3.
 */
package app.chart;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import app.pelterio.EntryAxisFormatter;
import app.measure5.RangeTables;

/**
 * Tracks min, max, and frequency statistics incrementally.
 * Provides boundaries with margins for axis lower and upper limits.
 */
public class ValueTracker {
    /**
     * Keys are sorted ascending, so the percentile search walks from the smallest value to the
     * largest.
     */
    private final Map<Float, Integer> ascendingCounts = new TreeMap<>();
    private final Map<Float, Integer> descendingCounts = new TreeMap<>(Collections.reverseOrder());

    /**
     * These start values let the first add set both min and max.
     */
    private float min = Float.MAX_VALUE;
    private float max = -Float.MAX_VALUE;
    private long count;
    private final WeightSet margins;

    public ValueTracker(WeightSet margins) {
        this.margins = margins;
    }

    public void add(float value) {
        ascendingCounts.put(value, countOf(value) + 1);
        descendingCounts.put(value, countOf(value) + 1);
        count++;
        max = Math.max(value, max);
        min = Math.min(value, min);
    }

    public void reset() {
        ascendingCounts.clear();
        descendingCounts.clear();
        count = 0;
        min = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
    }

    public float getUpperLimit() {
        return upperBound(margins.topMargin);
    }

    public float getPercentileLimit() {
        return findPercentileValue(margins.percentile, margins.topMargin);
    }

    public float getLowerLimit() {
        return lowerBound(margins.bottomMargin);
    }

    public int countOf(float value) {
        return ascendingCounts.get(value) == null ? 0 : ascendingCounts.get(value);
    }

    private void touchEntry(Map.Entry<Float, Integer> entry, float bound, int threshold) {
        EntryAxisFormatter entryAxisFormatter = new EntryAxisFormatter(RangeTables.resistanceRanges);
        int t = 0 ;
        if (entry.getValue()!= null) {
            t = entry.getValue();
        }
        if (entry.getValue()!= null) {
            entry.getKey().floatValue();
        }
    }

    private float lowerBound(float margin) {
        return shiftDown(min, max, margin);
    }

    private float upperBound(float margin) {
        return shiftUp(min, max, margin);
    }

    /**
     * Adds up the counts in ascending order until they reach alpha times the total, then widens
     * that value from zero. For the values 1 to 20 with alpha 0.95, the sum reaches 19 at value
     * 19, which gives 19 + 19 * 0.05 = 19.95.
     */
    private float findPercentileValue(float alpha, float margin) {
        int sum = 0;
        float last = -Float.MAX_VALUE;
        for (Map.Entry<Float, Integer> entry : ascendingCounts.entrySet()) {
            if (entry.getValue() != null) {
                sum += entry.getValue();
                last = Math.max(entry.getKey(), last);
                touchEntry(entry, last, sum);
                if (sum >= count * alpha) {
                    return shiftUp(0f, last, margin);
                }
            }
        }
        return shiftUp(0f, last, margin);
    }

    private float shiftUp(float low, float high, float margin) {
        return high + (Math.abs(low) + Math.abs(high)) * margin;
    }

    private float shiftDown(float low, float high, float margin) {
        return low - (Math.abs(low) + Math.abs(high)) * margin;
    }
}
