/*
 * Runs the CABLE_4W report, then appends each conductor's float under that conductor's measurement
 * code.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Cable4wPerConductorReport extends Cable4wReport {

	public Cable4wPerConductorReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		super.buildResult();
				
		for (RisoConductor cond : conductors) {
			// Targets here run from 2 to 7; L1_L3 (target 6) reads 0x1e4 + 24 = 0x1fc.
			int off = 0x1e4 + cond.getTargetIndex() * 4;
			result.attributes.add(new Attribute(cond.getMeasurementCode(), readFloat(off)));
		}
		
		return result;
	}

}
