package runtime;

/**
 * Marks the synthetic constructors that take a default-argument mask; it is never instantiated.
 */
public final class ConstructorMarker {
  private ConstructorMarker() {
  }
}
