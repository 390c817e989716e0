/*
 * Gives a burn measurement's cable text by passing the record's cable code to the burn wire label
 * lookup.
 */
package app.measure3;

import android.content.Context;

import java.util.List;

import app.measure4.MeasureTypeText;

import pl.zalravik.db.models.MeasurementValue;

/**
 * Cable type of a burn measurement.
 */
public class SimpleValueFormatter extends BaseValueFormatter {

    public SimpleValueFormatter(Context context, List<MeasurementValue> values) {
        super(context, values);
    }

    public String formatCableType() {
        // A missing cable code is passed on as 0.
        return MeasureTypeText.getBurnWireLabel(context, getCableCode());
    }
}
