/*
 * Pairs one fixed array of 21 attribute identifiers with named index constants, 0 to 20, each of
 * which gives a position in that array.
 */
package app.ids;

public final class FlipViewStyleable {
    /**
     * Order matters: each index constant below counts from the start of this array, so adding,
     * removing or reordering an entry shifts which identifier every later constant reaches.
     */
    public static final int[] FlipView = {
        2130968620, 2130968621, 2130968622, 2130968623, 2130968686, 2130968789,
        2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968882,
        2130968883, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076,
        2130969077, 2130969078, 2130969079
    };

    /**
     * The constants run without gaps from 0 to 20, one for each array entry; for example
     * FlipView_frontImage, 8, reaches the ninth identifier and FlipView_rearLayout, 20, reaches
     * the last.
     */
    public static final int FlipView_animateDesignLayoutOnly           = 0;
    public static final int FlipView_animateRearImage                  = 1;
    public static final int FlipView_animationDuration                 = 2;
    public static final int FlipView_anticipateInAnimationTime         = 3;
    public static final int FlipView_checked                           = 4;
    public static final int FlipView_enableInitialAnimation            = 5;
    public static final int FlipView_frontBackground                   = 6;
    public static final int FlipView_frontBackgroundColor              = 7;
    public static final int FlipView_frontImage                        = 8;
    public static final int FlipView_frontImagePadding                 = 9;
    public static final int FlipView_frontLayout                       = 10;
    public static final int FlipView_initialLayoutAnimation            = 11;
    public static final int FlipView_initialLayoutAnimationDuration    = 12;
    public static final int FlipView_rearBackground                    = 13;
    public static final int FlipView_rearBackgroundColor               = 14;
    public static final int FlipView_rearImage                         = 15;
    public static final int FlipView_rearImageAnimation                = 16;
    public static final int FlipView_rearImageAnimationDelay           = 17;
    public static final int FlipView_rearImageAnimationDuration        = 18;
    public static final int FlipView_rearImagePadding                  = 19;
    public static final int FlipView_rearLayout                        = 20;
}
