/*
 * Reads a block report for all ten CABLE_5W wired pairs: base fields, then fixed fields, then data
 * blocks, then header blocks.
 */
package riso.report;

import app.data.ConfigItem;
import app.measure4.RisoBlockReader;

public class Cable5wReport extends RisoBlockReader {

	protected RisoConductor[] conductors;
	
	public Cable5wReport(byte[] data) {
		super(data);
		conductors = CableType.CABLE_5W.getConductors();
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
