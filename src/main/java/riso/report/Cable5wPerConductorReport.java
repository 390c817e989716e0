/*
 * Runs the CABLE_5W report, then appends each conductor's float under that conductor's measurement
 * code.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Cable5wPerConductorReport extends Cable5wReport {

	public Cable5wPerConductorReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		super.buildResult();
				
		for (RisoConductor cond : conductors) {
			// Targets run from 0 to 9; L3_PE (target 9) reads 0x1e4 + 36 = 0x208.
			int off = 0x1e4 + cond.getTargetIndex() * 4;
			result.attributes.add(new Attribute(cond.getMeasurementCode(), readFloat(off)));
		}
		
		return result;
	}

}
