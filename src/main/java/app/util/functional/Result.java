/*
 * Represents an outcome as a plain Object: a success is the value itself and a failure is a
 * Failure wrapping a Throwable, so the static helpers classify any object by testing instanceof
 * Failure.
 */
package app.util.functional;

import runtime.Checks;
import runtime.ConstructorMarker;

public final class Result<T> implements java.io.Serializable {
  public static final Companion Companion;

  /**
   * Gives null for any object that is not a Failure.
   */
  public static final Throwable exceptionOrNull(Object result) {
    return result instanceof Result.Failure ? ((Result.Failure)result).exception : null;
  }

  public static final boolean isFailure(Object result) {
    return result instanceof Result.Failure;
  }

  public static final boolean isSuccess(Object result) {
    return !(result instanceof Result.Failure);
  }

  /**
   * Returns the value unwrapped, so isSuccess holds for it, null included.
   */
  public static <T> Object success(Object value) {
    return value;
  }

  static {
    // Companion holds no state; one instance is created when the class loads.
    Result.Companion companion = new Result.Companion(null);
    Companion = companion;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(ConstructorMarker marker) {
      this();
    }
  }

  public static final class Failure implements java.io.Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
      super();
      Checks.checkParameterNotNull(exception, "exception");
      this.exception = exception;
    }

    public boolean equals(Object other) {
      return other instanceof Result.Failure && Checks.areEqual(this.exception, ((Result.Failure)other).exception);
    }

    public int hashCode() {

      return this.exception.hashCode();
    }

    public String toString() {

      return "Failure(" + this.exception + ')';
    }
  }
}
