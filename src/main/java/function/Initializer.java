package function;

/**
 * Computes a value on demand.
 */
public interface Initializer<T> {
  T invoke();
}
