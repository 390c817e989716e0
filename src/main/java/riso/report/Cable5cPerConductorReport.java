/*
 * Runs the CABLE_5C report, then appends each conductor's float under that conductor's measurement
 * code.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Cable5cPerConductorReport extends Cable5cReport {

	public Cable5cPerConductorReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		super.buildResult();
				
		for (RisoConductor cond : conductors) {
			// One four-byte slot per target index; PE_G (target 4) reads 0x1e4 + 16 = 0x1f4.
			int off = 0x1e4 + cond.getTargetIndex() * 4;
			result.attributes.add(new Attribute(cond.getMeasurementCode(), readFloat(off)));
		}
		
		return result;
	}

}
