/*
 * Rebuilds up to four fixed-size input blocks into one 4208-byte buffer, slices that buffer into
 * eleven sections and turns each usable section into a ConfigNode track appended to the caller's
 * list. loadSections drives everything: it first checks and copies the blocks, then walks the
 * sections in index order, where section 0 supplies the title attribute shared by every track.
 * buildTrack wraps one parsed report in a node, while appendSection nests further reports under
 * the single grouped track built from sections 5 to 9. The count that RisoBlockReader reads from a
 * section decides which report class parses it.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import app.bytes.ByteArrays;
import riso.report.Cable3cExtendedReport;
import riso.report.Cable3cPerConductorReport;
import riso.report.Cable3cReport;
import riso.report.Cable3wExtendedReport;
import riso.report.Cable3wPerConductorReport;
import riso.report.Cable3wReport;
import riso.report.Cable4cExtendedReport;
import riso.report.Cable4cPerConductorReport;
import riso.report.Cable4cReport;
import riso.report.Cable4wExtendedReport;
import riso.report.Cable4wPerConductorReport;
import riso.report.Cable4wReport;
import riso.report.Cable5cExtendedReport;
import riso.report.Cable5cPerConductorReport;
import riso.report.Cable5cReport;
import riso.report.Cable5wReport;
import riso.report.Cable5wExtendedReport;
import riso.report.Cable5wPerConductorReport;
import riso.report.Riso2wCodeReport;
import riso.report.Riso2wExtendedReport;
import riso.report.Riso2wReport;
import app.measure4.BaseReader;
import app.measure4.RcontReader;
import app.measure4.RisoBlockReader;

public class ChunkLoader {

    /**
     * Byte length of each of the eleven sections cut from the combined buffer; the last one ends
     * at byte 4009 (3523 + 486), so the buffer's final 199 bytes are never read.
     */
    public static final int[] sectionLengths = new int[]{38, 32, 484, 25, 524, 484, 484, 484, 484, 484, 486};
    /**
     * Start of each section, the running sum of the lengths before it (70 = 38 + 32); changing one
     * entry of sectionLengths means shifting every later offset here.
     */
    public static final int[] sectionOffsets = new int[]{0, 38, 70, 554, 579, 1103, 1587, 2071, 2555, 3039, 3523};

    /**
     * Builds one child node for a section and tags it with its groupPosition. The child is added
     * to parent, which is not itself appended to any list here.
     */
    private static void appendSection(ConfigNode parent, Attribute defaultAttr, byte[] data, int groupPosition) {
        // temp always ends up holding exactly one node, because every branch of the chain below
        // adds one, so temp.get(0) never meets an empty list.
        List<ConfigNode> temp = new ArrayList<>();
        RisoBlockReader reader = new RisoBlockReader(data);
        // Count 6, 0, 2, 1, 3, 4, 5 selects the Riso2w, Cable3w, Cable5w, Cable4w, Cable3c,
        // Cable4c and Cable5c reports; any other value falls back to RisoBlockReader's own result,
        // and every child gets tab 1 whatever the parent's tab is.
        if (reader.getCount() == 6) {
            temp.add(buildTrack(defaultAttr, new Riso2wReport(data).buildResult(), 1));
        } else if (reader.getCount() == 0) {
            temp.add(buildTrack(defaultAttr, new Cable3wReport(data).buildResult(), 1));
        } else if (reader.getCount() == 2) {
            temp.add(buildTrack(defaultAttr, new Cable5wReport(data).buildResult(), 1));
        } else if (reader.getCount() == 1) {
            temp.add(buildTrack(defaultAttr, new Cable4wReport(data).buildResult(), 1));
        } else if (reader.getCount() == 3) {
            temp.add(buildTrack(defaultAttr, new Cable3cReport(data).buildResult(), 1));
        } else if (reader.getCount() == 4) {
            temp.add(buildTrack(defaultAttr, new Cable4cReport(data).buildResult(), 1));
        } else if (reader.getCount() == 5) {
            temp.add(buildTrack(defaultAttr, new Cable5cReport(data).buildResult(), 1));
        } else {
            temp.add(buildTrack(defaultAttr, new RisoBlockReader(data).buildResult(), 1));
        }
        ConfigNode section = temp.get(0);
        // groupPosition is an int, so Java picks the Attribute(int, long) constructor: position 3
        // yields longValue 3 and text "3". The tag goes on the measurement that buildTrack placed
        // as the child's only item.
        section.items.get(0).attributes.add(new Attribute(6687, groupPosition));
        parent.children.addAll(temp);
    }

    /**
     * Wraps one parsed report as the only item of a new node: it adds defaultAttr to the item's
     * attributes (the same instance on every call, not a copy), moves the first tag-906
     * attribute's text into the item's id, sets the tab and titles the node with defaultAttr.text.
     */
    private static ConfigNode buildTrack(Attribute defaultAttr, ConfigItem measurement, int tabValue) {
        ConfigNode track = new ConfigNode();
        measurement.attributes.add(defaultAttr);
        // Only the first tag-906 attribute is consumed and later duplicates stay; breaking right
        // after remove keeps the shifted indices from mattering. With no such tag, id keeps
        // whatever buildResult set.
        for (int i = 0; i < measurement.attributes.size(); i++) {
            if (measurement.attributes.get(i).tagCode == 906) {
                // Long.parseLong throws NumberFormatException unless the text is a plain integer;
                // an attribute built from a double would hold text like "12.0" and fail here.
                measurement.id = Long.parseLong(measurement.attributes.get(i).text);
                measurement.attributes.remove(i);
                break;
            }
        }
        measurement.tab = tabValue;
        // The title is read at build time, so defaultAttr.text must already be set; loadSections
        // fills it in section 0 before any track is built.
        track.title = defaultAttr.text;
        track.items.add(measurement);
        return track;
    }

    /**
     * A section counts as present only when none of its first four bytes is 0xFF (-1); a slot left
     * zero-filled because its block's tag did not match still passes this test.
     */
    private static boolean isValidSection(Byte[] data) {
        return data[0].byteValue() != -1 && data[1].byteValue() != -1 && data[2].byteValue() != -1 && data[3].byteValue() != -1;
    }

    public static void loadSections(List<byte[]> sections, List<ConfigNode> tracks) {
        // Four slots of 1052 bytes each; a slot whose block is missing or fails its tag check
        // stays zero-filled.
        byte[] combined = new byte[4208];
        byte[] section;
        // Only indices 0 to 3 have a case, so blocks beyond the fourth are ignored, and with fewer
        // than four the later slots stay zero.
        for (int i = 0; i < sections.size(); i++) {
            int tag;
            switch (i) {

                case 0 -> {
                    // Each block carries a 16-bit tag at offset 1052, just past the bytes that get
                    // copied; the expected tag rises by one per slot, 40960 to 40963, and block i
                    // lands at i * 1052, so block 2 starts at 2104.
                    tag = ByteArrays.readUint16At(sections.get(i), 1052);
                    if (tag == 40960) {
                        System.arraycopy(sections.get(i), 0, combined, 0, 1052);
                    }
                }
                case 1 -> {
                    tag = ByteArrays.readUint16At(sections.get(i), 1052);
                    if (tag == 40961) {
                        System.arraycopy(sections.get(i), 0, combined, 1052, 1052);
                    }
                }
                case 2 -> {
                    tag = ByteArrays.readUint16At(sections.get(i), 1052);
                    if (tag == 40962) {
                        System.arraycopy(sections.get(i), 0, combined, 2104, 1052);
                    }
                }
                case 3 -> {
                    tag = ByteArrays.readUint16At(sections.get(i), 1052);
                    if (tag == 40963) {
                        System.arraycopy(sections.get(i), 0, combined, 3156, 1052);
                    }
                }
            }
        }
        List<Byte[]> finalList = new ArrayList<>();
        int offset;
        // Sections may straddle slot boundaries: section 7 covers bytes 2071 to 2554, so its first
        // 33 bytes come from block 1 and the rest from block 2.
        for (int i = 0; i < sectionOffsets.length; i++) {
            offset = sectionOffsets[i];
            section = new byte[sectionLengths[i]];
            System.arraycopy(combined, offset, section, 0, sectionLengths[i]);
            finalList.add(ByteArrays.box(section));
        }
        // One attribute instance is shared by every track built below, so a later change to it
        // shows up in all of them.
        Attribute defaultAttribute = new Attribute();
        ConfigNode track = null;
        // Index order matters: case 0 must set the title before any track exists, and case 4,
        // though written after case 10, still runs fourth, so tracks come out as sections 2, 3, 4,
        // 10 with the grouped track last.
        for (int i = 0; i < finalList.size(); i++) {
            switch (i) {

                case 0 -> {
                    defaultAttribute.tagCode = 22;
                    // Section 0's 38 bytes are decoded as text and become the title of every
                    // track.
                    defaultAttribute.text = NineBitTextCodec.decode(ByteArrays.unbox(finalList.get(0)));
                }
                case 1 -> {
                    // The four values of this section are read but not used
                    byte[] header = ByteArrays.unbox(finalList.get(i));
                    ByteArrays.readUint16At(header, 0);
                    ByteArrays.readUint16At(header, 2);
                    ByteArrays.readUint16At(header, 4);
                    ByteArrays.readUint16At(header, 6);
                }
                case 2 -> {
                    // Section 2 gives a tab 1 track using the basic report classes, chosen by the
                    // same count mapping as appendSection.
                    if (isValidSection(finalList.get(i))) {
                        RisoBlockReader reader = new RisoBlockReader(ByteArrays.unbox(finalList.get(i)));
                        if (reader.getCount() == 6) {
                            tracks.add(buildTrack(defaultAttribute, new Riso2wReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 1));
                        } else if (reader.getCount() == 0) {
                            tracks.add(buildTrack(defaultAttribute, new Cable3wReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 1));
                        } else if (reader.getCount() == 2) {
                            tracks.add(buildTrack(defaultAttribute, new Cable5wReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 1));
                        } else if (reader.getCount() == 1) {
                            tracks.add(buildTrack(defaultAttribute, new Cable4wReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 1));
                        } else if (reader.getCount() == 3) {
                            tracks.add(buildTrack(defaultAttribute, new Cable3cReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 1));
                        } else if (reader.getCount() == 4) {
                            tracks.add(buildTrack(defaultAttribute, new Cable4cReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 1));
                        } else if (reader.getCount() == 5) {
                            tracks.add(buildTrack(defaultAttribute, new Cable5cReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 1));
                        } else {
                            tracks.add(buildTrack(defaultAttribute, new RisoBlockReader(ByteArrays.unbox(finalList.get(i))).buildResult(), 1));
                        }

                    }
                }
                case 3 -> {
                    if (isValidSection(finalList.get(i))) {
                        // Section 3 has a single parser and gives a tab 2 track.
                        tracks.add(buildTrack(defaultAttribute, new RcontReader(ByteArrays.unbox(finalList.get(i))).buildResult(), 2));
                    }
                }
                // Sections 5 to 9 feed one tab 4 track: the first valid one also builds the parent
                // through BaseReader, and each valid one adds a child tagged 1 to 5 by its place
                // in the group, so if only section 7 is valid there is one parent with one child
                // tagged 3.
                case 5 -> {
                    if (isValidSection(finalList.get(i))) {
                        if (!hasTrack(track)) {
                            // The first valid section of the group is parsed twice, once by
                            // BaseReader for the parent and once by a report class inside
                            // appendSection.
                            track = buildTrack(defaultAttribute, new BaseReader(ByteArrays.unbox(finalList.get(i))).buildResult(), 4);
                        }
                        appendSection(track, defaultAttribute, ByteArrays.unbox(finalList.get(i)), 1);
                    }
                }
                case 6 -> {
                    if (isValidSection(finalList.get(i))) {
                        if (!hasTrack(track)) {
                            track = buildTrack(defaultAttribute, new BaseReader(ByteArrays.unbox(finalList.get(i))).buildResult(), 4);
                        }
                        appendSection(track, defaultAttribute, ByteArrays.unbox(finalList.get(i)), 2);
                    }
                }
                case 7 -> {
                    if (isValidSection(finalList.get(i))) {
                        if (!hasTrack(track)) {
                            track = buildTrack(defaultAttribute, new BaseReader(ByteArrays.unbox(finalList.get(i))).buildResult(), 4);
                        }
                        appendSection(track, defaultAttribute, ByteArrays.unbox(finalList.get(i)), 3);
                    }
                }
                case 8 -> {
                    if (isValidSection(finalList.get(i))) {
                        if (!hasTrack(track)) {
                            track = buildTrack(defaultAttribute, new BaseReader(ByteArrays.unbox(finalList.get(i))).buildResult(), 4);
                        }
                        appendSection(track, defaultAttribute, ByteArrays.unbox(finalList.get(i)), 4);
                    }
                }
                case 9 -> {
                    if (isValidSection(finalList.get(i))) {
                        if (!hasTrack(track)) {
                            track = buildTrack(defaultAttribute, new BaseReader(ByteArrays.unbox(finalList.get(i))).buildResult(), 4);
                        }
                        appendSection(track, defaultAttribute, ByteArrays.unbox(finalList.get(i)), 5);
                    }
                }
                // Section 10 uses the Extended report classes with the same count mapping and
                // gives a tab 5 track.
                case 10 -> {
                    if (isValidSection(finalList.get(i))) {
                        RisoBlockReader reader = new RisoBlockReader(ByteArrays.unbox(finalList.get(i)));
                        if (reader.getCount() == 6) {
                            tracks.add(buildTrack(defaultAttribute, new Riso2wExtendedReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 5));
                        } else if (reader.getCount() == 0) {
                            tracks.add(buildTrack(defaultAttribute, new Cable3wExtendedReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 5));
                        } else if (reader.getCount() == 2) {
                            tracks.add(buildTrack(defaultAttribute, new Cable5wExtendedReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 5));
                        } else if (reader.getCount() == 1) {
                            tracks.add(buildTrack(defaultAttribute, new Cable4wExtendedReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 5));
                        } else if (reader.getCount() == 3) {
                            tracks.add(buildTrack(defaultAttribute, new Cable3cExtendedReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 5));
                        } else if (reader.getCount() == 4) {
                            tracks.add(buildTrack(defaultAttribute, new Cable4cExtendedReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 5));
                        } else if (reader.getCount() == 5) {
                            tracks.add(buildTrack(defaultAttribute, new Cable5cExtendedReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 5));
                        } else {
                            tracks.add(buildTrack(defaultAttribute, new RisoBlockReader(ByteArrays.unbox(finalList.get(i))).buildResult(), 5));

                        }
                    }
                }
                // Section 4 (524 bytes, longer than its neighbours) uses the PerConductor report
                // classes, or Riso2wCodeReport for count 6, and gives a tab 3 track.
                case 4 -> {
                    if (isValidSection(finalList.get(i))) {
                        RisoBlockReader reader = new RisoBlockReader(ByteArrays.unbox(finalList.get(i)));
                        if (reader.getCount() == 6) {
                            tracks.add(buildTrack(defaultAttribute, new Riso2wCodeReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 3));
                        } else if (reader.getCount() == 0) {
                            tracks.add(buildTrack(defaultAttribute, new Cable3wPerConductorReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 3));
                        } else if (reader.getCount() == 2) {
                            tracks.add(buildTrack(defaultAttribute, new Cable5wPerConductorReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 3));
                        } else if (reader.getCount() == 1) {
                            tracks.add(buildTrack(defaultAttribute, new Cable4wPerConductorReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 3));
                        } else if (reader.getCount() == 3) {
                            tracks.add(buildTrack(defaultAttribute, new Cable3cPerConductorReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 3));
                        } else if (reader.getCount() == 4) {
                            tracks.add(buildTrack(defaultAttribute, new Cable4cPerConductorReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 3));
                        } else if (reader.getCount() == 5) {
                            tracks.add(buildTrack(defaultAttribute, new Cable5cPerConductorReport(ByteArrays.unbox(finalList.get(i))).buildResult(), 3));
                        } else {
                            tracks.add(buildTrack(defaultAttribute, new RisoBlockReader(ByteArrays.unbox(finalList.get(i))).buildResult(), 3));
                        }
                    }

                }

            }
        }
        // The grouped track is added only when at least one of sections 5 to 9 was valid, and
        // always after the single-section tracks.
        if (track != null) {
            tracks.add(track);
        }
    }

    private static boolean hasTrack(ConfigNode track) {
        return track != null;
    }
}
