/*
 * Holds named int constants whose values rise in the ASCII order of their names, from alpha at
 * 2130968618 to ttcIndex at 2130969226. As static final ints set to literals they are compile-time
 * constants that javac copies into each class reading them, so a changed value needs those classes
 * recompiled.
 */
package app.resources.ids;

public final class AttrIds {
    public static final int alpha = 2130968618;
    /**
     * Values are not contiguous: font is 2130968836, and the next name, fontProviderAuthority, is
     * 2130968838.
     */
    public static final int font = 2130968836;
    public static final int fontProviderAuthority = 2130968838;
    public static final int fontProviderCerts = 2130968839;
    public static final int fontProviderFetchStrategy = 2130968840;
    public static final int fontProviderFetchTimeout = 2130968841;
    public static final int fontProviderPackage = 2130968842;
    public static final int fontProviderQuery = 2130968843;
    public static final int fontProviderSystemFontFamily = 2130968844;
    public static final int fontStyle = 2130968845;
    public static final int fontVariationSettings = 2130968846;
    public static final int fontWeight = 2130968847;
    public static final int lStar = 2130968899;
    public static final int nestedScrollViewStyle = 2130969042;
    public static final int queryPatterns = 2130969067;
    public static final int shortcutMatchRequired = 2130969094;
    public static final int ttcIndex = 2130969226;
}
