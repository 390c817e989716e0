package render;

import pl.zalravik.db.models.MeasurementCurrentResult;

/**
 * X source of a chart: the value a frame is placed at along the x axis.
 */
public abstract class XSource {

   public abstract float getValue(MeasurementCurrentResult result, int index);
}
