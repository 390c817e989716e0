/*
 * Formats chart axis values through the range entries given at construction, joining the two-part
 * result from BaseValueFormatter into one label.
 */
package app.pelterio;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import app.measure3.BaseValueFormatter;
import app.measure5.RangeEntry;
import app.measure5.TextPair;

public class EntryAxisFormatter implements IAxisValueFormatter {
   private final RangeEntry[] entries;

   public EntryAxisFormatter(RangeEntry[] entries) {
      this.entries = entries;
   }

   public String formatEntry(float value) {
      TextPair formatted = BaseValueFormatter.calculate(this.entries, value);
      // When the first part fails BaseValueFormatter.isValid the label is empty; otherwise both
      // parts are joined with no separator.
      return !BaseValueFormatter.isValid(formatted.first) ? "" : formatted.first + formatted.second;
   }

   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      return this.formatEntry(value);
   }
}
