/*
 * Holds four fixed integer identifiers, named for scale and middle-axis grow or shrink animations.
 */
package app.ids;

public final class AnimationIds {
    public static final int grow_from_middle_x_axis = 2130772007;
    public static final int scale_down = 2130772008;
    public static final int scale_up = 2130772009;
    public static final int shrink_to_middle_x_axis = 2130772010;
}
