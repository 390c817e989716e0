/*
 * Holds one tagged value, typed as double, boolean or long, plus its text form; each typed
 * constructor fills only its own field and sets text to the value's string, so 2.5 gives "2.5".
 */
package app.data;

import java.io.Serializable;

public class Attribute implements Serializable {
    public int tagCode;
    public String text;
    public boolean boolValue;
    public double doubleValue;
    public long longValue;

    public Attribute() {
    }

    public float asFloat() {
        return (float) this.doubleValue;
    }

    public int asInt() {
        // The cast keeps only the low 32 bits, so longs outside int range wrap.
        return (int) this.longValue;
    }

    public Attribute(int tagCode, double value) {
        this.tagCode = tagCode;
        this.doubleValue = value;
        this.text = "" + value;
    }

    public Attribute(int tagCode, boolean value) {
        this.tagCode = tagCode;
        this.boolValue = value;
        this.text = "" + value;
    }

    public Attribute(int tagCode, long value) {
        this.tagCode = tagCode;
        this.longValue = value;
        this.text = "" + value;
    }
}
