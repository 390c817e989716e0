/*
 * Turns millisecond x values of a line chart into elapsed-time labels whose unit and precision
 * follow the chart's span and zoom. getFormattedValue reads the full x range and the visible range
 * from the chart, then picks one of the private formatters. Each formatter builds a new
 * SimpleDateFormat in the default locale, appends a unit and passes the text through cleanLabel to
 * drop zero fractions.
 */
package app.pelterio;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeAxisFormatter implements IAxisValueFormatter {
   /**
    * Read on every call, so the labels follow the current zoom and data range.
    */
   private final LineChart chart;

   public TimeAxisFormatter(LineChart chart) {
      this.chart = chart;
   }

   /**
    * Drops a zero fraction before the unit, so "3.000 s" becomes "3 s" and "1:30:00 h" becomes "1:30
    * h".
    */
   private String cleanLabel(String label) {
      return label.replace(".000 ", " ").replace(":00 ", " ");
   }

   /**
    * These conversions truncate, so 5999 ms counts as 5 seconds and 59999 ms as 0 minutes.
    */
   private long millisToHours(float value) {
      return TimeUnit.MILLISECONDS.toHours((long)value);
   }

   private long millisToMinutes(float value) {
      return TimeUnit.MILLISECONDS.toMinutes((long)value);
   }

   private long millisToSeconds(float value) {
      return TimeUnit.MILLISECONDS.toSeconds((long)value);
   }

   private String formatHoursMillis(Date date) {
      SimpleDateFormat sdf = new SimpleDateFormat("H:mm:ss.SSS", Locale.getDefault());
      return cleanLabel(sdf.format(date) + " h");
   }

   private String formatHoursMinutes(Date date) {
      SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.getDefault());
      return cleanLabel(sdf.format(date) + " h");
   }

   private String formatHoursSeconds(Date date) {
      SimpleDateFormat sdf = new SimpleDateFormat("H:mm:ss", Locale.getDefault());
      return cleanLabel(sdf.format(date) + " h");
   }

   private String formatMinutesMillis(Date date) {
      SimpleDateFormat sdf = new SimpleDateFormat("m:ss.SSS", Locale.getDefault());
      return cleanLabel(sdf.format(date) + " m");
   }

   private String formatMinutesSeconds(Date date) {
      SimpleDateFormat sdf = new SimpleDateFormat("m:ss", Locale.getDefault());
      return cleanLabel(sdf.format(date) + " m");
   }

   private String formatMillis(Date date) {
      SimpleDateFormat sdf = new SimpleDateFormat("SSS", Locale.getDefault());
      // SSS pads to three digits, so 5 ms is shown as "005 ms".
      return cleanLabel(sdf.format(date) + " ms");
   }

   private String formatSeconds(Date date) {
      SimpleDateFormat sdf = new SimpleDateFormat("s", Locale.getDefault());
      return cleanLabel(sdf.format(date) + " s");
   }

   private String formatSecondsMillis(Date date) {
      SimpleDateFormat sdf = new SimpleDateFormat("s.SSS", Locale.getDefault());
      return cleanLabel(sdf.format(date) + " s");
   }

   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      // Shifting by the zone's offset at the epoch, where these small dates fall, makes
      // default-zone formatting show elapsed time rather than clock time. For example, 90000
      // gives "1:30 m".
      Date date = new Date((long)value - (long)TimeZone.getDefault().getOffset(0L));
      // Visible window is the zoomed span and chart window is the whole data span, both in
      // milliseconds.
      float visibleWindow = this.chart.getHighestVisibleX() - this.chart.getLowestVisibleX();
      float chartWindow = this.chart.getXChartMax() - this.chart.getXChartMin();
      // A chart span of 2 ms or less gives empty labels.
      if (!(chartWindow <= 2.0F)) {
         // Zero always reads "0 s", whatever the zoom.
         if (value == 0.0F) {
            return "0 s";
         } else if (this.millisToSeconds(value) < 1L && this.millisToSeconds(visibleWindow) < 6L) {
            return this.formatMillis(date);
         } else if (this.millisToHours(chartWindow) >= 1L && this.millisToHours(value) >= 1L) {
            if (this.millisToSeconds(visibleWindow) < 6L) {
               return this.formatHoursMillis(date);
            } else {
               return this.millisToMinutes(visibleWindow) < 1L ? this.formatHoursSeconds(date) : this.formatHoursMinutes(date);
            }
         } else if (this.millisToMinutes(chartWindow) >= 1L) {
            return this.millisToSeconds(visibleWindow) < 6L ? this.formatMinutesMillis(date) : this.formatMinutesSeconds(date);
         } else {
            // Spans under a minute use seconds; on a 10-second chart with 4 s visible, 3000
            // becomes "3.000 s", which cleanLabel cuts to "3 s".
            return this.millisToSeconds(visibleWindow) < 6L ? this.formatSecondsMillis(date) : this.formatSeconds(date);
         }
      } else {
         return "";
      }
   }
}
