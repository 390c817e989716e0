package app.measure3;

import android.content.Context;

import java.util.List;

import app.measure4.MeasureTypeText;
import app.measure5.RangeTables;
import app.measure5.RangeTables2;
import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

/**
 * Texts of a whole measurement: the two-wire values (RISO_2W codes 2022..2039), the cable type
 * and the codes the whole record shares.
 */
public class MultiRangeValueFormatter extends BaseValueFormatter {

    public MultiRangeValueFormatter(Context context, List<MeasurementValue> values) {
        super(context, values);
    }

    private static int main(int index) {
        return RisoConductor.RISO_2W.getMainCodes()[index];
    }

    private static int summary(int index) {
        return RisoConductor.RISO_2W.getSummaryCodes()[index];
    }

    public String formatCableType() {
        return MeasureTypeText.getSvWireLabel(context, getCableCode());
    }

    /** Short cable label, empty for a two-wire measurement. */
    public String formatDeviceName() {
        return MeasureTypeText.getShortWireLabel(context, getCableCode());
    }

    public String formatMainLimit() {
        return formatFloat(RangeTables.resistanceRanges, CODE_LIMIT);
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

    /** Test voltage U. */
    public String formatIndexValue() {
        return formatInt(RangeTables.voltageRanges, summary(SUMMARY_U));
    }

    public String formatLeakageCurrent() {
        return formatFloat(RangeTables.currentRanges, main(MAIN_IL));
    }

    public String formatCapacitanceValue() {
        return formatFloat(RangeTables.capacitanceRanges, main(MAIN_C));
    }

    /** Nominal voltage UN. */
    public String formatCountValue() {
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
    public String formatPeakAmplitude() {
        return MISSING;
    }

    /** Temperature T, a bare number ("---" when not measured). */
    public String formatMeanValue() {
        return formatTemperature(main(MAIN_T));
    }

    /** L: the record stores no such value. */
    public String formatInductance() {
        return MISSING;
    }

    /** Un: the record stores no such value. */
    public String formatRangeIndex() {
        return MISSING;
    }

    /** CX: the record stores no such value. */
    public String formatFrequencyValue() {
        return MISSING;
    }

    /** Measurement time tn. */
    public String formatSerial() {
        return formatInt(RangeTables2.timeRanges, CODE_TIME);
    }

    /** Ab1. */
    public String getRatioAText() {
        return formatFloat(RangeTables2.bareRanges, main(MAIN_AB1));
    }

    /** Ab2. */
    public String getRatioBValueText() {
        return formatFloat(RangeTables2.bareRanges, main(MAIN_AB2));
    }

    /** DAR. */
    public String getRatioAFlagText() {
        return formatFloat(RangeTables2.bareRanges, main(MAIN_DAR));
    }

    /** PI. */
    public String getRatioBText() {
        return formatFloat(RangeTables2.bareRanges, main(MAIN_PI));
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
    public String hasFlagE() {
        return formatFlag(summary(SUMMARY_HILE));
    }

    public String getVerdictText() {
        return formatVerdict(summary(SUMMARY_VERDICT));
    }

    public String getStatusLabel() {
        return formatAcDc(summary(SUMMARY_AC));
    }
}
