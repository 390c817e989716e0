/*
 * Static helpers for descending int progressions and two-value min and max on ints and longs.
 */
package app.mathutil;

class MathUtils extends BaseRanges {
   public static IntProgression downTo(int from, int to) {
      // A step of -1 makes a closed range that walks down from from to to.
      return IntProgression.Companion.fromClosedRange(from, to, -1);
   }

   public static int maxInt(int a, int b) {
      return a < b ? b : a;
   }

   public static int minInt(int a, int b) {
      return a > b ? b : a;
   }

   public static long maxLong(long a, long b) {
      return a < b ? b : a;
   }

   public static long minLong(long a, long b) {
      return a > b ? b : a;
   }

}
