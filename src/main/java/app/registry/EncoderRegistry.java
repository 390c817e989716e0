/*
 * Keeps encoders in registration order, each bound to a data class, and returns the first whose
 * class can accept a requested class.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.Encoder;

public class EncoderRegistry {
  private final List<EncoderEntry<?>> encoders = new ArrayList<>();

  public synchronized <Z> void register(Class<Z> dataClass, Encoder<Z> encoder) {
    encoders.add(new EncoderEntry<>(dataClass, encoder));
  }

  /**
   * Returns null when nothing matches; with several matches the earliest registered wins, so a
   * broad Object encoder added first hides later specific ones.
   */
  @SuppressWarnings("unchecked")
  public synchronized <Z> Encoder<Z> findEncoder(Class<Z> dataClass) {
    int size = encoders.size();
    for (int i = 0; i < size; i++) {
      EncoderEntry<?> element = encoders.get(i);
      if (element.matches(dataClass)) {
        return (Encoder<Z>) element.encoder;
      }
    }

    return null;
  }

  private static final class EncoderEntry<T> {
    private final Class<T> dataClass;
    final Encoder<T> encoder;

    EncoderEntry(Class<T> dataClass, Encoder<T> encoder) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }

    boolean matches(Class<?> dataClass) {
      return this.dataClass.isAssignableFrom(dataClass);
    }
  }
}
