/*
 * Groups fixed integer view ids as public static final int fields, named top, start, parent,
 * spread, wrap and so on. Callers refer to the ids by name, and the class holds no state or
 * behaviour.
 */
package ui.ids;

public final class ViewIdConstants {
    public static final int bottom = 2131296408;
    public static final int end = 2131296497;
    public static final int gone = 2131296549;
    public static final int invisible = 2131296568;
    public static final int left = 2131296586;
    public static final int packed = 2131296682;
    public static final int parent = 2131296686;
    public static final int percent = 2131296689;
    public static final int right = 2131296708;
    public static final int spread = 2131296792;
    public static final int spread_inside = 2131296793;
    public static final int start = 2131296798;
    public static final int top = 2131296851;
    public static final int wrap = 2131296893;

    /**
     * The private constructor stops instantiation, so only the static fields are used.
     */
    private ViewIdConstants() {
    }
}
