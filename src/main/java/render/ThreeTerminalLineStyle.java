package render;

import pl.zalravik.db.models.MeasurementCurrentResult;

/**
 * Three resistances of a three-terminal measurement: index 0 total (riso), 1 volume (risoVol, set
 * on frames of the volume run), 2 surface, the branch that in parallel with the volume one gives
 * the total: Rsurf = Rtotal * Rvol / (Rvol - Rtotal).
 */
public class ThreeTerminalLineStyle extends LineStyle {

   @Override
   public float getValue(MeasurementCurrentResult result, int index) {
      float total = result.realmGet$riso();
      float vol = result.realmGet$risoVol();
      switch (index) {
         case 0:
            return total;
         case 1:
            return vol;
         default:
            return hasValue(result, 2) ? total * vol / (vol - total) : 0f;
      }
   }

   @Override
   public boolean hasValue(MeasurementCurrentResult result, int index) {
      switch (index) {
         case 0:
            return true;
         case 1:
            return result.realmGet$isItRisoVol() && result.realmGet$risoVol() > 0f;
         default:
            return result.realmGet$isItRisoVol() && result.realmGet$risoVol() > result.realmGet$riso()
                    && result.realmGet$riso() > 0f;
      }
   }

   @Override
   public boolean isOverRange(MeasurementCurrentResult result, int index) {
      return isAtLimit(getValue(result, index), result.realmGet$un());
   }
}
