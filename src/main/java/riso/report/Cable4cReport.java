/*
 * Reads a block report for the CABLE_4C conductors L1-G, L2-G, L3-G and N-G: base fields, then
 * fixed fields, then data and header blocks.
 */
package riso.report;

import app.data.ConfigItem;
import app.measure4.RisoBlockReader;

public class Cable4cReport extends RisoBlockReader {

	protected RisoConductor[] conductors;
	
	public Cable4cReport(byte[] data) {
		super(data);
		conductors = CableType.CABLE_4C.getConductors();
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
