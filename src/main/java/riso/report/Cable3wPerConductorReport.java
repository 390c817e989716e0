/*
 * Runs the CABLE_3W report, then appends each conductor's float under that conductor's measurement
 * code.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Cable3wPerConductorReport extends Cable3wReport {

	public Cable3wPerConductorReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		super.buildResult();
				
		for (RisoConductor cond : conductors) {
			// N_PE (target 0) reads 0x1e4 itself, and L1_N (target 2) reads 0x1ec.
			int off = 0x1e4 + cond.getTargetIndex() * 4;
			result.attributes.add(new Attribute(cond.getMeasurementCode(), readFloat(off)));
		}
		
		return result;
	}

}
