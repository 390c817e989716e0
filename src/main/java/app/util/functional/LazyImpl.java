/*
 * Computes a value on the first getValue call and caches it: a sentinel in the volatile field
 * marks the uncomputed state, and a lock, defaulting to the instance, guards the computation.
 */
package app.util.functional;

import function.Initializer;
import java.io.Serializable;
import runtime.Checks;
import runtime.ConstructorMarker;

final class LazyImpl<T> implements Lazy<T>, Serializable {
  private Initializer<? extends T> initializer;
  private volatile Object value = UninitializedValue.INSTANCE;
  private final Object lock;

  public LazyImpl(Initializer<? extends T> initializer, Object lock) {
    super();
    Checks.checkParameterNotNull(initializer, "initializer");
    this.initializer = initializer;
    this.lock = lock == null ? this : lock;
  }

  public boolean isInitialized() {
    return this.value != UninitializedValue.INSTANCE;
  }

  public T getValue() {
    // After initialization this unlocked read returns at once, so the lock is never taken again.
    Object result = this.value;
    if (result != UninitializedValue.INSTANCE) {
      return (T) result;
    }

    synchronized(this.lock) {
      result = this.value;
      // Re-checked under the lock so threads that lost the race return the stored value instead of
      // rerunning the initializer.
      if (result == UninitializedValue.INSTANCE) {
        Initializer pending = this.initializer;
        Checks.checkNotNull(pending);
        // If invoke throws, value and initializer stay unchanged and a later call retries.
        result = pending.invoke();
        this.value = result;
        this.initializer = null;
      }

      return (T) result;
    }
  }

  public String toString() {
    // Checks isInitialized first so that printing never triggers the computation.
    return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
  }

  // Bit 2 of the mask selects the default lock (the instance itself).
  public LazyImpl(Initializer initializer, Object lock, int mask, ConstructorMarker marker) {
    this(initializer, (mask & 2) != 0 ? null : lock);

  }
}
