package app.measure3;

import android.content.Context;

import java.util.List;

import pl.zalravik.db.models.MeasurementValue;

/**
 * One step of an SV measurement: adds the step number (code 6687).
 */
public class CountValueFormatter extends MultiRangeValueFormatter {

    static final int CODE_STEP = 6687;

    public CountValueFormatter(Context context, List<MeasurementValue> values) {
        super(context, values);
    }

    public int getCount() {
        return getIntValue(CODE_STEP);
    }
}
