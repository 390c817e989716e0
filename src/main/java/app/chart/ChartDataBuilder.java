/*
 * Turns a list of measurement results into chart data sets, one pass per series index on the left
 * axis and then on the right. In each pass, filterPoints fills the shared points field with the
 * points that have a value for that series, and sortPoints orders them by x. createDataSets then
 * splits them into data sets wherever the dashed state changes, and addDataSetsToChart appends
 * those sets to the chart. Every plotted value also goes to the left or right ValueTracker, and
 * the trackers' limits set the axis bounds afterwards. The points and dataSets fields are
 * overwritten in each pass, so these steps must run in this order.
 */
package app.chart;

import render.LineStyle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.zalravik.db.models.MeasurementCurrentResult;

import chart.config.AxisConfig;
import chart.config.ChartSeriesConfig;

public class ChartDataBuilder {

    private final ChartSeriesConfig config;
    private final LineChart chart;

    /**
     * Holds the filtered, x-sorted points of the series being built; after updateChart it still
     * holds the last series built, whose final point sets the zoom limit.
     */
    private List<MeasurementCurrentResult> points = new ArrayList<>();
    private ArrayList<LineDataSet> dataSets = new ArrayList<>();
    /**
     * Right-axis values use the conservative weights and left-axis values the standard ones.
     */
    private ValueTracker rightTracker = new ValueTracker(WeightPresets.conservative);
    private ValueTracker leftTracker = new ValueTracker(WeightPresets.standard);

    public ChartDataBuilder(ChartSeriesConfig config, LineChart chart) {
        this.config = config;
        this.chart = chart;
    }
    private void addDataSetsToChart() {
        for (LineDataSet dataSet : dataSets) {
            chart.getLineData().addDataSet(dataSet);
        }
    }

    /**
     * The value is only counted and plotted when the line mode reports one at this series index.
     * The Entry takes its x from the shared x source and carries the whole point as its data.
     */
    private void addEntry(LineDataSet dataSet, MeasurementCurrentResult point, AxisConfig axisConfig, int index) {
        float value = axisConfig.lineMode.getValue(point, index);
        if (axisConfig.lineMode.hasValue(point,index)) {
            if (axisConfig.dependency == YAxis.AxisDependency.LEFT){
                leftTracker.add(value);
            }else{
                rightTracker.add(value);
            }
            dataSet.addEntry(new Entry( config.valueConfig.xSource.getValue(point,index), value, point));
        }
    }

    private void filterPoints(List<MeasurementCurrentResult> points, LineStyle mode, int index) {
        this.points.clear();
        int skipHelper = 0;
        for (int j = 0; j < points.size(); j++) {
            if (skipHelper % 1 == 0 || j == points.size()-1) {
                if (mode.hasValue(points.get(j),index)) {
                    this.points.add(points.get(j));
                }
            }
            skipHelper++;
        }
    }

    /**
     * Each series index overwrites points and dataSets, so the four steps must finish before the
     * next index starts.
     */
    private void buildSeries(List<MeasurementCurrentResult> points, AxisConfig conf, boolean sample) {
        for (int index = 0; index < conf.seriesCount; index++) {
            filterPoints(points, conf.lineMode,index);
            sortPoints(index);
            createDataSets(index,conf,sample);
            addDataSetsToChart();
        }
    }

    private void createDataSets(int index, AxisConfig conf, boolean sample) {
        dataSets.clear();
        ArrayList<LineDataSet> tmp = new ArrayList<>();
        LineDataSet set = null;
        for (int i = 0; i < points.size(); i++) {
            set = appendToDataSet(i, set, conf, index, tmp);
        }
        int skip = 1;
        if (sample) {
            // With sampling on and at least 300 data sets, only every skip-th set is kept; 750
            // sets give skip 2 and keep 375 of them, while 599 sets give skip 1 and keep all of
            // them.
            if (!(tmp.size() < 300)) {
                skip = tmp.size() / 300;
            }
        }
        int b = 0;
        for (int i = 0; i < tmp.size(); i++) {
            if (b % skip == 0) {
                dataSets.add(tmp.get(i));
            }
            b++;
        }
    }

    private boolean isEndOfRun(int i, int index) {
        return i == points.size() - 1 || (i < points.size() - 1 && !config.leftAxis.lineMode.hasValue(points.get(i + 1), index));
    }

    /**
     * Out-of-range indices count as not dashed, so callers can pass i - 1 and i + 1 at either end
     * of the list.
     */
    private boolean isDashedAt(int i, AxisConfig conf, int index) {
        return (i >= 0 && i < points.size()) ? conf.lineMode.isDashed(points.get(i), index) : false;
    }

