package render;

import pl.zalravik.db.models.MeasurementCurrentResult;

/**
 * Style of an axis with no series: no frame has a value.
 */
public class DefaultLineStyle extends LineStyle {

   @Override
   public float getValue(MeasurementCurrentResult result, int index) {
      return 0f;
   }

   @Override
   public boolean hasValue(MeasurementCurrentResult result, int index) {
      return false;
   }
}
