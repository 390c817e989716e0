/*
 * Configures a single-series chart: one current series on the left axis, plotted against voltage
 * on the x axis rather than against time, with the short result formatter. The right axis is
 * switched off, and x labels use the voltage range table.
 */
package chart.config;

import app.pelterio.EntryAxisFormatter;
import app.measure5.RangeTables;
import app.spans.ShortResultFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

import pl.zalravik.micmobile.R;

import render.VoltageXSource;
import render.CurrentLineStyle;

public class CurrentVoltageChartConfig extends ChartSeriesConfig {
   public CurrentVoltageChartConfig(LineChart chart) {
      super(chart);
      // The formatter receives this config while its axis fields still hold the defaults from the
      // superclass.
      resultFormatter = new ShortResultFormatter(this);
      AxisConfig axis = this.leftAxis;
      axis.labelResId = R.string.currnet_voltage;
      axis.dependency = YAxis.AxisDependency.LEFT;
      axis.seriesCount = 1;
      axis.lineMode = new CurrentLineStyle();
      this.leftAxis.valueFormatter = new EntryAxisFormatter(RangeTables.currentRanges);
      axis.colors = new int[]{-2818048};
      axis = this.rightAxis;
      // A series count of 0 makes createDataSet return null for the right axis.
      axis.seriesCount = 0;
      this.valueConfig.xSource = new VoltageXSource();
      this.valueConfig.formatter = new EntryAxisFormatter(RangeTables.voltageRanges);
      this.valueConfig.color = -13070788;
   }
}
