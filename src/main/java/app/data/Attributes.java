package app.data;

import java.io.Serializable;

/**
 * Plain mutable holder. Fields default to false and 0.
 */
public class Attributes implements Serializable {

    public boolean locked;
    public boolean readOnly;
    public boolean visible;
    public boolean enabled;
    public boolean hidden;
    public int size;

}
