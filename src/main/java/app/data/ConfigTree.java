package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The flat list of nodes read from the meter's customer tree. */
public class ConfigTree implements Serializable {
    public List<ConfigNode> nodes = new ArrayList<>();
}
