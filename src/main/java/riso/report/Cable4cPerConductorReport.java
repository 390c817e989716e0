/*
 * Runs the CABLE_4C report, then appends each conductor's float under that conductor's measurement
 * code.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Cable4cPerConductorReport extends Cable4cReport {

	public Cable4cPerConductorReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		super.buildResult();
		
		for (RisoConductor cond : conductors) {
			// One four-byte slot per target index; N_G (target 3) reads 0x1e4 + 12 = 0x1f0.
			int off = 0x1e4 + cond.getTargetIndex() * 4;
			result.attributes.add(new Attribute(cond.getMeasurementCode(), readFloat(off)));
		}
		
		return result;
	}

}
