package app.measure3;

import android.content.Context;

import java.util.List;

import app.measure5.RangeTables;
import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

/**
 * A DD measurement's conductor: adds the DD value stored under the conductor's measurement code.
 */
public class DeviceValueFormatter extends RangeValueFormatter {

    public DeviceValueFormatter(Context context, RisoConductor measuredConductor, List<MeasurementValue> values) {
        super(context, measuredConductor, values);
    }

    public String formatDeviceValue() {
        return formatFloat(RangeTables.unitlessRanges, measuredConductor.getMeasurementCode());
    }
}
