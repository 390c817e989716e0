/*
 * Reads the burn flags of one conductor, each stored under code 6688 plus a target index.
 */
package app.measure3;

import android.content.Context;

import java.util.List;

import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

/**
 * A burn measurement's conductor: adds the burn flags (codes 6688 + target index).
 */
public class ExtendedValueFormatter extends RangeValueFormatter {

    static final int CODE_BURN = 6688;

    public ExtendedValueFormatter(Context context, RisoConductor measuredConductor, List<MeasurementValue> values) {
        super(context, measuredConductor, values);
    }

    public boolean isFlagSet(int index) {
        // Index 2 reads code 6690, and a missing code reads as 0, which gives false.
        return getIntValue(CODE_BURN + index) != 0;
    }
}
