/*
 * Holds five public boolean flags and a page number as mutable, serializable fields with no logic.
 */
package app.data;

import java.io.Serializable;

public class Attributes implements Serializable {

    public boolean isLastChild;
    public boolean isMeasurement;
    public boolean visible;
    public boolean enabled;
    public boolean hasChild;
    public int page;

}
