package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One measurement read from the meter's memory: its attributes (tag code and value), its id (the
 * measurement time in ms, taken from attribute 906) and its tab (the measurement type).
 */
public class ConfigItem implements Serializable {
    public List<Attribute> attributes = new ArrayList<>();
    public long id;
    public int tab;
}
