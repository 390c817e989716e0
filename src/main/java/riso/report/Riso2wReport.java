/*
 * Turns a two-wire measurement record into attributes, added after the base reader's own: unsigned
 * 16-bit words, floats, flags and bit ranges, each read at a fixed byte offset. The Code and
 * Extended subclasses call this first, then append values from 0x1e4.
 */
package riso.report;

import app.bytes.ByteArrays;
import app.data.Attribute;
import app.data.ConfigItem;
import app.measure4.MeasureReader;

public class Riso2wReport extends MeasureReader {

	public Riso2wReport(byte[] data) {
		super(data);
	}	

	@Override
	public ConfigItem buildResult() {
		super.buildResult();
		
		// Word 0x0C is read five ways: as bit ranges starting at bits 0 and 6, and as the single
		// bits 3, 4 and 5.
		result.attributes.add(new Attribute(192, this.readBitRange(0x0C, 0, 3)));
		
		// The floats from 0x2C to 0x54 sit four bytes apart and carry codes 2022 to 2032, the
		// RISO_2W main table. They are added out of offset order; for example, 2030 is added
		// before 2029.
		result.attributes.add(new Attribute(2022, readFloat(0x2C)));
		
		result.attributes.add(new Attribute(2045, ByteArrays.readUint16At(data, 0x04)));
		result.attributes.add(new Attribute(2046, ByteArrays.readUint16At(data, 0x06)));

		result.attributes.add(new Attribute(2049, readFloat(0x08)));
		result.attributes.add(new Attribute(2032, readFloat(0x54)));
		
		result.attributes.add(new Attribute(2023, readFloat(0x30)));
		result.attributes.add(new Attribute(2027, readFloat(0x40)));
		result.attributes.add(new Attribute(2028, readFloat(0x44)));
		
		result.attributes.add(new Attribute(2024, readFloat(0x34)));
		result.attributes.add(new Attribute(2025, readFloat(0x38)));
		result.attributes.add(new Attribute(2026, readFloat(0x3C)));

		result.attributes.add(new Attribute(2030, readFloat(0x4C)));
		result.attributes.add(new Attribute(2029, readFloat(0x48)));
		result.attributes.add(new Attribute(2031, readFloat(0x50)));
		
		result.attributes.add(new Attribute(6668, readBitField(0x24, 14)));
		result.attributes.add(new Attribute(6669, readBitField(0x28, 12)));
		
		result.attributes.add(new Attribute(2034, this.readBitRange(0x20, 6, 2)));
		result.attributes.add(new Attribute(2035, readBitField(0x20, 26)));

		result.attributes.add(new Attribute(2036, readBitField(0x0C, 5)));
		result.attributes.add(new Attribute(2037, readBitField(0x24, 4)));
		result.attributes.add(new Attribute(2039, readBitField(0x28, 2)));
		result.attributes.add(new Attribute(2038, readBitField(0x24, 24)));
		

		result.attributes.add(new Attribute(6686, readBitField(0x0C, 3)));
		result.attributes.add(new Attribute(6670, readBitField(0x0C, 4)));
		
		result.attributes.add(new Attribute(2033, this.readBitRange(0x0C, 6, 16)));
		
		return result;
	}

}
