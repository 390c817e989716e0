/*
 * Writes one block's measurement into a ReportBuilder. writeBlock adds only the main resistance
 * line, and writeDetails adds that line followed by the burn flag and the full list of fields.
 * Labels come from localized strings with the block name substituted and markup tags stripped.
 * appendField drops fields whose formatted value is null or empty, while the noise, hile and
 * limit-I lines are always written.
 */
package app.report;

import android.content.Context;

import app.measure3.ExtendedValueFormatter;

import pl.zalravik.micmobile.R;

public class BurnBlockWriter {
	private final Context context;
	private final ExtendedValueFormatter formatter;
    private final String blockName;
    /**
     * Selects which formatter flag marks this block as burned; passed to isFlagSet.
     */
    private final int index;

    public BurnBlockWriter(Context context, ExtendedValueFormatter formatter, String blockName, int index) {
		this.context = context;
		this.formatter = formatter;
        this.blockName = blockName;
        this.index = index;
	}

	/**
	 * Produces the same main line that writeDetails starts with, for output that needs only the
	 * headline value.
	 */
	public void writeBlock(ReportBuilder builder) {
		builder.appendMainMeasure(ReportBuilder.stripTags(context.getString(R.string.measure_label_R_block, blockName)),
				formatter.formatBaseRange());
	}

	public void writeDetails(ReportBuilder builder) {
		String blockLabel = ReportBuilder.stripTags(context.getString(R.string.measure_label_R_block, blockName));
		String uLabel = ReportBuilder.stripTags(context.getString(R.string.measure_label_U, blockName));
		builder.appendMainMeasure(blockLabel, formatter.formatBaseRange());
		// Always written as yes or no, since appendFlag has no empty check.
		builder.appendFlag(context.getString(R.string.measure_burn), formatter.isFlagSet(index));
		builder.appendField(uLabel, formatter.formatIsoVoltage());
		// The short fixed labels from here on are not localized.
		builder.appendField("C", formatter.formatCapacitance());
		builder.appendField("IL", formatter.formatLeakageCurrent());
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
		// The C, D and B flag texts become the noise, hile and limit-I lines, and each is written
		// even when empty.
		builder.appendNoise(formatter.hasFlagC());
		builder.appendHileValue(formatter.hasFlagD());
		builder.appendField("AC/DC", formatter.getStatusLabel());
		builder.appendField("CX", formatter.formatCx());
		builder.appendLimitIValue(formatter.hasFlagB());
	}
}
