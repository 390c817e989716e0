package app.measure3;

import android.content.Context;

import java.util.List;

import app.measure4.MeasureTypeText;
import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;

/**
 * Texts of a whole measurement: the two-wire values (RISO_2W codes 2022..2039), read through the
 * conductor formatter of RISO_2W under the names this record's callers use, plus the cable type.
 */
public class MultiRangeValueFormatter extends BaseValueFormatter {

    private final RangeValueFormatter wire;

    public MultiRangeValueFormatter(Context context, List<MeasurementValue> values) {
        super(context, values);
        wire = new RangeValueFormatter(context, RisoConductor.RISO_2W, values);
    }

    public String formatCableType() {
        return MeasureTypeText.getSvWireLabel(context, getCableCode());
    }

    /** Short cable label, empty for a two-wire measurement. */
    public String formatShortCableType() {
        return MeasureTypeText.getShortWireLabel(context, getCableCode());
    }

    public String formatMainLimit() {
        return wire.formatRangeLimit();
    }

    public float getBaseValue() {
        return wire.getBaseValue();
    }

    public String formatRangeFor(float value) {
        return wire.formatRangeFor(value);
    }

    public String formatBaseRange() {
        return wire.formatBaseRange();
    }

    /** Test voltage U. */
    public String formatIsoVoltage() {
        return wire.formatIsoVoltage();
    }

    public String formatLeakageCurrent() {
        return wire.formatLeakageCurrent();
    }

    public String formatCapacitance() {
        return wire.formatCapacitance();
    }

    /** Nominal voltage UN. */
    public String formatNominalVoltage() {
        return wire.formatNominalVoltage();
    }

    public String formatFirstValue() {
        return wire.formatFirstValue();
    }

    public String formatSecondValue() {
        return wire.formatSecondValue();
    }

    public String formatThirdValue() {
        return wire.formatThirdValue();
    }

    /** TC: the record stores no such value. */
    public String formatTc() {
        return wire.formatTc();
    }

    /** Temperature T, a bare number ("---" when not measured). */
    public String formatTemperature() {
        return wire.formatTemperature();
    }

    /** L: the record stores no such value. */
    public String formatInductance() {
        return wire.formatInductance();
    }

    /** Un: the record stores no such value. */
    public String formatUn() {
        return wire.formatUn();
    }

    /** CX: the record stores no such value. */
    public String formatCx() {
        return wire.formatCx();
    }

    /** Measurement time tn. */
    public String formatMeasurementTime() {
        return wire.formatMeasurementTime();
    }

    /** Ab1. */
    public String getRatioAText() {
        return wire.getRatioAText();
    }

    /** Ab2. */
    public String getRatioBText() {
        return wire.getRatioBText();
    }

    /** DAR. */
    public String formatDar() {
        return wire.formatDar();
    }

    /** PI. */
    public String formatPi() {
        return wire.formatPi();
    }

    /** Limit exceeded. */
    public String hasFlagA() {
        return wire.hasFlagA();
    }

    /** Current limit reached. */
    public String hasFlagB() {
        return wire.hasFlagB();
    }

    /** Noise. */
    public String hasFlagC() {
        return wire.hasFlagC();
    }

    /** HILE. */
    public String hasFlagE() {
        return wire.hasFlagD();
    }

    public String getVerdictText() {
        return wire.getVerdictByType();
    }

    public String getStatusLabel() {
        return wire.getStatusLabel();
    }
}
