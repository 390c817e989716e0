/*
 * Chart axis formatter that hides the labels by returning an empty string for each value.
 */
package app.pelterio;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class BlankAxisFormatter implements IAxisValueFormatter {

   public BlankAxisFormatter() {
   }

   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      return "";
   }
}
