/*
 * Extends the two-wire report with the float at offset 0x1e4, stored as 2006, which is the code
 * RISO_2W gives as its measurement code.
 */
package riso.report;

import app.data.Attribute;
import app.data.ConfigItem;

public class Riso2wCodeReport extends Riso2wReport {

	public Riso2wCodeReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		result = super.buildResult();
						
		result.attributes.add(new Attribute(2006, readFloat(0x1e4)));
		
		return result;
	}

}
