package app.measure3;

import android.content.Context;

import java.util.List;

import app.measure5.RangeTables;

import pl.zalravik.db.models.MeasurementValue;

/**
 * Texts of a continuity (RCONT) measurement, codes of RcontReader.
 */
public class BasicValueFormatter extends BaseValueFormatter {

    public BasicValueFormatter(Context context, List<MeasurementValue> values) {
        super(context, values);
    }

    /** R. */
    public String formatR() {
        return formatFloat(RangeTables.ohmRanges, 720);
    }

    /** Limit RA. */
    public String formatRa() {
        return formatFloat(RangeTables.ohmRanges, 729);
    }

    /** RF. */
    public String formatRf() {
        return formatFloat(RangeTables.ohmRanges, 721);
    }

    /** RR. */
    public String formatRr() {
        return formatFloat(RangeTables.ohmRanges, 722);
    }

    /** Temperature T, a bare number; the unit is given by isFahrenheit(). */
    public String formatTemperature() {
        return formatTemperature(730);
    }

    /** Limit exceeded. */
    public String formatLimitExceeded() {
        return formatFlag(724);
    }

    /** Noise. */
    public String formatNoise() {
        return formatFlag(723);
    }

    public String getVerdict() {
        return formatVerdict(725);
    }
}
