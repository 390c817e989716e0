package render;

import app.limits.InsulationLimits;
import pl.zalravik.db.models.MeasurementCurrentResult;

/**
 * Y source of one chart series: which value of a frame a series shows (index = series number on
 * the axis), whether the frame has it, and whether its run is drawn dashed.
 */
public abstract class LineStyle {

   public abstract float getValue(MeasurementCurrentResult result, int index);

   public boolean hasValue(MeasurementCurrentResult result, int index) {
      return true;
   }

   public boolean isDashed(MeasurementCurrentResult result, int index) {
      return false;
   }

   public boolean isOverRange(MeasurementCurrentResult result, int index) {
      return false;
   }

   /**
    * A resistance at or above the meter's limit for the frame's test voltage (the live screen
    * clamps such readings to the limit and shows them with ">").
    */
   protected static boolean isAtLimit(float riso, int un) {
      return riso >= InsulationLimits.getLimit(un);
   }
}
