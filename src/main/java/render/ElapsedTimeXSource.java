package render;

import pl.zalravik.db.models.MeasurementCurrentResult;

/**
 * Time charts: x is the frame's elapsed time in milliseconds (TimeAxisFormatter labels it).
 */
public class ElapsedTimeXSource extends XSource {

   @Override
   public float getValue(MeasurementCurrentResult result, int index) {
      return result.realmGet$elapsedTime();
   }
}
