package text.appearance;

// When set, fonts are loaded synchronously instead of through a callback.
public class FontApiFlags {
   private static boolean fontApiEnabled;

   /**
    * Read by TextAppearance.applyFont to choose getFont over loadFont.
    */
   public static boolean isAvailable() {
      return fontApiEnabled;
   }
}
