/*
 * Adds ten flags to the CABLE_5W report, taken from bits 0 to 9 at offset 0x1e4 once all base
 * attributes are in place.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Cable5wExtendedReport extends Cable5wReport {

	public Cable5wExtendedReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		result = super.buildResult();
						
		// Each attribute code is 6688 plus the bit index, so bit 9 becomes attribute 6697, the
		// highest code written by any of these reports.
		result.attributes.add(new Attribute(6688, readBitFieldAlt(0x1e4, 0)));
		result.attributes.add(new Attribute(6689, readBitFieldAlt(0x1e4, 1)));
		result.attributes.add(new Attribute(6690, readBitFieldAlt(0x1e4, 2)));
		result.attributes.add(new Attribute(6691, readBitFieldAlt(0x1e4, 3)));
		result.attributes.add(new Attribute(6692, readBitFieldAlt(0x1e4, 4)));
		result.attributes.add(new Attribute(6693, readBitFieldAlt(0x1e4, 5)));
		result.attributes.add(new Attribute(6694, readBitFieldAlt(0x1e4, 6)));
		result.attributes.add(new Attribute(6695, readBitFieldAlt(0x1e4, 7)));
		result.attributes.add(new Attribute(6696, readBitFieldAlt(0x1e4, 8)));
		result.attributes.add(new Attribute(6697, readBitFieldAlt(0x1e4, 9)));
				
		return result;
	}

}
