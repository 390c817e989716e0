package app.measure3;

import android.content.Context;

import java.util.List;

import app.measure5.RangeTables;
import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

/**
 * Texts of one conductor of a RISO, DD, SV or burn measurement: its values are found under the
 * conductor's main and summary codes, plus the codes the whole record shares.
 */
public class RangeValueFormatter extends BaseValueFormatter {

    protected final RisoConductor measuredConductor;

    public RangeValueFormatter(Context context, RisoConductor measuredConductor, List<MeasurementValue> values) {
        super(context, values);
        this.measuredConductor = measuredConductor;
    }

    private int main(int index) {
        return measuredConductor.getMainCodes()[index];
    }

    private int summary(int index) {
        return measuredConductor.getSummaryCodes()[index];
    }

    public float getBaseValue() {
        return getFloatValue(main(MAIN_R));
    }

    public String formatRangeFor(float value) {
        return formatValue(RangeTables.resistanceRanges, value);
    }

    public String formatBaseRange() {
        return formatRangeFor(getBaseValue());
    }

    /** Test voltage U of the conductor. */
    public String formatIsoVoltage() {
        return formatInt(RangeTables.voltageRanges, summary(SUMMARY_U));
    }

    /** Leakage current IL. */
    public String formatLeakageCurrent() {
        return formatFloat(RangeTables.currentRanges, main(MAIN_IL));
    }

    public String formatCapacitance() {
        return formatFloat(RangeTables.capacitanceRanges, main(MAIN_C));
    }

    /** Nominal voltage UN. */
    public String formatNominalVoltage() {
        return formatInt(RangeTables.voltageRanges, CODE_NOMINAL_VOLTAGE);
    }

    public String formatFirstValue() {
        return formatFloat(RangeTables.resistanceRanges, main(MAIN_RT1));
    }

    public String formatSecondValue() {
        return formatFloat(RangeTables.resistanceRanges, main(MAIN_RT2));
    }

    public String formatThirdValue() {
        return formatFloat(RangeTables.resistanceRanges, main(MAIN_RT3));
    }

    /** TC: the record stores no such value. */
    public String formatTc() {
        return MISSING;
    }

    /** Un: the record stores no such value. */
    public String formatUn() {
        return MISSING;
    }

    /** L: the record stores no such value. */
    public String formatInductance() {
        return MISSING;
    }

    /** CX: the record stores no such value. */
    public String formatCx() {
        return MISSING;
    }

    /** Temperature T, a bare number ("---" when not measured). */
    public String formatTemperature() {
        return formatTemperature(main(MAIN_T));
    }

    /** Limit RA of the measurement. */
    public String formatRangeLimit() {
        return formatFloat(RangeTables.resistanceRanges, CODE_LIMIT);
    }

    /** Measurement time tn. */
    public String formatMeasurementTime() {
        return formatInt(RangeTables.timeRanges, CODE_TIME);
    }

    /** Ab1. */
    public String getRatioAText() {
        return formatFloat(RangeTables.bareRanges, main(MAIN_AB1));
    }

    /** Ab2. */
    public String getRatioBText() {
        return formatFloat(RangeTables.bareRanges, main(MAIN_AB2));
    }

    /** DAR. */
    public String formatDar() {
        return formatFloat(RangeTables.bareRanges, main(MAIN_DAR));
    }

    /** PI. */
    public String formatPi() {
        return formatFloat(RangeTables.bareRanges, main(MAIN_PI));
    }

    /** Limit exceeded. */
    public String hasFlagA() {
        return formatFlag(CODE_LIMIT_FLAG);
    }

    /** Current limit reached. */
    public String hasFlagB() {
        return formatFlag(summary(SUMMARY_LIMIT_I));
    }

    /** Noise. */
    public String hasFlagC() {
        return formatFlag(summary(SUMMARY_NOISE));
    }

    /** HILE. */
    public String hasFlagD() {
        return formatFlag(summary(SUMMARY_HILE));
    }

    public String getVerdictByType() {
        return formatVerdict(summary(SUMMARY_VERDICT));
    }

    /** 1 good, 2 bad, 3 undefined. */
    public int getVerdictCode() {
        return getIntValue(summary(SUMMARY_VERDICT));
    }

    public String getStatusLabel() {
        return formatAcDc(summary(SUMMARY_AC));
    }
}
