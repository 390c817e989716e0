package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the meter's customer tree (customer, object, sub-object or measurement group) as read
 * from its memory pages.
 */
public class ConfigNode implements Serializable {
    public int id;
    public int parentId;
    public int page;
    public int type;
    public int weight;
    public String name;
    public String city;
    public String zipCode;
    public String address;
    public String attention;
    public String title;
    public List<Attributes> measures = new ArrayList<>();
    public List<ConfigNode> children = new ArrayList<>();
    public List<ConfigItem> items = new ArrayList<>();
}
