/*
 * Decodes a record of five floats and one flag word into attributes that follow the timestamp. The
 * floats sit at byte offsets 5 to 21, four bytes apart, and the flags come from single bits and
 * one two-bit field of the word read at offset 4.
 */
package app.measure4;

import app.data.Attribute;
import app.data.ConfigItem;

public class RcontReader extends MeasureReader {

    public RcontReader(byte[] data) {
        super(data);
    }

    @Override
    public ConfigItem buildResult() {
        super.buildResult();

        result.attributes.add(new Attribute(720, readFloat(9)));
        result.attributes.add(new Attribute(729, readFloat(5)));
        result.attributes.add(new Attribute(721, readFloat(13)));
        result.attributes.add(new Attribute(722, readFloat(17)));
        result.attributes.add(new Attribute(730, readFloat(21)));

        result.attributes.add(new Attribute(6669, readBitField(4, 5)));
        // Two bits starting at bit 3, so the value is between 0 and 3.
        result.attributes.add(new Attribute(725, readBitRange(4, 3, 2)));
        result.attributes.add(new Attribute(723, readBitField(4, 0)));

        result.attributes.add(new Attribute(724, readBitField(4, 2)));
        result.attributes.add(new Attribute(6668, readBitField(4, 1)));


        return result;
    }


}
