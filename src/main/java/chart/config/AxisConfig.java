/*
 * Holds the settings of one chart y axis and turns them into an empty, styled line data set. Chart
 * configs fill the public fields after construction. createDataSet then reads seriesCount,
 * labelResId, dependency and one entry of colors, so those fields must be set before it is called.
 */
package chart.config;

import android.content.Context;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import app.pelterio.BlankAxisFormatter;
import render.DefaultLineStyle;
import render.LineStyle;

public class AxisConfig {
   public int[] colors;
   public YAxis.AxisDependency dependency;
   public boolean drawValues;
   public int labelResId;
   public LineStyle lineMode;
   public IAxisValueFormatter valueFormatter;
   public int seriesCount;

   /**
    * The series count stays 0, so createDataSet returns null until a config sets it. The single
    * default color allows only colorIndex 0.
    */
   public AxisConfig() {
      this.lineMode = new DefaultLineStyle();
      this.valueFormatter = new BlankAxisFormatter();
      this.colors = new int[]{0};
   }

   /**
    * Returns null when seriesCount is 0; otherwise builds a set with no entries yet, labelled from
    * labelResId. colorIndex must lie within colors, or the array lookup throws.
    */
   public final LineDataSet createDataSet(Context context, int colorIndex) {
      LineDataSet result;
      if(this.seriesCount == 0) {
         result = null;
      } else {
         LineDataSet set = new LineDataSet(null, context.getString(this.labelResId));
         set.setAxisDependency(this.dependency);
         set.setMode(LineDataSet.Mode.LINEAR);
         set.setLineWidth(1.25F);
         set.setCircleRadius(1.0F);
         set.setCircleColor(this.colors[colorIndex]);
         set.setDrawCircleHole(false);
         set.setDrawCircles(false);
         set.setCubicIntensity(0.0F);
         set.setDrawFilled(false);
         set.setColor(this.colors[colorIndex]);
         result = set;
      }

      return result;
   }
}
