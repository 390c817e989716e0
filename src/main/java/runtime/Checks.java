/*
 * Static null checks that throw NullPointerException, with a message naming the parameter or
 * expression where one is given, plus a null-tolerant equality test.
 */
package runtime;

/**
 * Null and equality checks shared by the functional helpers.
 */
public final class Checks {
  private Checks() {
  }

  public static void checkParameterNotNull(Object value, String paramName) {
    if (value == null) {
      throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
    }
  }

  public static void checkNotNull(Object value) {
    if (value == null) {
      throw new NullPointerException();
    }
  }

  public static void checkNotNull(Object value, String expression) {
    if (value == null) {
      throw new NullPointerException(expression + " must not be null");
    }
  }

  /**
   * Two nulls are equal. A null against a non-null is unequal, and equals is not called in that
   * case.
   */
  public static boolean areEqual(Object first, Object second) {
    return first == null ? second == null : first.equals(second);
  }
}
