/*
 * Sets up a line chart's look and touch behaviour once: background, zoom and drag, an empty
 * LineData, all three axes, a hidden legend and a marker. ChartDataBuilder.updateChart skips its
 * work while the chart has no data, so this must run first. Both Y axes start at 0 to 1 until the
 * builder replaces those bounds from its trackers.
 */
package app.chart;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.charts.ChartMarker;

import chart.config.ChartSeriesConfig;

public class ChartStyler {

    private final LineChart chart;
    private final ChartSeriesConfig config;

    public ChartStyler(LineChart lineChart, ChartSeriesConfig config) {
        this.chart = lineChart;
        this.config = config;
    }

    /**
     * The Activity is used to resolve the background colour resource and to build the marker.
     */
    public void apply(Activity context) {
        chart.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.light_gray));
        chart.setKeepPositionOnRotation(true);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setAutoScaleMinMaxEnabled(true);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);
        chart.setPinchZoom(true);
        // Horizontal zoom is capped at 20 until updateChart sets a cap from the data.
        chart.getViewPortHandler().setMaximumScaleX(20);
        chart.setDragEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);
        chart.animateX(0);

        // An empty LineData makes getData non-null, which updateChart requires.
        LineData lineData = new LineData();
        lineData.setValueTextColor(Color.WHITE);
        chart.setData(lineData);
        chart.getData().setDrawValues(false);
        chart.setExtraRightOffset(5f);

        styleXAxis();
        styleLeftAxis();
        styleRightAxis();

        chart.getLegend().setEnabled(false);
        // The marker also learns whether the left axis draws more than one series.
        chart.setMarker(new ChartMarker(context, chart, config.resultFormatter, (config.leftAxis.seriesCount > 1)));
    }

    private void styleXAxis() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(Typeface.DEFAULT);
        xAxis.setTextColor(config.valueConfig.color);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setValueFormatter(config.valueConfig.formatter);
        xAxis.setGranularityEnabled(false);
    }

    private void styleLeftAxis() {
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setTypeface(Typeface.DEFAULT);
        // The label colour is the first entry of the axis colours, so that array must not be
        // empty.
        yAxis.setTextColor(config.leftAxis.colors[0]);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(1f);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setGranularityEnabled(false);
        yAxis.setValueFormatter(config.leftAxis.valueFormatter);
        yAxis.setSpaceTop(2f);
    }

    private void styleRightAxis() {
        YAxis yAxis = chart.getAxisRight();
        yAxis.setTypeface(Typeface.DEFAULT);
        yAxis.setTextColor(config.rightAxis.colors[0]);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(1f);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setGranularityEnabled(false);
        yAxis.setValueFormatter(config.rightAxis.valueFormatter);
        yAxis.setSpaceTop(2f);
    }
}
