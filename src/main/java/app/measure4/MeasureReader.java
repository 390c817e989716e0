/*
 * Base for readers that decode one binary measurement record into a ConfigItem of attributes. The
 * constructor reads the first four bytes as seconds and stores them as milliseconds. Subclasses
 * call buildResult first to add the timestamp, then append their own fields through the
 * offset-based helpers below.
 */
package app.measure4;

import app.bytes.BitUtils;
import app.bytes.ByteArrays;
import app.data.Attribute;
import app.data.ConfigItem;

public class MeasureReader {
    public long timestamp;
    protected final byte[] data;
    protected ConfigItem result;

    public MeasureReader(byte[] data) {
        this.data = data;
        this.result = new ConfigItem();
        // The long literal makes the product a long, so for example a stored 1000 becomes 1000000.
        this.timestamp = ByteArrays.readUint32At(data, 0) * 1000L;
    }

    public ConfigItem buildResult() {
        Attribute attr = new Attribute();
        // Tag 906 carries the timestamp as decimal text.
        attr.tagCode = 906;
        attr.text = "" + this.timestamp;
        this.result.attributes.add(attr);
        return this.result;
    }

    protected int readBitRange(int offset, int start, int len) {
        return (int) BitUtils.extractBits(ByteArrays.readUint32At(data, offset), start, len);
    }

    protected int readBitField(int offset, int bit) {
        return (int) BitUtils.extractBits(ByteArrays.readUint32At(data, offset), bit, 1);
    }

    /**
     * Like readBitField, but the bit is taken from a two-byte value instead of a four-byte one.
     */
    protected int readBitFieldAlt(int offset, int bit) {
        return (int) BitUtils.extractBits(ByteArrays.readUint16At(data, offset), bit, 1);
    }

    protected float readFloat(int offset) {
        return ByteArrays.readFloatLE(data, offset);
    }
}
