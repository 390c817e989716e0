/*
 * Configures the three-series resistance chart. The left axis carries three resistance lines, each
 * with its own colour at indices 0 to 2, against elapsed time on the x axis. That axis is labelled
 * in black by the chart-bound time formatter. The right axis is off, and results use the full
 * formatter.
 */
package chart.config;

import android.graphics.Color;

import app.pelterio.EntryAxisFormatter;
import app.pelterio.TimeAxisFormatter;
import app.measure5.RangeTables;
import app.spans.FullResultFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

import pl.zalravik.micmobile.R;

import render.ElapsedTimeXSource;
import render.ThreeTerminalLineStyle;

public class ResistanceChartConfig extends ChartSeriesConfig {
   public ResistanceChartConfig(LineChart chart) {
      super(chart);
      this.resultFormatter = new FullResultFormatter(this);
      AxisConfig axis = this.leftAxis;
      axis.labelResId = R.string.resistance;
      axis.dependency = YAxis.AxisDependency.LEFT;
      axis.seriesCount = 3;
      axis.lineMode = new ThreeTerminalLineStyle();
      this.leftAxis.valueFormatter = new EntryAxisFormatter(RangeTables.resistanceRanges);
      axis.drawValues = false;
      // One colour per series, so the array length matches seriesCount and every colorIndex from 0
      // to 2 is valid.
      axis.colors = new int[]{-13994304, -8211485, -15253399};
      axis = this.rightAxis;
      // Series count 0: the right axis yields no data set.
      axis.seriesCount = 0;
      this.valueConfig.xSource = new ElapsedTimeXSource();
      this.valueConfig.formatter = new TimeAxisFormatter(chart);
      this.valueConfig.color = Color.BLACK;
   }
}
