/*
 * Extends the two-wire report with one flag: bit 0 at offset 0x1e4, stored as attribute 6688.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Riso2wExtendedReport extends Riso2wReport {

	public Riso2wExtendedReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		result = super.buildResult();
						
		result.attributes.add(new Attribute(6688, readBitFieldAlt(0x1e4, 0)));
				
		return result;
	}

}
