package render;

import pl.zalravik.db.models.MeasurementCurrentResult;

/**
 * I(U) chart: x is the test voltage.
 */
public class VoltageXSource extends XSource {

   @Override
   public float getValue(MeasurementCurrentResult result, int index) {
      return Math.abs(result.realmGet$uiso());
   }
}
