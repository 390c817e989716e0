package app.limits;

/**
 * The highest insulation resistance the meter measures at a test voltage. The per-voltage
 * resistance tables (app.measure5.RangeTables) end at 4e9 Ω per volt: 200 GΩ at 50 V, 2 TΩ at
 * 500 V, 10 TΩ at 2500 V, 40 TΩ at 10 kV.
 */
public class InsulationLimits {

    private static final float OHMS_PER_VOLT = 4.0E9f;

    public static float getLimit(float un) {
        return un * OHMS_PER_VOLT;
    }
}
