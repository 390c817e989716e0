/*
 * Runs the CABLE_3C report, then appends each conductor's float under that conductor's measurement
 * code.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Cable3cPerConductorReport extends Cable3cReport {

	public Cable3cPerConductorReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		super.buildResult();
		
		for (RisoConductor cond : conductors) {
			// One four-byte slot per target index; L3_G (target 2) reads 0x1ec.
			int off = 0x1e4 + cond.getTargetIndex() * 4;
			result.attributes.add(new Attribute(cond.getMeasurementCode(), readFloat(off)));
		}
		
		return result;
	}

}
