/*
 * Reads a paged configuration store through a BlockSource and turns it into a display tree of
 * TreeNode objects. generateTreeRoot decodes one 1056-byte root page into a SummaryData whose
 * extras list is the ordered sequence of tree and measurement entries, and findActivePage picks a
 * root page by scanning page epochs. parseTree walks extras into a flat ConfigTree of customer,
 * object and sub-object nodes, linking them to parents through a stack driven by the hasChild and
 * isLastChild flags. loadMeasurements then reads each node's measurement pages into extra child
 * sections, and seedCustomerRoot nests the flat nodes by parent id through RecordQuery. The
 * instance fields pos and measureCount are shared between these steps and reset at the start of
 * parseTree and loadMeasurements.
 */
package app.data;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.bytes.ByteArrays;
import app.util.AppUtils;
import protocol.BlockSource;

import org.json.JSONObject;

public class ConfigTreeParser {
    /**
     * Running weight of the current customer: parseTree adds 2 for each enabled and visible
     * measurement entry and 1 for any other, and loadMeasurements reuses it as the sum of all
     * customer weights.
     */
    private int measureCount;
    /**
     * Count of measurement entries seen so far in the current parseTree pass; subtracting it from
     * the extras index gives node ids that skip measurement entries, so extras 1 (tree), 2
     * (measurement), 3 (tree) yield ids 1 and 2.
     */
    private int pos;
    private BlockSource source;
    private static final String logTag = "c";
    /**
     * Byte offsets of the five customer text fields inside a customer page, paired index by index
     * with lengths; parseTree reads them in the order name, city, zip code, address, attention.
     */
    private static int[] offsets = new int[]{4, 78, 116, 131, 205};
    private static int[] lengths = new int[]{74, 38, 15, 74, 74};

    /**
     * Both counters start at zero; the source supplies every page this parser reads.
     */
    public ConfigTreeParser(BlockSource source) {
        this.pos = 0;
        this.measureCount = 0;
        this.source = source;
    }

    /**
     * A null or empty filter accepts every name; otherwise only names present in the list pass,
     * compared with List.contains.
     */
    private boolean matchesFilter(List<String> filter, String name) {
        return filter == null || filter.size() <= 0 || filter.contains(name);
    }

    /**
     * Each step reads four consecutive measurement pages, hands them to ChunkLoader.loadSections
     * as one batch and appends whatever sections it puts into the list. The node's measures list
     * must hold a multiple of four entries; a trailing partial group makes get(index + n) throw
     * IndexOutOfBoundsException.
     */
    private List<ConfigNode> readMeasurements(ConfigNode node, int total) {
        ArrayList result = new ArrayList();
        Log.e(logTag + "_GetMeasData", node.name);

        // Measurement pages are read in groups of four
        for (int index = 0; index < node.measures.size(); index += 4) {
            ArrayList pages = new ArrayList(4);
            pages.add(this.source.readPage(node.measures.get(index).page));
            pages.add(this.source.readPage(node.measures.get(index + 1).page));
            pages.add(this.source.readPage(node.measures.get(index + 2).page));
            pages.add(this.source.readPage(node.measures.get(index + 3).page));
            ArrayList<ConfigNode> sections = new ArrayList<>();
            ChunkLoader.loadSections(pages, sections);
            result.addAll(sections);
        }

        return result;
    }

