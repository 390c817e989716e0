package app.util.functional;

/**
 * A value computed on first access.
 */
public interface Lazy<T> {
  T getValue();

  boolean isInitialized();
}
