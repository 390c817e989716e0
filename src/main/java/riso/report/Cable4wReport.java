/*
 * Reads a block report for the six CABLE_4W line-line and line-neutral pairs: base fields, then
 * fixed fields, then data and header blocks.
 */
package riso.report;

import app.data.ConfigItem;
import app.measure4.RisoBlockReader;

public class Cable4wReport extends RisoBlockReader {

	protected RisoConductor[] conductors;
	
	public Cable4wReport(byte[] data) {
		super(data);
		conductors = CableType.CABLE_4W.getConductors();
	}	

	@Override
	public ConfigItem buildResult() {
		super.buildResult();
		
		readFixedFields();
		
		readDataBlocks(conductors);
		readHeaderBlocks(conductors);
		
		return result;
	}

}
