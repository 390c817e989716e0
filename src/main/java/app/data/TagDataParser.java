/*
 * Turns records read through a BlockSource into Item objects. getSetBits reads the index bitmap
 * for a given i and yields the 1-based item numbers present. readItems fetches each numbered
 * record and passes it to parseItem, which decodes a fixed-offset binary layout into a type code
 * plus numbered attributes. The includesRawData setting decides whether each item's raw bytes are
 * also fetched and kept as a blob. Items that receive attribute 6711 are taken in twos, and the
 * second of a pair may be moved ahead of the first. readBanks stands apart and just returns the
 * source's bank bytes as ints.
 */
package app.data;

import app.bytes.ByteArrays;
import bluetooth.BluetoothDeviceInfo;
import protocol.BlockSource;
import java.util.ArrayList;
import model.ByteBlob;
import model.Item;
import model.ItemCollection;

public class TagDataParser {

    /**
     * Supplies the index bitmaps, item records, raw item bytes and bank bytes; every read in this
     * class goes through it.
     */
    private BlockSource source;
    /**
     * Only includesRawData is used, checked both when fetching raw bytes and when attaching them
     * to an item.
     */
    private BluetoothDeviceInfo settings;

    public TagDataParser(BlockSource source, BluetoothDeviceInfo settings) {
        this.source = source;
        this.settings = settings;
    }

