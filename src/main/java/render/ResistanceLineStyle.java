/*
 * Plots the frame's riso. A frame counts as over range when riso reaches the limit for its test
 * voltage un, and dashing covers those frames plus discharge frames.
 */
package render;

import pl.zalravik.db.models.MeasurementCurrentResult;

/**
 * Insulation resistance; runs of discharge or over-range frames are drawn dashed.
 */
public class ResistanceLineStyle extends LineStyle {

   @Override
   public float getValue(MeasurementCurrentResult result, int index) {
      return result.realmGet$riso();
   }

   @Override
   public boolean isDashed(MeasurementCurrentResult result, int index) {
      return result.isDischarge() || isOverRange(result, index);
   }

   @Override
   public boolean isOverRange(MeasurementCurrentResult result, int index) {
      return isAtLimit(result.realmGet$riso(), result.realmGet$un());
   }
}
