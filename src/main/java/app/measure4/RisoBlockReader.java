/*
 * Decodes a multi-block record. The constructor reads a block count, and buildResult adds it after
 * the timestamp. Subclasses then add the shared header fields through readFixedFields, per-source
 * flags through readHeaderBlocks and eleven floats per slot through readDataBlocks. Each block's
 * positions come from the source and slot indexes of the RisoConductor passed in.
 */
package app.measure4;

import app.bytes.ByteArrays;
import app.data.Attribute;
import app.data.ConfigItem;
import riso.report.RisoConductor;

/**
 * Reads the header fields and the per-block data frames of a measurement record.
 */
public class RisoBlockReader extends MeasureReader {
    /**
     * Three bits starting at bit 0 of the word at offset 12, so the count is between 0 and 7.
     */
    public int count;

    public RisoBlockReader(byte[] data) {
        super(data);
        this.count = readBitRange(12, 0, 3);
    }

    @Override
    public ConfigItem buildResult() {
        super.buildResult();
        result.attributes.add( new Attribute(192, this.count));
        return result;
    }

    private void readDataBlock(RisoConductor riso) {

        int[] mainCodes = riso.getMainCodes();

        // One code is needed for each of the eleven floats, in the order they are stored.
        if (mainCodes.length != 11) {
            throw new IllegalStateException("Incorrect block ID's array length");
        }

        // Example: slot index 2 gives 44 + 2 * 44 = 132, so that block's floats sit at 132, 136,
        // and so on up to 172.
        int offset = 44 + riso.getSlotIndex() * 4 * 11; // 44 leading bytes, then 11 floats (44 bytes) per block

        for (int i = 0; i < mainCodes.length; i++) {
            result.attributes.add(new Attribute(mainCodes[i], readFloat(offset + i * 4)));
        }
    }

    protected void readDataBlocks(RisoConductor... blockList) {
        for (RisoConductor riso : blockList) {
            readDataBlock(riso);
        }
    }

    /**
     * Writes seven attributes for one block, each read at a position shifted by the block's source
     * index. The first is a 16-bit value, the second a two-bit field and the rest single flags.
     */
    private void readHeaderBlock(RisoConductor riso) {

        int[] summaryCodes = riso.getSummaryCodes();

        if (summaryCodes.length != 7) {
            throw new IllegalStateException("Incorrect specified block ID's array length");
        }

        // Example: source index 3 reads the word at offset 18 and takes 16 bits from bit 6.
        result.attributes.add(new Attribute(summaryCodes[0], readBitRange(12 + riso.getSourceIndex() * 2, 6, 16)));
        result.attributes.add(new Attribute(summaryCodes[1], readBitRange(32, 6 + riso.getSourceIndex() * 2, 2)));

        // Flags for sources 0 to 5 sit at bits 26 to 31 of the word at 32, and later sources
        // continue from bit 0 of the word at 36.
        if (riso.getSourceIndex() <= 5) {
            result.attributes.add(new Attribute(summaryCodes[2], readBitField(32, 26 + riso.getSourceIndex())));
        } else {
            result.attributes.add(new Attribute(summaryCodes[2], readBitField(36, -6 + riso.getSourceIndex())));
        }
        result.attributes.add(new Attribute(summaryCodes[3], readBitField(36, 4 + riso.getSourceIndex())));
        result.attributes.add(new Attribute(summaryCodes[4], readBitField(36, 14 + riso.getSourceIndex())));
        // Sources 0 to 7 use bits 24 to 31 of the word at 36, and source 8 onward starts at bit 0
        // of the word at 40.
        if (riso.getSourceIndex() <= 7) {
            result.attributes.add(new Attribute(summaryCodes[5], readBitField(36, 24 + riso.getSourceIndex())));
        } else {
            result.attributes.add(new Attribute(summaryCodes[5], readBitField(40, -8 + riso.getSourceIndex())));
        }
        result.attributes.add(new Attribute(summaryCodes[6], readBitField(40, 2 + riso.getSourceIndex())));

    }

    protected void readHeaderBlocks(RisoConductor... blockList) {
        for (RisoConductor riso : blockList) {
            readHeaderBlock(riso);
        }
    }

    /**
     * Adds the header fields shared by all blocks: two 16-bit values at offsets 4 and 6, a float
     * at offset 8 and four single flags.
     */
    protected void readFixedFields() {

        result.attributes.add(new Attribute(2045, ByteArrays.readUint16At(data, 4)));
        result.attributes.add(new Attribute(2046, ByteArrays.readUint16At(data, 6)));
        result.attributes.add(new Attribute(2049, readFloat(8)));

        result.attributes.add(new Attribute(6686, readBitField(12, 3)));
        result.attributes.add(new Attribute(6670, readBitField(12, 4)));
        result.attributes.add(new Attribute(2036, readBitField(12, 5)));
        result.attributes.add(new Attribute(6669, readBitField(40, 12)));
    }

    public int getCount() {
        return count;
    }
}