    /**
     * Decodes one fixed-layout record. dat holds the flags and numeric fields at fixed byte
     * offsets, the highest being the 16-bit nominal voltage at 120, so it must be at least 122
     * bytes long; var is used only as the raw blob. Values land in item.attributes under numeric
     * keys, and which keys appear depends on the type, so the type must be settled before the
     * later branches run.
     */
    private Item parseItem(byte[] dat, byte[] var) {
        Item item = new Item();
        // Bit 0 chooses the voltage-based branch. Bit 8 means selectable and bit 9 means read-only.
        int flags = ByteArrays.readUint16At(dat, 0);
        boolean isVariable = (flags & 1) == 1;
        boolean isSelectable = (flags & 256) == 256;
        boolean isReadOnly = (flags & 512) == 512;
        // Stored as 675 for every item, even when bit 0 is clear and the voltage plays no part in
        // the type.
        int nominalVoltage = ByteArrays.readUint16At(dat, 120);
        item.attributes.put(675, new Attribute(675, nominalVoltage));

        // Here the nominal voltage picks the type. Selectable items use the 129–135 range: 100 V,
        // 250 V and any unlisted voltage all give 129. Otherwise unlisted voltages give 1. Example:
        // 500 V gives 130 if selectable, else 2.
        if (isVariable) {
            if (nominalVoltage == 100) {
                if (isSelectable) {
                    item.type = 129;
                } else {
                    item.type = 13;
                }
            } else {
                if (nominalVoltage == 250) {
                    if (isSelectable) {
                        item.type = 129;
                    } else {
                        item.type = 14;
                    }
                } else {
                    if (nominalVoltage == 500) {
                        if (isSelectable) {
                            item.type = 130;
                        } else {
                            item.type = 2;
                        }
                    } else {
                        if (nominalVoltage == 1000) {
                            if (isSelectable) {
                                item.type = 131;
                            } else {
                                item.type = 3;
                            }
                        } else {
                            if (nominalVoltage == 2500) {
                                if (isSelectable) {
                                    item.type = 132;
                                } else {
                                    item.type = 4;
                                }
                            } else {
                                if (nominalVoltage == 5000) {
                                    if (isSelectable) {
                                        item.type = 133;
                                    } else {
                                        item.type = 5;
                                    }
                                } else {
                                    if (nominalVoltage == 10_000) {
                                        if (isSelectable) {
                                            item.type = 134;
                                        } else {
                                            item.type = 6;
                                        }
                                    } else {
                                        if (nominalVoltage == 15_000) {
                                            if (isSelectable) {
                                                item.type = 135;
                                            } else {
                                                item.type = 7;
                                            }
                                        } else {
                                            if (isSelectable) {
                                                item.type = 129;
                                            } else {
                                                item.type = 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without bit 0 the type comes from the first set bit in the order 2, 4, 8, 64, 128,
            // so earlier bits win: flags 0x000A has bits 2 and 8 set and gives 8, not 15. With
            // none of them set the type is 0.
            if ((flags & 2) == 2) {
                item.type = 8;
            } else {
                if ((flags & 4) == 4) {
                    item.type = 9;
                } else {
                    if ((flags & 8) == 8) {
                        item.type = 15;
                    } else {
                        if ((flags & 64) == 64) {
                            item.type = 10;
                        } else {
                            if ((flags & 128) == 128) {
                                item.type = 11;
                            } else {
                                item.type = 0;
                            }
                        }
                    }
                }
            }
        }

        // Offsets 18 to 31 are read for every type: a 16-bit value at 18 and floats at 20, 24 and
        // 28.
        item.attributes.put(676, new Attribute(676, ByteArrays.readFloatAt(dat, 20)));
        item.attributes.put(1039, new Attribute(1039, ByteArrays.readFloatAt(dat, 24)));
        item.attributes.put(194, new Attribute(194, ByteArrays.readFloatAt(dat, 28)));
        item.attributes.put(678, new Attribute(678, ByteArrays.readUint16At(dat, 18)));

        // Types 15, 11 and 8 get all three status flags false without reading offsets 32, 48 or
        // 64. For the others a flag is true unless both top bits of its 16-bit word are set:
        // 0xC001 gives false, 0x8000 gives true.
        if (item.type == 15 || item.type == 11 || item.type == 8) {
            item.attributes.put(6713, new Attribute(6713, false));
            item.attributes.put(6714, new Attribute(6714, false));
            item.attributes.put(6715, new Attribute(6715, false));
        } else {
            item.attributes.put(6713, new Attribute(6713, (ByteArrays.readUint16At(dat, 32) & 0xc000) != 49152));
            item.attributes.put(6714, new Attribute(6714, (ByteArrays.readUint16At(dat, 48) & 0xc000) != 49152));

            // Type 10 keeps the first two status flags from the record but always has the third
            // false.
            if (item.type == 10) {
                item.attributes.put(6715, new Attribute(6715, false));
            } else {
                item.attributes.put(6715, new Attribute(6715, (ByteArrays.readUint16At(dat, 64) & 0xc000) != 49152));
            }
        }

        // The record holds 16-byte blocks from offset 32, each with a status word at +0, a 16-bit
        // value at +2 and floats at +4, +8 and +12. The first three blocks, at 32, 48 and 64, are
        // decoded for every type, including those whose status flags were forced false above.
        item.attributes.put(683, new Attribute(683, ByteArrays.readFloatAt(dat, 36)));
        item.attributes.put(6698, new Attribute(6698, ByteArrays.readFloatAt(dat, 40)));
        item.attributes.put(681, new Attribute(681, ByteArrays.readFloatAt(dat, 44)));
        item.attributes.put(685, new Attribute(685, ByteArrays.readUint16At(dat, 34)));
        item.attributes.put(689, new Attribute(689, ByteArrays.readFloatAt(dat, 52)));
        item.attributes.put(6699, new Attribute(6699, ByteArrays.readFloatAt(dat, 56)));
        item.attributes.put(687, new Attribute(687, ByteArrays.readFloatAt(dat, 60)));
        item.attributes.put(691, new Attribute(691, ByteArrays.readUint16At(dat, 50)));
        item.attributes.put(695, new Attribute(695, ByteArrays.readFloatAt(dat, 68)));
        item.attributes.put(6700, new Attribute(6700, ByteArrays.readFloatAt(dat, 72)));
        item.attributes.put(693, new Attribute(693, ByteArrays.readFloatAt(dat, 76)));
        item.attributes.put(697, new Attribute(697, ByteArrays.readUint16At(dat, 66)));

        // Only type 9 decodes the fourth and fifth blocks at 80 and 96, storing their status words
        // as 6716 and 6717.
        if (item.type == 9) {
            item.attributes.put(701, new Attribute(701, ByteArrays.readFloatAt(dat, 84)));
            item.attributes.put(6701, new Attribute(6701, ByteArrays.readFloatAt(dat, 88)));
            item.attributes.put(699, new Attribute(699, ByteArrays.readFloatAt(dat, 92)));
            item.attributes.put(703, new Attribute(703, ByteArrays.readUint16At(dat, 82)));
            item.attributes.put(6716, new Attribute(6716, (ByteArrays.readUint16At(dat, 80) & 0xc000) != 49152));
            item.attributes.put(707, new Attribute(707, ByteArrays.readFloatAt(dat, 100)));
            item.attributes.put(6702, new Attribute(6702, ByteArrays.readFloatAt(dat, 104)));
            item.attributes.put(705, new Attribute(705, ByteArrays.readFloatAt(dat, 108)));
            item.attributes.put(709, new Attribute(709, ByteArrays.readUint16At(dat, 98)));
            item.attributes.put(6717, new Attribute(6717, (ByteArrays.readUint16At(dat, 96) & 0xc000) != 49152));
        }

        // Bit 4 of the main flags adds the float at offset 12 regardless of type.
        if ((flags & 16) == 16) {
            item.attributes.put(1047, new Attribute(1047, ByteArrays.readFloatAt(dat, 12)));
        }

        // Only type 8 gets the float at offset 116.
        if (item.type == 8) {
            item.attributes.put(6705, new Attribute(6705, ByteArrays.readFloatAt(dat, 116)));
        }

        // Type 15 takes its second flags word from offset 2 and its extra floats from 4 and 8,
        // while all other types read that word from offset 16. Attribute 191 is always set for
        // type 15, true or false, but for other types it appears only when bit 3 is set.
        if (item.type == 15) {
            int tflags = ByteArrays.readUint16At(dat, 2);

            boolean isCheckbox = (tflags & 2) == 2;
            boolean isRadio = (tflags & 4) == 4;
            boolean isChecked = (tflags & 1) == 1;

            item.attributes.put(191, new Attribute(191, isChecked));
            item.attributes.put(724, new Attribute(724, isCheckbox));
            item.attributes.put(6712, new Attribute(6712, isRadio));
            item.attributes.put(720, new Attribute(720, ByteArrays.readFloatAt(dat, 4)));
            item.attributes.put(731, new Attribute(731, ByteArrays.readFloatAt(dat, 8)));
        } else {
            int tflags = ByteArrays.readUint16At(dat, 16);
            if ((tflags & 2) == 2) {
                item.attributes.put(679, new Attribute(679, true));
            }
            if ((tflags & 4) == 4) {
                item.attributes.put(680, new Attribute(680, true));
            }
            if ((tflags & 8) == 8) {
                item.attributes.put(191, new Attribute(191, true));
            }
            // Exactly one of 711 and 204 is stored for each item that is not type 15, chosen by
            // bit 4; the other bits here only add true attributes and never false ones.
            if ((tflags & 16) == 16) {
                item.attributes.put(711, new Attribute(711, true));
            } else {
                item.attributes.put(204, new Attribute(204, true));
            }
            if ((tflags & 64) == 64) {
                item.attributes.put(6706, new Attribute(6706, true));
            }
            if ((tflags & 128) == 128) {
                item.attributes.put(6707, new Attribute(6707, true));
            }
            if ((tflags & 256) == 256) {
                item.attributes.put(6708, new Attribute(6708, true));
            }
            if ((tflags & 512) == 512) {
                item.attributes.put(6709, new Attribute(6709, true));
            }
            if ((tflags & 1024) == 1024) {
                item.attributes.put(6710, new Attribute(6710, true));
            }
            // 6711 appears only on selectable items. Writable ones get 4 if bit 11 is set, else 2
            // if bit 12 is set, else nothing: 0x1800 gives 4 because bit 11 is tested first.
            // Read-only ones always get a value, 0 if bit 13 is set and 3 otherwise. readItems
            // relies on this attribute's presence, and on the value 3, to order pairs.
            if (isSelectable) {
                if (!isReadOnly) {
                    if ((tflags & 2048) == 2048) {
                        item.attributes.put(6711, new Attribute(6711, 4L));
                    } else {
                        if ((tflags & 4096) == 4096) {
                            item.attributes.put(6711, new Attribute(6711, 2L));
                        }
                    }
                } else {
                    if ((tflags & 8192) == 8192) {
                        item.attributes.put(6711, new Attribute(6711, 0L));
                    } else {
                        item.attributes.put(6711, new Attribute(6711, 3L));
                    }
                }
            }
        }

        // readItems passes null for var when raw data is off, and this matching check keeps that
        // null out of a blob.
        if (settings.includesRawData()) {
            item.blob = new ByteBlob(var);
        }
        return item;
    }

    /**
     * Widens each byte with sign extension, so 0xFF becomes -1 rather than 255; an empty read
     * gives an empty list.
     */
    public ArrayList<Integer> readBanks() {
        ArrayList<Integer> bytes = new ArrayList<>();
        byte[] data = source.readBanks();

        for (int i = 0; i < data.length; i++) {
            bytes.add((int) data[i]);
        }

        return bytes;
    }

    /**
     * Returns 1-based indices of set bits in ascending order. Bytes 0–11 give 1–96 and bits 0–2 of
     * byte 12 give 97–99, so data needs at least 13 bytes. For example, data[0] = 0x05 gives 1 and
     * 3.
     */
    public ArrayList<Integer> getSetBits(int i) {
        ArrayList<Integer> bytes = new ArrayList<>();
        // i selects which bitmap the source returns; only its first 13 bytes are examined.
        byte[] data = source.readIndex(i);

        for (int j = 0; j < 12; j++) {
            for (int k = 0; k < 8; k++) {
                int mask = 1 << k;
                if ((data[j] & mask) == mask) {
                    bytes.add(j * 8 + k + 1);
                }
            }
        }

        // Only the low three bits of byte 12 count, which caps the indices at 99.
        for (int l = 0; l < 3; l++) {
            int mask = 1 << l;
            if ((data[12] & mask) == mask) {
                bytes.add(96 + l + 1);
            }
        }
        return bytes;
    }

    /**
     * Builds the collection in getSetBits order, except for items carrying 6711. Those are counted
     * in twos, and when the second of a pair has a value other than 3 it is inserted before
     * whichever item is currently last instead of appended. Example: item 1 with 6711 = 3 is
     * appended and opens a pair; item 2 with 6711 = 4 goes in at index 0, giving order 2, 1. Items
     * without 6711 are appended and do not advance the pairing, so one lying between a pair is the
     * item the second is inserted before.
     */
    public ItemCollection readItems(int i) {
        ItemCollection itemCol = new ItemCollection();
        boolean isSecondOfPair = false;

        for (int index : getSetBits(i)) {
            // The raw record is fetched only when raw data is enabled, so readItemRaw is not
            // called otherwise.
            Item item = parseItem(source.readItem(index, i), settings.includesRawData() ? source.readItemRaw(index, i) : null);
            Attribute attribute = item.attributes.get(6711);

            if (attribute != null) {
                if (!isSecondOfPair || attribute.asInt() == 3) {
                    itemCol.items.add(item);
                } else {
                    // isSecondOfPair is true only after an item has been appended, so size() - 1
                    // is never negative here.
                    itemCol.items.add(itemCol.items.size() - 1, item);
                }
                // Flips for every item that has 6711, whether it was appended or inserted.
                isSecondOfPair ^= true;
            } else {
                itemCol.items.add(item);
            }
        }
        return itemCol;
    }

}
