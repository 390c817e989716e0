/*
 * Two fixed integer identifiers, named for a flip view's front and rear.
 */
package app.ids;

public final class FlipViewIds {
    public static final int flipview_front = 2131492935;
    public static final int flipview_rear  = 2131492936;
}
