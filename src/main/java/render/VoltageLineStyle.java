package render;

import pl.zalravik.db.models.MeasurementCurrentResult;

/**
 * Test voltage (magnitude, as the live screen stores it).
 */
public class VoltageLineStyle extends LineStyle {

   @Override
   public float getValue(MeasurementCurrentResult result, int index) {
      return Math.abs(result.realmGet$uiso());
   }
}
