/*
 * Configures a two-axis chart over elapsed time, with a voltage-styled series on the left axis and
 * current on the right, one series each. It uses the discharge result formatter and black time
 * labels. The left axis takes its label string and range table from the resistance resources.
 */
package chart.config;

import android.graphics.Color;

import app.pelterio.EntryAxisFormatter;
import app.pelterio.TimeAxisFormatter;
import app.measure5.RangeTables;
import app.spans.DischargeResultFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

import pl.zalravik.micmobile.R;

import render.CurrentLineStyle;
import render.VoltageLineStyle;
import render.ElapsedTimeXSource;

public class VoltageCurrentChartConfig extends ChartSeriesConfig {
   public VoltageCurrentChartConfig(LineChart chart) {
      super(chart);
      this.resultFormatter = new DischargeResultFormatter(this);
      AxisConfig axis = this.leftAxis;
      axis.labelResId = R.string.resistance;
      axis.dependency = YAxis.AxisDependency.LEFT;
      axis.seriesCount = 1;
      axis.lineMode = new VoltageLineStyle();
      this.leftAxis.valueFormatter = new EntryAxisFormatter(RangeTables.resistanceRanges);
      this.leftAxis.colors = new int[]{-13070788};
      axis = this.rightAxis;
      axis.labelResId = R.string.current;
      axis.dependency = YAxis.AxisDependency.RIGHT;
      axis.seriesCount = 1;
      axis.lineMode = new CurrentLineStyle();
      this.rightAxis.valueFormatter = new EntryAxisFormatter(RangeTables.currentRanges);
      // Only the right axis disables value drawing explicitly; the left keeps the field default.
      axis.drawValues = false;
      this.rightAxis.colors = new int[]{-2818048};
      this.valueConfig.xSource = new ElapsedTimeXSource();
      this.valueConfig.formatter = new TimeAxisFormatter(chart);
      this.valueConfig.color = Color.BLACK;
   }
}
