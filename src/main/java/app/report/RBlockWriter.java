/*
 * Writes an R-type block into a ReportBuilder using a RangeValueFormatter. writeBlock gives only
 * the main resistance line, and writeDetails gives the main line followed by every field. Labels
 * are localized strings with the block name substituted and markup tags stripped. Unlike the other
 * block writers here, it also writes the limit, RA and verdict lines.
 */
package app.report;

import android.content.Context;

import app.measure3.RangeValueFormatter;

import pl.zalravik.micmobile.R;

public class RBlockWriter {
	private final Context context;
	private final RangeValueFormatter formatter;
	private final String blockName;

	public RBlockWriter(Context context, RangeValueFormatter formatter, String blockName) {
		this.context = context;
		this.formatter = formatter;
		this.blockName = blockName;
	}

	public void writeBlock(ReportBuilder builder) {
		builder.appendMainMeasure(ReportBuilder.stripTags(context.getString(R.string.measure_label_R_block, blockName)),
				formatter.formatBaseRange());
	}

	public void writeDetails(ReportBuilder builder) {
		// Both labels take blockName; there is no variant with a separate label suffix.
		String blockLabel = ReportBuilder.stripTags(context.getString(R.string.measure_label_R_block, blockName));
		String uLabel = ReportBuilder.stripTags(context.getString(R.string.measure_label_U, blockName));
		builder.appendMainMeasure(blockLabel, formatter.formatBaseRange());
		// Field order here sets the line order of the report text.
		builder.appendField(uLabel, formatter.formatIsoVoltage());
		builder.appendField("IL", formatter.formatLeakageCurrent());
		builder.appendField("C", formatter.formatCapacitance());
		builder.appendField("UN", formatter.formatNominalVoltage());
		builder.appendField("Rt1", formatter.formatFirstValue());
		builder.appendField("Rt2", formatter.formatSecondValue());
		builder.appendField("Rt3", formatter.formatThirdValue());
		builder.appendField("TC", formatter.formatTc());
		builder.appendField("T", formatter.formatTemperature());
		builder.appendField("L", formatter.formatInductance());
		builder.appendField("Un", formatter.formatUn());
		builder.appendField("Ab1", formatter.getRatioAText());
		builder.appendField("Ab2", formatter.getRatioBText());
		builder.appendField("DAR", formatter.formatDar());
		builder.appendField("PI", formatter.formatPi());
		builder.appendField("tn", formatter.formatMeasurementTime());
		// The noise, limit and limit-I lines are written even when their value is empty.
		builder.appendNoise(formatter.hasFlagC());
		builder.appendLimitValue(formatter.hasFlagA());
		// The RA and verdict lines are dropped when their value is empty, because appendField and
		// appendVerdict check for that.
		builder.appendField("RA", formatter.formatRangeLimit());
		builder.appendLimitIValue(formatter.hasFlagB());
		builder.appendVerdict(formatter.getVerdictByType());
		// The hile line follows the verdict here, unlike the other block writers, where it comes
		// right after noise.
		builder.appendHileValue(formatter.hasFlagD());
		builder.appendField("AC/DC", formatter.getStatusLabel());
		builder.appendField("CX", formatter.formatCx());
	}
}
