/*
 * Configures a two-axis chart over elapsed time, with resistance on the left axis and current on
 * the right, one series each. It uses the discharge result formatter and black time labels. Both
 * axes turn off value drawing, and each axis formats its values with its own range table.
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
import render.ResistanceLineStyle;
import render.ElapsedTimeXSource;

public class ResistanceCurrentChartConfig extends ChartSeriesConfig {
   public ResistanceCurrentChartConfig(LineChart chart) {
      super(chart);
      this.resultFormatter = new DischargeResultFormatter(this);
      AxisConfig axis = this.leftAxis;
      axis.labelResId = R.string.resistance;
      axis.dependency = YAxis.AxisDependency.LEFT;
      // Both axes have a nonzero series count, so each yields a data set, each with a single color
      // at index 0.
      axis.seriesCount = 1;
      axis.lineMode = new ResistanceLineStyle();
      this.leftAxis.valueFormatter = new EntryAxisFormatter(RangeTables.resistanceRanges);
      axis.drawValues = false;
      axis.colors = new int[]{-13994304};
      axis = this.rightAxis;
      axis.labelResId = R.string.current;
      // RIGHT ties this series to the right y axis; without it the dependency would stay null, the
      // AxisConfig field default.
      axis.dependency = YAxis.AxisDependency.RIGHT;
      axis.seriesCount = 1;
      axis.lineMode = new CurrentLineStyle();
      axis.drawValues = false;
      axis.valueFormatter = new EntryAxisFormatter(RangeTables.currentRanges);
      this.rightAxis.colors = new int[]{-2818048};
      this.valueConfig.xSource = new ElapsedTimeXSource();
      this.valueConfig.formatter = new TimeAxisFormatter(chart);
      this.valueConfig.color = Color.BLACK;
   }
}
