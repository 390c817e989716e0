/*
 * Configures a two-axis chart over elapsed time, with resistance on the left axis and voltage on
 * the right, one series each. It uses the discharge result formatter and black time labels. Only
 * the left axis sets drawValues explicitly; the right leaves it at its field default, which is
 * also false.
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

import render.ResistanceLineStyle;
import render.VoltageLineStyle;
import render.ElapsedTimeXSource;

public class ResistanceVoltageChartConfig extends ChartSeriesConfig {
   public ResistanceVoltageChartConfig(LineChart chart) {
      super(chart);
      this.resultFormatter = new DischargeResultFormatter(this);
      AxisConfig axis = this.leftAxis;
      axis.labelResId = R.string.resistance;
      axis.dependency = YAxis.AxisDependency.LEFT;
      axis.seriesCount = 1;
      axis.lineMode = new ResistanceLineStyle();
      this.leftAxis.valueFormatter = new EntryAxisFormatter(RangeTables.resistanceRanges);
      // Written through this.leftAxis, which is the same object that axis refers to at this point.
      this.leftAxis.drawValues = false;
      this.leftAxis.colors = new int[]{-13994304};
      axis = this.rightAxis;
      axis.labelResId = R.string.voltage;
      axis.dependency = YAxis.AxisDependency.RIGHT;
      // A nonzero count here means createDataSet yields a right-axis data set as well.
      axis.seriesCount = 1;
      axis.lineMode = new VoltageLineStyle();
      this.rightAxis.valueFormatter = new EntryAxisFormatter(RangeTables.voltageRanges);
      this.rightAxis.colors = new int[]{-13070788};
      this.valueConfig.xSource = new ElapsedTimeXSource();
      this.valueConfig.formatter = new TimeAxisFormatter(chart);
      this.valueConfig.color = Color.BLACK;
   }
}
