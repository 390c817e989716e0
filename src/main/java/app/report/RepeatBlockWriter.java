/*
 * Writes a repeated-measurement block into a ReportBuilder using a RangeValueFormatter. writeBlock
 * gives only the main resistance line. writeDetails and writeDetailsFor give the main line plus
 * voltage, resistance and the remaining fields. Labels are localized strings with a name
 * substituted and markup tags stripped; empty field values are dropped by appendField.
 */
package app.report;

import android.content.Context;

import app.measure3.RangeValueFormatter;

import pl.zalravik.micmobile.R;

public class RepeatBlockWriter {
	private final Context context;
	private final RangeValueFormatter formatter;
	private final String blockName;

	public RepeatBlockWriter(Context context, RangeValueFormatter formatter, String blockName) {
		this.context = context;
		this.formatter = formatter;
		this.blockName = blockName;
	}

	public void writeBlock(ReportBuilder builder) {
		builder.appendMainMeasure(ReportBuilder.stripTags(context.getString(R.string.measure_label_R_block, blockName)),
				formatter.formatBaseRange());
	}

	/**
	 * Uses the block's own name as the main label suffix.
	 */
	public void writeDetails(ReportBuilder builder) {
		writeDetailsFor(builder, blockName);
	}

	/**
	 * labelSuffix changes only the main line's label; the R and U field labels keep blockName.
	 */
	public void writeDetailsFor(ReportBuilder builder, String labelSuffix) {
		builder.appendMainMeasure(ReportBuilder.stripTags(context.getString(R.string.measure_label_R_block, labelSuffix)),
				formatter.formatBaseRange());
		String rLabel = ReportBuilder.stripTags(context.getString(R.string.measure_label_R_block, blockName));
		String uLabel = ReportBuilder.stripTags(context.getString(R.string.measure_label_U, blockName));
		builder.appendField(uLabel, formatter.formatIsoVoltage());
		// The base range is therefore written twice: once in the main line under labelSuffix and
		// once as an R field under blockName.
		builder.appendField(rLabel, formatter.formatBaseRange());
		builder.appendField("IL", formatter.formatLeakageCurrent());
		builder.appendField("C", formatter.formatCapacitance());
		builder.appendField("UN", formatter.formatNominalVoltage());
		builder.appendField("Rt1", formatter.formatFirstValue());
		builder.appendField("Rt2", formatter.formatSecondValue());
		builder.appendField("Rt3", formatter.formatThirdValue());
		builder.appendField("TC", formatter.formatTc());
		builder.appendField("T", formatter.formatTemperature());
		// Unlike DdBlockWriter, inductance comes from the formatter, so the line is dropped when
		// the value is empty.
		builder.appendField("L", formatter.formatInductance());
		builder.appendField("Un", formatter.formatUn());
		builder.appendField("Ab1", formatter.getRatioAText());
		builder.appendField("Ab2", formatter.getRatioBText());
		builder.appendField("DAR", formatter.formatDar());
		builder.appendField("PI", formatter.formatPi());
		builder.appendField("tn", formatter.formatMeasurementTime());
		// The C, D and B flag texts become the noise, hile and limit-I lines, each written even
		// when empty.
		builder.appendNoise(formatter.hasFlagC());
		builder.appendHileValue(formatter.hasFlagD());
		builder.appendField("AC/DC", formatter.getStatusLabel());
		builder.appendField("CX", formatter.formatCx());
		builder.appendLimitIValue(formatter.hasFlagB());
	}
}
