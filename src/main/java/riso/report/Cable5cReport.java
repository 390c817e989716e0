/*
 * Reads a block report for the five CABLE_5C conductors, L1-G through PE-G: base fields, then
 * fixed fields, then data and header blocks.
 */
package riso.report;

import app.data.ConfigItem;
import app.measure4.RisoBlockReader;

public class Cable5cReport extends RisoBlockReader {

	protected RisoConductor[] conductors;
	
	public Cable5cReport(byte[] data) {
		super(data);
		conductors = CableType.CABLE_5C.getConductors();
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
