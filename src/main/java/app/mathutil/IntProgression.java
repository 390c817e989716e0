/*
 * Models an arithmetic progression of ints. The constructor fixes last to the final value
 * reachable from first by step, and isEmpty compares the two by the step's sign. The iterator
 * walks from first until it has returned last, and the private constructor leaves
 * Companion.fromClosedRange as the only way to build one.
 */
package app.mathutil;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Ints from first to last (inclusive) in steps of step; last is the final value actually reached.
 */
class IntProgression implements Iterable<Integer> {
   static final Companion Companion = new Companion();
   final int first;
   final int last;
   final int step;

   private IntProgression(int start, int end, int step) {
      this.first = start;
      this.step = step;
      if (step > 0) {
         // For start 0, end 10 and step 3, floorMod(10,3)=1 minus floorMod(0,3)=0 gives 1, so last
         // is 9. A start already past end leaves last at end, which makes the progression empty.
         this.last = start >= end ? end : end - Math.floorMod(Math.floorMod(end, step) - Math.floorMod(start, step), step);
      } else {
         this.last = start <= end ? end : end + Math.floorMod(Math.floorMod(start, -step) - Math.floorMod(end, -step), -step);
      }
   }

   boolean isEmpty() {
      return step > 0 ? first > last : first < last;
   }

   @Override
   public Iterator<Integer> iterator() {
      return new Iterator<Integer>() {
         private boolean hasNext = !isEmpty();
         private int next = first;

         @Override
         public boolean hasNext() {
            return hasNext;
         }

         @Override
         public Integer next() {
            if (!hasNext) {
               throw new NoSuchElementException();
            }
            int value = next;
            // Because iteration stops on equality, next is never stepped beyond last and so cannot
            // overflow.
            if (value == last) {
               hasNext = false;
            } else {
               next += step;
            }
            return value;
         }
      };
   }

   static final class Companion {
      IntProgression fromClosedRange(int rangeStart, int rangeEnd, int step) {
         return new IntProgression(rangeStart, rangeEnd, step);
      }
   }
}
