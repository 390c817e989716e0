/*
 * Adds three flags to the CABLE_3W report: bits 0, 1 and 2 read at offset 0x1e4 become attributes
 * 6688, 6689 and 6690, after all base attributes.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Cable3wExtendedReport extends Cable3wReport {

	public Cable3wExtendedReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		result = super.buildResult();
						
		result.attributes.add(new Attribute(6688, readBitFieldAlt(0x1e4, 0)));
		result.attributes.add(new Attribute(6689, readBitFieldAlt(0x1e4, 1)));
		result.attributes.add(new Attribute(6690, readBitFieldAlt(0x1e4, 2)));
				
		return result;
	}

}