    private int compareValues(int index, MeasurementCurrentResult a, MeasurementCurrentResult b) {
        return Float.compare(config.valueConfig.xSource.getValue(a,index), config.valueConfig.xSource.getValue(b,index));
    }

    /**
     * Solid points are always added. A dashed point is added only at a run end, where the state
     * changes on either side, or at a sampled index. A new set starts at the first point and
     * wherever the state differs from the previous point.
     */
    private LineDataSet appendToDataSet(int i, LineDataSet set, AxisConfig conf, int index, ArrayList<LineDataSet> sets) {
        if (conf.seriesCount != index) {
            boolean previousDashed = isDashedAt(i - 1, conf,index);
            boolean currentDashed = isDashedAt(i, conf,index);
            boolean nextDashed = isDashedAt(i + 1, conf,index);
            // Skip entry if it doesn't contribute to a visual break and isn't a boundary point
            if (!currentDashed || isEndOfRun(i,index) || previousDashed != currentDashed || currentDashed != nextDashed || isSampledIndex(i, conf,index)) {
                // Create a new DataSet if none exists or the dashed state shifted
                if (set == null || previousDashed != currentDashed) {
                    set = conf.createDataSet(chart.getContext(),index);
                    sets.add(set);
                }
                // Insert preceding point to ensure line segments draw seamlessly
                if (!currentDashed && previousDashed) addEntry(set, points.get(i - 1),conf,index);
                if (currentDashed) {
                    set.enableDashedLine(5f, 5f, 0f);
                }
                // Insert current point
                addEntry(set, points.get(i),conf,index);
                // Insert succeeding point for line seamlessly
                if (!currentDashed && nextDashed) addEntry(set, points.get(i + 1),conf,index);
            }
        }
        return set;
    }

    private void updateAxesAndViewport() {
        if (config.leftAxis.seriesCount > 0) {
            chart.getAxisLeft().setAxisMaximum(getLeftMaximum());
            chart.getAxisLeft().setAxisMinimum(leftTracker.getLowerLimit());
        }
        if (config.rightAxis.seriesCount > 0) {
            chart.getAxisRight().setAxisMaximum(getRightMaximum());
            chart.getAxisRight().setAxisMinimum(rightTracker.getLowerLimit());
        }

        if (points.size() > 0) {
            // Last elapsed time in seconds divided by 3 with integer division; 90,000 ms gives 90
            // s and a limit of 30.
            chart.getViewPortHandler().setMaximumScaleX(TimeUnit.MILLISECONDS.toSeconds(points.get(points.size() - 1).realmGet$elapsedTime()) / 3L);
        }
    }

    /**
     * With 240 points the interval is 4, so indices 0, 4, 8 and so on qualify.
     */
    private boolean isSampledIndex(int i, AxisConfig conf, int index) {
        int lower = dashedRunStart(i,conf,index);
        int upper = dashedRunEnd(lower,conf,index);
        // sample roughly 60 points per series
        int interval = points.size() <= 60 ? 2 : points.size() / 60;
        return i % interval == 0;
    }

    /**
     * Returns the index after the nearest non-dashed index at or before i, or 0.
     */
    private int dashedRunStart(int i, AxisConfig conf, int index) {
        int a = 0;
        if (i > 0) {
            for (int x = i; x >= 0; x--) {
                if (!isDashedAt(x, conf,index)) {
                    a = x + 1;
                    break;
                }
            }
        }
        return a;
    }

    private int dashedRunEnd(int a, AxisConfig conf, int index) {
        int b = a;
        for (int x = a; x <= points.size(); x++) {
            if (isDashedAt(x, conf,index)) {
                b = x;
            } else {
                break;
            }
        }
        return b;
    }

    private void sortPoints(int index) {
        Collections.sort(points, (a, b) -> compareValues(index,a, b));
    }

    /**
     * Does nothing unless the chart already has data and more than two points are given.
     */
    public void updateChart(List<MeasurementCurrentResult> points, boolean sample) {
        if (chart.getData() != null && points.size() > 2) {
            chart.clearValues();
            leftTracker.reset();
            rightTracker.reset();

            buildSeries(points, config.leftAxis,sample);
            buildSeries(points, config.rightAxis,sample);
            updateAxesAndViewport();

            chart.getData().setDrawValues(false);
            // The sets were added straight into the existing LineData, so the chart must be told
            // of the change before it redraws.
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    public float getLeftMaximum(){
        return config.leftAxis.drawValues? leftTracker.getPercentileLimit() : leftTracker.getUpperLimit();
    }

    public float getRightMaximum(){
        return config.rightAxis.drawValues?  rightTracker.getPercentileLimit() : rightTracker.getUpperLimit();
    }
}
