/*
 * Writes a DD-type block into a ReportBuilder using a DeviceValueFormatter. writeBlock gives only
 * the main DD line. writeDetails and writeDetailsFor give the main line plus isolation voltage,
 * resistance and the remaining fields. Labels are localized strings with the block name
 * substituted and markup tags stripped. Empty field values are dropped by appendField.
 */
package app.report;

import android.content.Context;

import app.measure3.DeviceValueFormatter;

import pl.zalravik.micmobile.R;

public class DdBlockWriter {
	private final Context context;
	private final DeviceValueFormatter formatter;
	private final String blockName;

	public DdBlockWriter(Context context, DeviceValueFormatter formatter, String blockName) {
		this.context = context;
		this.formatter = formatter;
		this.blockName = blockName;
	}

	public void writeBlock(ReportBuilder builder) {
		builder.appendMainMeasure(ReportBuilder.stripTags(context.getString(R.string.measure_label_DD_block, blockName)),
				formatter.formatDeviceValue());
	}

	/**
	 * Uses the block's own name as the main label suffix.
	 */
	public void writeDetails(ReportBuilder builder) {
		writeDetailsFor(builder, blockName);
	}

	/**
	 * labelSuffix changes only the main DD label; the U and R labels below keep blockName, so a
	 * caller can retitle the block without changing its field labels.
	 */
	public void writeDetailsFor(ReportBuilder builder, String labelSuffix) {
		builder.appendMainMeasure(ReportBuilder.stripTags(context.getString(R.string.measure_label_DD_block, labelSuffix)),
				formatter.formatDeviceValue());
		String rLabel = ReportBuilder.stripTags(context.getString(R.string.measure_label_R_block, blockName));
		String uLabel = ReportBuilder.stripTags(context.getString(R.string.measure_label_U, blockName));
		builder.appendField(uLabel, formatter.formatIsoVoltage());
		// The base range appears here as an ordinary R field after U, while the main line carries
		// the device value.
		builder.appendField(rLabel, formatter.formatBaseRange());
		builder.appendField("IL", formatter.formatLeakageCurrent());
		builder.appendField("C", formatter.formatCapacitance());
		builder.appendField("UN", formatter.formatNominalVoltage());
		builder.appendField("Rt1", formatter.formatFirstValue());
		builder.appendField("Rt2", formatter.formatSecondValue());
		builder.appendField("Rt3", formatter.formatThirdValue());
		builder.appendField("TC", formatter.formatTc());
		builder.appendField("T", formatter.formatTemperature());
		// Inductance is fixed to "---", so this line is always present, unlike fields whose
		// formatted value may be empty.
		builder.appendField("L", "---");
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
