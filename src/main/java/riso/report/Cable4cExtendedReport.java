/*
 * Adds eight flags to the CABLE_4C report, taken from bits 0 to 7 at offset 0x1e4 once all base
 * attributes are in place.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Cable4cExtendedReport extends Cable4cReport {

	public Cable4cExtendedReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		result = super.buildResult();
						
		// Each attribute code is 6688 plus the bit index, so bit 7 becomes attribute 6695.
		result.attributes.add(new Attribute(6688, readBitFieldAlt(0x1e4, 0)));
		result.attributes.add(new Attribute(6689, readBitFieldAlt(0x1e4, 1)));
		result.attributes.add(new Attribute(6690, readBitFieldAlt(0x1e4, 2)));
		result.attributes.add(new Attribute(6691, readBitFieldAlt(0x1e4, 3)));
		result.attributes.add(new Attribute(6692, readBitFieldAlt(0x1e4, 4)));
		result.attributes.add(new Attribute(6693, readBitFieldAlt(0x1e4, 5)));
		result.attributes.add(new Attribute(6694, readBitFieldAlt(0x1e4, 6)));
		result.attributes.add(new Attribute(6695, readBitFieldAlt(0x1e4, 7)));
				
		return result;
	}

}
