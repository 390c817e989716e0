/*
 * The series value is the frame's insulation current, iiso, unchanged; the inherited hasValue
 * gives every frame a value.
 */
package render;

import pl.zalravik.db.models.MeasurementCurrentResult;

/**
 * Insulation current.
 */
public class CurrentLineStyle extends LineStyle {

   @Override
   public float getValue(MeasurementCurrentResult result, int index) {
      return result.realmGet$iiso();
   }
}
