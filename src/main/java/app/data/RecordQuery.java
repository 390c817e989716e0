/*
 * Answers parent and type lookups over a ConfigTree's node list by scanning every node on each
 * call and returning the matches in a new list, in the store's iteration order; roots are the
 * nodes whose parentId is 0.
 */
package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


public class RecordQuery implements Serializable {
    private final ConfigTree store;

    public RecordQuery(ConfigTree store) {
        this.store = store;
    }

    /**
     * A parentId that no node has gives an empty list, never null.
     */
    public List<ConfigNode> listByParent(int parentId) {
        List<ConfigNode> items = new ArrayList<>();
        for (ConfigNode item : store.nodes) {
            if (item.parentId == parentId) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * A node must match both parentId and type.
     */
    public List<ConfigNode> listByParentAndType(int parentId, byte type) {
        List<ConfigNode> items = new ArrayList<>();
        for (ConfigNode item : store.nodes) {
            if (item.parentId == parentId && item.type == type) {
                items.add(item);
            }
        }
        return items;
    }

    public List<ConfigNode> listRoots() {
        return listByParent(0);
    }
}
