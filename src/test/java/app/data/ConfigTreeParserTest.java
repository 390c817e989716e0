/*
 * Builds a flash image in memory and drives ConfigTreeParser through its stages: picking the
 * active root page by epoch and page type, reading a root page into a SummaryData entry list, and
 * turning an entry list into a flat ConfigTree or a labelled TreeNode tree. The meta helper builds
 * the entry list straight from words, so the tree tests skip the root-page stage. Flash answers
 * only readPage; its bank reads throw.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bytes.CodecsTest;
import protocol.BlockSource;

/** The meter's page rules: which root page is active, how the root and leaf pages list the tree. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTreeParserTest {

    private static class Flash implements BlockSource {
        /**
         * Pages are created as 1056 zero bytes on first touch, so a page never written reads as
         * all zero.
         */
        final Map<Integer, byte[]> pages = new HashMap<>();

        ByteBuffer page(int n) {
            byte[] page = pages.computeIfAbsent(n, k -> new byte[1056]);
            // The buffer wraps the stored array, so writes through it show up in what readPage
            // returns.
            return ByteBuffer.wrap(page).order(ByteOrder.LITTLE_ENDIAN);
        }

        /** A root page with its epoch and page type. */
        Flash root(int n, int epoch, int type) {
            // The epoch is the little-endian short at 920 and the page type the short at 1052.
            page(n).putShort(920, (short) epoch).putShort(1052, (short) type);
            return this;
        }

        /** A tree page: kind, page number and name (9-bit text, ASCII codes). */
        Flash tree(int n, int kind, String name) {
            // Kind sits at offset 0, the page's own number at 2, and the 9-bit name from 4.
            ByteBuffer b = page(n).putShort(0, (short) kind).putShort(2, (short) n);
            byte[] text = CodecsTest.nineBit(name.chars().toArray());
            for (int i = 0; i < text.length; i++) {
                // OR-ing keeps any bits already written at these offsets.
                b.put(4 + i, (byte) (b.get(4 + i) | text[i]));
            }
            return this;
        }

        public byte[] readBanks() { throw new UnsupportedOperationException(); }
        public byte[] readIndex(int bank) { throw new UnsupportedOperationException(); }
        public byte[] readItem(int index, int bank) { throw new UnsupportedOperationException(); }
        public byte[] readItemRaw(int index, int bank) { throw new UnsupportedOperationException(); }
        public byte[] readPage(int n) { return page(n).array(); }
    }

    @Test
    public void activeRootIsTheLastBeforeTheEpochDropsOrANonRootPage() throws Exception {
        // Epochs 5, 6, 6 rise or hold until page 3 drops to 2, so page 2 is active, which its
        // marker 42 confirms.
        Flash flash = new Flash().root(0, 5, 0).root(1, 6, 0).root(2, 6, 0).root(3, 2, 0);
        flash.page(2).putShort(0, (short) 42);
        assertEquals(42, ByteBuffer.wrap(new ConfigTreeParser(flash).findActivePage()).order(ByteOrder.LITTLE_ENDIAN).getShort(0));

        // Page 2's type 0xFFFF is not a root type, so the scan stops at page 1 even though page
        // 2's epoch 9 is higher.
        flash = new Flash().root(0, 1, 0).root(1, 3, 0).root(2, 9, 0xFFFF);
        flash.page(1).putShort(0, (short) 7);
        assertEquals(7, ByteBuffer.wrap(new ConfigTreeParser(flash).findActivePage()).order(ByteOrder.LITTLE_ENDIAN).getShort(0));
    }

    @Test
    public void rootPageListsLeafEntriesThenInsertsItsOwnAndAppliesTheOverride() {
        Flash flash = new Flash();
        // Leaf page 5: a customer with children, a measurement hidden and disabled, a last child.
        flash.page(5).putShort(0, (short) 0x4003).putShort(2, (short) 0xE009).putShort(4, (short) 0x2004);
        ByteBuffer root = flash.page(0)
                .putShort(0, (short) 0x8010)             // one own entry: measurement page 16
                .putShort(904, (short) 1).putShort(906, (short) 1).putShort(908, (short) 0)
                .putShort(910, (short) 3).putShort(912, (short) 0x0011)   // entry 3 replaced by page 17
                .putShort(924, (short) 5).putShort(926, (short) 3);
        // Offsets 924 and 926 hold 5 and 3, matching leaf page 5 and its three words.
        SummaryData summary = new ConfigTreeParser(flash).generateTreeRoot(root.array());
        assertEquals(4, summary.extras.size());
        // The root's own entry lands second, after the first leaf entry, and the override puts
        // page 17 where page 4 stood.
        assertEquals(3, summary.extras.get(0).page);
        assertTrue(summary.extras.get(0).hasChild);
        assertFalse(summary.extras.get(0).isLastChild);
        assertEquals(16, summary.extras.get(1).page);
        assertTrue(summary.extras.get(1).isMeasurement);
        assertTrue(summary.extras.get(1).enabled && summary.extras.get(1).visible);
        assertEquals(9, summary.extras.get(2).page);
        assertFalse(summary.extras.get(2).enabled || summary.extras.get(2).visible);
        assertEquals(17, summary.extras.get(3).page);
        assertEquals(16, summary.groups.size());
        assertEquals(32, summary.indices.size());

        // A root page of zeros gives no entry list at all, not an empty one.
        assertNull(new ConfigTreeParser(flash).generateTreeRoot(new byte[1052]).extras);
    }

    /** The root's entry list: one word per entry, as the leaf pages hold them. */
    private static SummaryData meta(int... words) {
        SummaryData meta = new SummaryData();
        meta.extras = new ArrayList<>();
        for (int w : words) {
            Attributes a = new Attributes();
            // The same bit rules as a leaf page: child and last-child flags count only for
            // non-measurements, and only measurements are enabled and visible.
            a.page = w & 0x1FFF;
            a.isMeasurement = (w & 0x8000) != 0;
            a.isLastChild = !a.isMeasurement && (w & 0x2000) != 0;
            a.hasChild = !a.isMeasurement && (w & 0x4000) != 0;
            a.enabled = a.visible = a.isMeasurement;
            meta.extras.add(a);
        }
        return meta;
    }

    @Test
    public void leafEntriesBuildTheTreeWithParentsFromTheirFlagsAndMeasurementsForTheNextObject() {
        Flash flash = new Flash()
                .tree(10, 275, "Acme").tree(11, 74, "Hall").tree(12, 38, "Panel").tree(13, 74, "Yard")
                .tree(14, 275, "Bolt").tree(15, 74, "Shed");
        // After a leading word 0 come Acme (has child), four measurements for pages 32..35, Hall,
        // Panel and Yard, then Bolt and Shed.
        SummaryData meta = meta(0, 0x400A, 0x8020, 0x8021, 0x8022, 0x8023, 0x400B, 0x200C, 0x200D, 0x400E, 0x200F);
        ConfigTree tree = new ConfigTreeParser(flash).parseTree(meta, null);
        List<String> rows = new ArrayList<>();
        // Each row reads type:name:id<parentId:measure count.
        for (ConfigNode n : tree.nodes) rows.add(n.type + ":" + n.name + ":" + n.id + "<" + n.parentId + ":" + n.measures.size());
        // Kinds 275, 74 and 38 give types 1, 2 and 3; the four measurements attach to Hall, the
        // next object after them; Yard goes back under Acme.
        assertEquals(Arrays.asList("1:Acme:1<0:0", "2:Hall:2<1:4", "3:Panel:3<2:0", "2:Yard:4<1:0",
                "1:Bolt:5<0:0", "2:Shed:6<5:0"), rows);

        RecordQuery query = new RecordQuery(tree);
        assertEquals(2, query.listRoots().size());
        // Yard is Acme's second type-2 child, after Hall.
        assertEquals("Yard", query.listByParentAndType(1, (byte) 2).get(1).name);
        assertEquals("Panel", query.listByParentAndType(2, (byte) 3).get(0).name);

        // A filter keeps the named customer; the other one's objects find no open parent.
        List<String> names = new ArrayList<>();
        for (ConfigNode n : new ConfigTreeParser(flash).parseTree(meta, Arrays.asList("Bolt")).nodes) names.add(n.name);
        // Hall, Panel and Yard drop out along with Acme.
        assertEquals(Arrays.asList("Bolt", "Shed"), names);
    }

    @Test
    public void nestedSubObjectsExtendTheBreadcrumbOnce() {
        Flash flash = new Flash().tree(10, 275, "Acme").tree(11, 74, "Hall").tree(12, 38, "Panel").tree(13, 38, "Box");
        // Acme, Hall and Panel each open a level, and Box, the last child, sits under Panel.
        TreeNode root = new ConfigTreeParser(flash).generateTree(meta(0, 0x400A, 0x400B, 0x400C, 0x200D), null);
        TreeNode panel = root.getChildren().get(0).getChildren().get(0).getChildren().get(0);
        // Labels join the ancestor names with " › ".
        assertEquals("Acme \u203a Hall \u203a Panel", panel.getLabel());
        // Box adds one segment to Panel's label; no earlier name is repeated.
        assertEquals("Acme \u203a Hall \u203a Panel \u203a Box", panel.getChildren().get(0).getLabel());
    }
}
