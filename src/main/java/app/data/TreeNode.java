/*
 * Builds a tree of typed nodes, each holding a label, an arbitrary value and a type byte fixed at
 * construction. addChild links a child to its parent, and the accessors read the value by type: as
 * a ConfigItem for types 4 and 5, or as JSON text for other non-zero types.
 */
package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TreeNode implements Serializable {
    private int depth = 0;
    private int priority = 0;
    private TreeNode parent;
    private String label;
    private Object value;
    private final byte type;
    private final List<TreeNode> children = new ArrayList<>();

    private String randomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Sets the child's parent and appends it, returning this parent for chaining. It does not
     * detach the node from a previous parent and does not update depth.
     */
    public TreeNode addChild(TreeNode node) {
        node.parent = this;
        children.add(node);
        return this;
    }

    public TreeNode addChildren(Collection<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            addChild(node);
        }
        return this;
    }

    /**
     * Read-only view backed by the live list, so later additions show through.
     */
    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Only types 4 and 5 are accepted and others throw before any cast; a value that is not a
     * ConfigItem still fails the cast.
     */
    public ConfigItem getMeasure() {
        if (type == 4 || type == 5)
            return (ConfigItem) value;
        else {
            throw new java.lang.ClassCastException("This is not measure type!");
        }
    }

    public int getPriority() {
        return priority;
    }

    public List<TreeNode> getChildrenOfType(int type) {
        List<TreeNode> list = new ArrayList<>();
        for (TreeNode node : getChildren()) {
            if (node.getType() == type)
                list.add(node);
        }
        return list;
    }

    public int getDepth() {
        return depth;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Parses value as a JSON object on each call and returns the string under key. A parse failure
     * or missing key is printed and gives null, while a non-String value throws
     * ClassCastException.
     */
    public String getJsonValue(String key) {
        if (type == 0 || type == 4 || type == 5) {
            throw new java.lang.IllegalStateException("Cannot use this method to VALUE access!");
        } else {
            try {
                JSONObject jobj = new JSONObject((String) value);
                return jobj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public TreeNode() {
        type = 0;
        randomId();
    }

    public TreeNode(byte type) {
        this.type = type;
        randomId();
    }

    public TreeNode(Object val, byte type) {
        randomId();
        value = val;
        this.type = type;
    }
}