    /**
     * Builds the display tree: a type-0 root with one type-1 page per customer from listRoots,
     * each holding its objects from buildObjects and a type-4 node per item of its groups. The
     * customer's priority is the sum of its objects' priorities plus one per item, and its depth
     * is the sum of its objects' depths.
     */
    private static TreeNode seedCustomerRoot(ConfigTree tree) {
        RecordQuery query = new RecordQuery(tree);

        TreeNode root = new TreeNode((byte) 0);

        List<ConfigNode> customers = query.listRoots();
        for (ConfigNode customer : customers) {

            Log.d("TESTFIELD/CUSTOMER", "Customer: " + customer.name);

            JSONObject jsonCustomer = null;
            try {
                // The JSONObject subclass fills itself in an instance initializer; put can throw
                // the checked JSONException, which is why the block sits inside try.
                jsonCustomer = new JSONObject() {
                    {
                        put("Name", customer.name);
                        put("ID", customer.id);
                        put("Address", customer.address);
                        put("City", customer.city);
                        put("ZipCode", customer.zipCode);
                        put("Attention", customer.attention);
                        put("IDparent", customer.parentId);
                    }
                };
            } catch (Exception ignored) {
            }

            TreeNode customerPage = new TreeNode(jsonCustomer.toString(), (byte) 1);
            customerPage.setLabel(customer.name);

            // Objects are looked up by the customer's id, and their labels extend the customer's
            // label.
            List<TreeNode> builtObjects = buildObjects(query, customer.name, customerPage.getLabel(), customer.id);
            for (TreeNode obj : builtObjects) {
                customerPage.setPriority(customerPage.getPriority() + obj.getPriority());
                customerPage.setDepth(customerPage.getDepth() + obj.getDepth());
            }
            customerPage.addChildren(builtObjects);

            List<ConfigNode> groups = customer.children;
            for (ConfigNode group : groups) {

                List<ConfigItem> groupItems = group.items;
                for (ConfigItem item : groupItems) {

                    // Each item node receives every item of every subgroup of the same group, so
                    // with two items and one subgroup of three items, both item nodes get the same
                    // three type-5 children.
                    TreeNode itemNode = new TreeNode(item, (byte) 4);
                    itemNode.setLabel(customerPage.getLabel());

                    List<ConfigNode> subGroups = group.children;
                    for (ConfigNode subGroup : subGroups) {

                        List<ConfigItem> subGroupItems = subGroup.items;
                        for (ConfigItem subItem : subGroupItems) {

                            TreeNode subItemNode = new TreeNode(subItem, (byte) 5);
                            subItemNode.setLabel(customerPage.getLabel());
                            itemNode.addChild(subItemNode);
                        }
                    }
                    customerPage.addChild(itemNode);
                    customerPage.setPriority(customerPage.getPriority() + 1);
                }
            }
            customerPage.setDepth(customerPage.getDepth());


            root.addChild(customerPage);
            Log.d("TESTFIELD/CUSTOMER", "-------------------------------------------");
        }


        return root;
    }

