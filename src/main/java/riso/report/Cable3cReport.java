/*
 * Reads a block report for the CABLE_3C conductors L1-G, L2-G and L3-G: base fields first, then
 * fixed fields, then data blocks, then header blocks.
 */
package riso.report;

import app.data.ConfigItem;
import app.measure4.RisoBlockReader;

public class Cable3cReport extends RisoBlockReader {

	protected RisoConductor[] conductors;
	
	public Cable3cReport(byte[] data) {
		super(data);
		conductors = CableType.CABLE_3C.getConductors();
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
