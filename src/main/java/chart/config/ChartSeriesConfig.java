package chart.config;

import app.spans.ResultFormatter;

import com.github.mikephil.charting.charts.LineChart;

public abstract class ChartSeriesConfig {
   public AxisConfig leftAxis;
   public AxisConfig rightAxis;
   public ResultFormatter resultFormatter;
   public ValueConfig valueConfig;

   /**
    * Starts every axis and the value config at defaults. Subclasses overwrite fields and assign
    * resultFormatter.
    */
   public ChartSeriesConfig(LineChart chart) {
      this.leftAxis = new AxisConfig();
      this.rightAxis = new AxisConfig();
      this.valueConfig = new ValueConfig();
   }
}