    /**
     * Builds one type-2 page per object whose parent is the customer id, labelled with the parent
     * title plus " › name", so customer North and object Pump give "North › Pump". Sub-objects are
     * attached only when at least one exists, adding their priorities and depths to the object's;
     * each item then adds 1 to priority.
     */
    private static List<TreeNode> buildObjects(RecordQuery query, String customerName, String parentTitle, int customerId) {
        List<TreeNode> result = new ArrayList<>();
        List<ConfigNode> objects = query.listByParentAndType(customerId, (byte) 2);

        for (ConfigNode object : objects) {

            Log.d("TESTFIELD/OBJECT", "  " + customerName + " object: " + object.name + "  id: " + object.id + " parent id: " + object.parentId);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject() {
                    {
                        put("Name", object.name);
                        put("IDparent", object.parentId);
                        put("ID", object.id);
                    }
                };
            } catch (Exception ignored) {
            }

            TreeNode objectPage = new TreeNode(jsonObject.toString(), (byte) 2);
            objectPage.setLabel(parentTitle + formatPath(object.name));

            // The same query runs again at the start of buildSubObjects, so an object with
            // sub-objects is queried twice.
            if(query.listByParentAndType(object.id, (byte) 3).size() > 0) {
                List<TreeNode> nestedObjects = buildSubObjects(query, object.name, objectPage.getLabel(), object.id);
                for (TreeNode obj : nestedObjects) {
                    objectPage.setPriority(objectPage.getPriority() + obj.getPriority());
                    objectPage.setDepth(objectPage.getDepth() + obj.getDepth());
                }
                objectPage.addChildren(nestedObjects);
            }
            Log.d("TESTFIELD/OBJECT", "  ");


            List<ConfigNode> groups = object.children;
            for (ConfigNode group : groups) {

                List<ConfigItem> groupItems = group.items;
                for (ConfigItem item : groupItems) {

                    // Items and subgroup items are attached exactly as in seedCustomerRoot,
                    // labelled with the object's label.
                    TreeNode itemNode = new TreeNode(item, (byte) 4);
                    itemNode.setLabel(objectPage.getLabel());


                    List<ConfigNode> subGroups = group.children;
                    for (ConfigNode subGroup : subGroups) {

                        List<ConfigItem> subGroupItems = subGroup.items;
                        for (ConfigItem subItem : subGroupItems) {

                            TreeNode subItemNode = new TreeNode(subItem, (byte) 5);
                            subItemNode.setLabel(objectPage.getLabel());
                            itemNode.addChild(subItemNode);
                        }
                    }
                    objectPage.addChild(itemNode);
                    objectPage.setPriority(objectPage.getPriority() + 1);
                }
            }
            // Unlike customer and sub-object pages, an object page adds 1 to its own depth, so
            // each object contributes its own level to the customer's summed depth.
            objectPage.setDepth(objectPage.getDepth() + 1);

            result.add(objectPage);
        }
        return result;
    }

    /**
     * Recursively builds type-3 pages for the type-3 children of objectId, so labels grow by one "
     * › name" segment per level, such as "North › Pump › Motor". Recursion stops at a sub-object
     * with no type-3 children. The customerName parameter receives the parent's name and is only
     * logged.
     */
    private static List<TreeNode> buildSubObjects(RecordQuery query, String customerName, String parentTitle, int objectId) {
        List<TreeNode> result = new ArrayList<>();
        List<ConfigNode> subObjects = query.listByParentAndType(objectId, (byte) 3);
        for (ConfigNode subObject : subObjects) {


            Log.d("TESTFIELD/SUBOBJECT", "      " + customerName + " subObject: " + subObject.name + "  id: " + subObject.id + " parent id: " + subObject.parentId);

            JSONObject jsonSubObject = null;
            try {
                jsonSubObject = new JSONObject() {
                    {
                        put("Name", subObject.name);
                        put("IDparent", subObject.parentId);
                        put("ID", subObject.id);
                    }
                };
            } catch (Exception ignored) {
            }

            TreeNode subObjectPage = new TreeNode(jsonSubObject.toString(), (byte) 3);
            subObjectPage.setLabel(parentTitle + formatPath(subObject.name));

            if(query.listByParentAndType(subObject.id, (byte) 3).size() > 0) {
                List<TreeNode> nestedObjects = buildSubObjects(query, subObject.name, subObjectPage.getLabel(), subObject.id);
                for (TreeNode obj : nestedObjects) {
                    subObjectPage.setPriority(subObjectPage.getPriority() + obj.getPriority());
                    subObjectPage.setDepth(subObjectPage.getDepth() + obj.getDepth());
                }
                subObjectPage.addChildren(nestedObjects);
            }


            List<ConfigNode> groups = subObject.children;
            for (ConfigNode group : groups) {

                List<ConfigItem> groupItems = group.items;
                for (ConfigItem item : groupItems) {

                    TreeNode itemNode = new TreeNode(item, (byte) 4);
                    itemNode.setLabel(subObjectPage.getLabel());


                    List<ConfigNode> subGroups = group.children;
                    for (ConfigNode subGroup : subGroups) {

                        List<ConfigItem> subGroupItems = subGroup.items;
                        for (ConfigItem subItem : subGroupItems) {

                            TreeNode subItemNode = new TreeNode(subItem, (byte) 5);
                            subItemNode.setLabel(subObjectPage.getLabel());
                            itemNode.addChild(subItemNode);
                        }
                    }
                    subObjectPage.addChild(itemNode);
                    subObjectPage.setPriority(subObjectPage.getPriority() + 1);
                }
            }
            subObjectPage.setDepth(subObjectPage.getDepth());
            Log.d("TESTFIELD/SUBOBJECT", "  ");
            result.add(subObjectPage);
        }
        return result;
    }

    /**
     * Returns the separator " › " followed by the name, or an empty string when the name is null
     * or empty, so appending it leaves the label unchanged.
     */
    private static String formatPath(String name) {
        if (!TextUtils.isEmpty(name)) {
            return " \u203a " + name;
        } else {
            return "";
        }
    }

    /**
     * For each node with measurement entries, appends the sections read from them to the node's
     * children, where seedCustomerRoot later walks them as groups; total is passed through to
     * readMeasurements.
     */
    private void processMeasurements(ConfigTree tree, int total) {
        for (int i = 0; i < tree.nodes.size(); i++) {

            if (tree.nodes.get(i).measures.size() != 0) {

                List<ConfigNode> measurementNodes = this.readMeasurements(tree.nodes.get(i), total);

                for (ConfigNode child : measurementNodes) {
                    tree.nodes.get(i).children.add(child);
                }
            }
        }

    }

    /**
     * Converts the flat extras list into ConfigTree nodes. A node's id is its entry index minus
     * the measurement entries seen before it, and its parentId is the top of the parents stack
     * when its page is read. Parsing stops and returns what has been built when an eleventh
     * customer page appears.
     */
    public ConfigTree parseTree(SummaryData meta, List<String> filter) {

        this.pos = 0;
        this.measureCount = 0;

        // measures buffers measurement entries until the next object or sub-object page; parents
        // is a stack of ids of pages flagged hasChild.
        ArrayList measures = new ArrayList();
        ArrayList parents = new ArrayList();

        int customerCount = 0;

        int customerId = 0;
        ConfigTree config = new ConfigTree();

        // The loop starts at 1, so extras[0] is never parsed. isMeasurement entries are measurement
        // points; all others are tree pages with a type word at byte 0 and a page number at byte
        // 2.
        for (int i = 1; i < meta.extras.size(); i++) {


            if (!meta.extras.get(i).isMeasurement) {
                byte[] bytes = this.source.readPage(meta.extras.get(i).page);
                int pageId = ByteArrays.readUint16At(bytes, 0);
                int pageNumber = ByteArrays.readUint16At(bytes, 2);
                Log.e("generateConfig", "Config Tree: Tree Page Lenght = " + bytes.length + "> " + AppUtils.toHexString(bytes, 2) + " >" + pageId + "_" + pageNumber);

                ConfigNode node;
                if (pageId == 275) {
                    ++customerCount;
                    // The count rises before the filter check, so the limit of ten applies to all
                    // customer pages, not only the ones kept.
                    if (customerCount == 11) {
                        Log.e("generateConfig", "Structure Error: Customer > 10");
                        return config;
                    }

                    // The filter is matched against the decoded name field before any node is
                    // built; a rejected customer adds no node and pushes no parent.
                    if (this.matchesFilter(filter, NineBitTextCodec.decode(ByteArrays.copyRange(bytes, offsets[0], lengths[0])))) {

                        // Store the measurement count gathered for the previous customer
                        if (customerId != 0 && this.measureCount != 0) {
                            for (int j = 0; j < config.nodes.size(); j++) {
                                if (config.nodes.get(j).id == customerId) {
                                    // The previous customer's node is found by id; measureCount is
                                    // cleared only when that node is found.
                                    config.nodes.get(j).weight = measureCount;
                                    this.measureCount = 0;
                                    break;
                                }
                            }
                        }

                        // A kept customer becomes the one whose weight the next kept customer will
                        // store.
                        customerId = i - this.pos;
                        // Each field is boxed into a Byte[] and unboxed again before decoding;
                        // list index follows the offsets index.
                        List customerFields = new ArrayList();
                        for (int j = 0; j < offsets.length; j++) {
                            customerFields.add(ByteArrays.box(ByteArrays.copyRange(bytes, offsets[j], lengths[j])));
                        }

                        node = new ConfigNode();
                        node.id = customerId;
                        node.parentId = 0;
                        node.page = pageNumber;
                        node.type = 1;
                        node.name = NineBitTextCodec.decode(ByteArrays.unbox(((Byte[]) customerFields.get(0))));
                        node.city = NineBitTextCodec.decode(ByteArrays.unbox(((Byte[]) customerFields.get(1))));
                        node.zipCode = NineBitTextCodec.decode(ByteArrays.unbox(((Byte[]) customerFields.get(2))));
                        node.address = NineBitTextCodec.decode(ByteArrays.unbox(((Byte[]) customerFields.get(3))));
                        node.attention = NineBitTextCodec.decode(ByteArrays.unbox(((Byte[]) customerFields.get(4))));

                        // A customer with children becomes the top of the parents stack, so the
                        // following object pages attach to it.
                        if (meta.extras.get(i).hasChild) {
                            parents.add(i - this.pos);
                        }

                        Log.e("generateConfig", "Customer: " + node.name + "- Page: " + node.page + ", Has Child: " + meta.extras.get(i).hasChild + ", lastChild: " + meta.extras.get(i).isLastChild);
                        config.nodes.add(node);

                    }
                } else if (pageId == 74) {
                    // Page type 74 becomes a type-2 object node whose name is decoded from the
                    // bytes starting at offset 4.
                    byte[] nameBytes = ByteArrays.copyRange(bytes, 4, 74);
                    node = new ConfigNode();
                    // Measurement entries collected since the last object page move onto this
                    // node, and the buffer is emptied before the parent check below.
                    if (measures.size() != 0) {
                        node.measures = new ArrayList();
                        node.measures.addAll(measures);
                        measures.clear();
                    }

                    node.id = i - this.pos;
                    // With an empty parents stack the node is built but not added to config.
                    if (parents.size() - 1 >= 0) {
                        node.parentId = (Integer) parents.get(parents.size() - 1);
                        node.page = pageNumber;
                        node.type = 2;
                        node.name = NineBitTextCodec.decode(nameBytes);

                        // The isLastChild flag marks the last child of the current parent, so that
                        // parent is popped before this page's own id is pushed. Swapping the two
                        // steps would pop the page that was just pushed.
                        if (meta.extras.get(i).isLastChild) {
                            parents.remove(parents.size() - 1);
                        }

                        if (meta.extras.get(i).hasChild) {
                            parents.add(i - this.pos);
                        }

                        Log.e("generateConfig", "OBJ: " + node.name + "- Page: " + node.page + ", Has Child: " + meta.extras.get(i).hasChild + ", lastChild: " + meta.extras.get(i).isLastChild);
                        config.nodes.add(node);
                    }


                } else if (pageId == 38) {
                    // Type 38 pages follow the same stack rules as type 74 but become type-3 nodes
                    // decoded from a shorter byte range.
                    byte[] nameBytes = ByteArrays.copyRange(bytes, 4, 38);
                    node = new ConfigNode();
                    if (measures.size() != 0) {
                        node.measures = new ArrayList();
                        node.measures.addAll(measures);
                        measures.clear();
                    }

                    node.id = i - this.pos;
                    if (parents.size() - 1 >= 0) {
                        node.parentId = (Integer) parents.get(parents.size() - 1);
                        node.page = pageNumber;
                        node.type = 3;
                        node.name = NineBitTextCodec.decode(nameBytes);

                        if (meta.extras.get(i).isLastChild) {
                            parents.remove(parents.size() - 1);
                        }

                        if (meta.extras.get(i).hasChild) {
                            parents.add(i - this.pos);
                        }

                        Log.e("generateConfig", "SUBOBJ: " + node.name + "- Page: " + node.page + ", Has Child: " + meta.extras.get(i).hasChild + ", lastChild: " + meta.extras.get(i).isLastChild);
                        config.nodes.add(node);
                    }


                } else {
                    // Any other page type is still added, as a type-2 node named "UnknownPage", so
                    // the parents stack keeps following the flags; with no parent its parentId is
                    // -1.
                    Log.e("generateConfig", "Config Tree: Bad Page = " + meta.extras.get(i).page + ", HasChild = " + meta.extras.get(i).hasChild + ", LastChild = " + meta.extras.get(i).isLastChild);
                    node = new ConfigNode();
                    node.id = i - this.pos;
                    node.parentId = (parents.size() - 1 >= 0) ? (Integer) parents.get(parents.size() - 1) : -1;
                    node.page = pageNumber;
                    node.type = 2;
                    node.name = "UnknownPage";

                    if (meta.extras.get(i).isLastChild) {
                        parents.remove(parents.size() - 1);
                    }

                    if (meta.extras.get(i).hasChild) {
                        parents.add(i - this.pos);
                    }

                    Log.e("generateConfig", "SUBOBJ: " + node.name + "- Page: " + node.page + ", Has Child: " + meta.extras.get(i).hasChild + ", LastChild: " + meta.extras.get(i).isLastChild);
                    config.nodes.add(node);


                }
            } else {
                // Measurement point entry: attached to the next object page
                if (meta.extras.get(i).enabled && meta.extras.get(i).visible) {
                    // Both branches advance pos, so later node ids skip this entry whatever its
                    // flags.
                    this.measureCount += 2;
                    this.pos++;
                } else {
                    this.measureCount += 1;
                    this.pos++;
                }
                Log.i("generateConfig", "MeasPoint - " + meta.extras.get(i).page);
                // Every measurement entry is buffered; only the weight depends on enabled and
                // visible.
                measures.add(meta.extras.get(i));
            }
        }

        return config;
    }

    /**
     * loadMeasurements must run before seedCustomerRoot, since it adds measurement sections to node
     * children, which the display tree reads as groups.
     */
    public TreeNode generateTree(SummaryData meta, List<String> filter) {
        // Measurement pages are read from the entries that parseTree buffered onto each node.
        ConfigTree tree = this.parseTree(meta, filter);

        this.loadMeasurements(tree);

        return seedCustomerRoot(tree);

    }

    /**
     * Decodes a 1056-byte root page; any other length gives an empty SummaryData. The words at 904
     * to 912 hold insertIndex, pageCount, removeEnd, overrideIndex and overrideEntry; the values
     * read from 914 to 920 are discarded.
     */
    public SummaryData generateTreeRoot(byte[] data) {
        if (data.length == 1056) {
            SummaryData summary = new SummaryData();

            summary.insertIndex = ByteArrays.readUint16At(data, 904);
            summary.pageCount = ByteArrays.readUint16At(data, 906);
            summary.removeEnd = ByteArrays.readUint16At(data, 908);
            summary.overrideIndex = ByteArrays.readUint16At(data, 910);
            summary.overrideEntry = ByteArrays.readUint16At(data, 912);
            ByteArrays.readUint16At(data, 914);
            ByteArrays.readUint16At(data, 916);
            ByteArrays.readUint16At(data, 918);
            ByteArrays.readUint32At(data, 920);
            summary.groups = new ArrayList<>();

            // Sixteen four-byte group slots lie between 924 and 988, each holding a leaf page
            // number and a word count.
            int leafOffset = 924;
            int position = 988;

            int index;
            SummaryEntry entry;
            while (leafOffset < position) {
                entry = new SummaryEntry();
                entry.page = ByteArrays.readUint16At(data, leafOffset);
                entry.count = ByteArrays.readUint16At(data, leafOffset + 2);
                Log.d("generateTreeRoot", "Config Tree Root: Tree Leaf: Page Nr: " + entry.page + ", Count: " + entry.count);


                // A slot with count 0 reads no leaf page and leaves values unset, but is still
                // added to groups and skipped when extras is built.
                if (entry.count != 0) {
                    entry.values = new ArrayList();
                    byte[] leafPage = this.source.readPage(entry.page);
                    // entry.count counts 16-bit words, so index runs over count*2 bytes of the leaf
                    // page.
                    index = 0;

                    // Each entry word: bits 0-12 page number, bit 15 measurement point flag
                    while (index < entry.count * 2) {
                        Attributes attributes = new Attributes();
                        int raw = ByteArrays.readUint16At(leafPage, index);
                        // Mask 0x1fff keeps bits 0-12 (0-8191). Bits 13 and 14 mean enabled and
                        // visible when clear for measurement entries, and last child and has child
                        // when set for the others. For example, 0x8005 is a measurement on page 5
                        // that is enabled and visible, and 0x6003 is page 3, a last child with
                        // children.
                        attributes.page = raw & 0x1fff;
                        attributes.isMeasurement = (raw >> 15 & 1) == 1;
                        if (attributes.isMeasurement) {
                            attributes.enabled = (raw >> 13 & 1) == 0;
                            attributes.visible = (raw >> 14 & 1) == 0;
                        } else {
                            attributes.isLastChild = (raw >> 13 & 1) == 1;
                            attributes.hasChild = (raw >> 14 & 1) == 1;
                        }
                        entry.values.add(attributes);
                        index += 2;
                    }
                }
                summary.groups.add(entry);
                leafOffset += 4;
            }

            summary.indices = new ArrayList();

            // Thirty-two words from 988 up to 1052 are stored as indices; 1052 itself is where
            // findActivePage reads the page type.
            for (position = 988; position < 1052; position += 2) {
                summary.indices.add(ByteArrays.readUint16At(data, position));
            }
            summary.items = new ArrayList();

            // pageCount words from the start of the root page are decoded with the same bit layout
            // as the leaf entries.
            for (position = 0; position < summary.pageCount * 2; position += 2) {
                Attributes attributes = new Attributes();
                int raw = ByteArrays.readUint16At(data, position);
                attributes.page = raw & 0x1fff;
                attributes.isMeasurement = (raw >> 15 & 1) == 1;
                if (attributes.isMeasurement) {
                    attributes.enabled = (raw >> 13 & 1) == 0;
                    attributes.visible = (raw >> 14 & 1) == 0;
                } else {
                    attributes.isLastChild = (raw >> 13 & 1) == 1;
                    attributes.hasChild = (raw >> 14 & 1) == 1;
                }

                summary.items.add(attributes);
            }
            summary.extras = new ArrayList();

            // Group values are concatenated in slot order to form the base extras list before
            // items are merged in.
            for (position = 0; position < summary.groups.size(); ++position) {
                if (summary.groups.get(position).count != 0) {
                    summary.extras.addAll(summary.groups.get(position).values);
                }
            }

            // With no group entries the list is just items. Otherwise items are inserted at
            // insertIndex and the range from insertIndex+pageCount up to removeEnd is removed. With
            // 10 group entries, insertIndex 3, pageCount 2 and removeEnd 7, positions 5 and 6
            // (originally group entries 3 and 4) are dropped, leaving 10. subList throws if
            // removeEnd is below insertIndex+pageCount or above the list size.
            if (summary.extras.size() == 0) {
                summary.extras.addAll(summary.items);
            } else {
                if (summary.pageCount != 0) {
                    summary.extras.addAll(summary.insertIndex, summary.items);
                }

                if (summary.removeEnd != 0) {
                    summary.extras.subList(summary.insertIndex + summary.pageCount, summary.removeEnd).clear();
                }
            }

            // 65535 means no override. Any other overrideIndex is an index into extras whose entry
            // is replaced by the word in overrideEntry, and it must be below extras.size().
            if (summary.overrideIndex != 65535) {
                Attributes replacement = new Attributes();
                int raw = summary.overrideEntry;
                replacement.page = raw & 0x1fff;
                replacement.isMeasurement = (raw >> 15 & 1) == 1;
                if (replacement.isMeasurement) {
                    replacement.enabled = (raw >> 13 & 1) == 0;
                    replacement.visible = (raw >> 14 & 1) == 0;
                } else {
                    replacement.isLastChild = (raw >> 13 & 1) == 1;
                    replacement.hasChild = (raw >> 14 & 1) == 1;
                }

                // set replaces the entry in place, so the list length does not change.
                summary.extras.set(summary.overrideIndex, replacement);
            }
            Log.e("generateTree", "Config Tree Root: entry Count: " + summary.items.size() + ", AllEntrry Count" + summary.extras.size());

            return summary;
        } else {
            return new SummaryData();
        }
    }

    /**
     * Sums the weights of type-1 nodes into measureCount and passes that total to
     * processMeasurements; pos is reset alongside it.
     */
    public void loadMeasurements(ConfigTree tree) {
        this.pos = 0;
        this.measureCount = 0;


        for (int index = 0; index < tree.nodes.size(); ++index) {
            if (tree.nodes.get(index).type == 1) {
                this.measureCount += tree.nodes.get(index).weight;
            }
        }

        this.processMeasurements(tree, this.measureCount);
    }

    /**
     * Returns the page before the first drop in the epoch word at 920 among pages whose type word
     * at 1052 is 0. With epochs 5, 6, 7, 3 on pages 0 to 3, page 2 is returned.
     */
    public byte[] findActivePage() throws MissingPageException {
        // Root pages are scanned in order; the one before the epoch stops rising is the active one
        int previousEpoch = 0;
        for (int i = 0; i < 256; ++i) {
            byte[] page = this.source.readPage(i);

            int pageType = ByteArrays.readUint16At(page, 1052);
            Log.d(logTag, "Page type: " + pageType + "=0x" + String.format("%04X", pageType));

            // Since previousEpoch starts at 0 and epochs are unsigned 16-bit values, page 0 can
            // never show a drop, so i - 1 is never -1 on this path.
            if (pageType == 0) {
                int epoch = ByteArrays.readUint16At(page, 920);
                Log.d(logTag, "Page: " + i + " Epoch: " + previousEpoch + " Offset: " + i * 1056);
                if (previousEpoch > epoch) {
                    return this.source.readPage(i - 1);
                }

                // On the last page a still rising epoch returns that page, while an equal epoch
                // returns the page before it.
                if (i == 255) {
                    return previousEpoch < epoch ? page : this.source.readPage(i - 1);
                }

                previousEpoch = epoch;
            } else if (i != 0) {
                Log.e(logTag, "Page root: error " + pageType + "=0x" + String.format("%04X", pageType));
                return this.source.readPage(i - 1);
            }
        }

        throw new MissingPageException();
    }
}
