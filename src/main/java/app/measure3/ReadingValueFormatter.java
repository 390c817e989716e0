/*
 * Gives a DD measurement's cable text by passing the record's cable code to the DD wire label
 * lookup.
 */
package app.measure3;

import android.content.Context;

import java.util.List;

import app.measure4.MeasureTypeText;

import pl.zalravik.db.models.MeasurementValue;

/**
 * Cable type of a DD measurement.
 */
public class ReadingValueFormatter extends BaseValueFormatter {

    public ReadingValueFormatter(Context context, List<MeasurementValue> values) {
        super(context, values);
    }

    public String formatCableType() {
        // A missing cable code is passed on as 0.
        return MeasureTypeText.getDdWireLabel(context, getCableCode());
    }
}
