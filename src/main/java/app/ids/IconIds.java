/*
 * Holds one fixed integer identifier, named for a done action icon.
 */
package app.ids;

public final class IconIds {
    public static final int ic_action_done = 2131230836;
}
