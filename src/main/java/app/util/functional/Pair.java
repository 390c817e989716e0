/*
 * Immutable, serializable holder of two values with value-based equality; component1 and
 * component2 return the same fields as getFirst and getSecond.
 */
package app.util.functional;

import java.io.Serializable;
import runtime.Checks;

public final class Pair<A, B> implements Serializable {
  private final A first;
  private final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public final A getFirst() {
    return this.first;
  }

  public final B getSecond() {
    return this.second;
  }

  public String toString() {
    return "(" + this.first + ", " + this.second + ")";
  }

  public final A component1() {
    return this.first;
  }

  public final B component2() {
    return this.second;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof Pair)) {
      return false;
    } else {
      Pair other = (Pair)o;
      // Compares first, then second, returning false at the first mismatch; type arguments play no
      // part.
      if (!Checks.areEqual(this.first, other.first)) {
        return false;
      } else {
        return Checks.areEqual(this.second, other.second);
      }
    }
  }

  public int hashCode() {
    Object first = this.first;
    // A null component hashes as 0; with hashes 1 and 2 the result is 1 * 31 + 2 = 33.
    int result = (first == null ? 0 : first.hashCode()) * 31;
    Object second = this.second;
    return result + (second == null ? 0 : second.hashCode());
  }
}
