/*
 * Caches load paths by their data, resource and transcode classes, under a lock on the map. A null
 * path is stored as a shared empty path, so get returning null means never cached, while
 * isEmptyPath identifies a cached absence.
 */
package app.registry;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import androidx.collection.ArrayMap;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
  private static final LoadPath<?, ?, ?> emptyPath = new LoadPath<>(
      Object.class, Object.class, Object.class,
      Collections.singletonList(new DecodePath<>(Object.class, Object.class, Object.class,
          Collections.emptyList(), new UnitTranscoder<>(), null)), null);
  private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();
  /**
   * Holds one spare lookup key; getAndSet(null) hands it to a single caller, and concurrent
   * callers build their own key instead.
   */
  private final AtomicReference<MultiClassKey> reusableKey = new AtomicReference<>();

  private MultiClassKey getKey(
      Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
    MultiClassKey key = reusableKey.getAndSet(null);
    if (key == null) {
      key = new MultiClassKey();
    }
    key.set(dataClass, resourceClass, transcodeClass);
    return key;
  }

  @SuppressWarnings("unchecked")
  public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
      Class<Data> dataClass,
      Class<TResource> resourceClass,
      Class<Transcode> transcodeClass) {
    final MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
    final LoadPath<Data, TResource, Transcode> result;
    synchronized (cache) {
      result = (LoadPath<Data, TResource, Transcode>) cache.get(key);
    }
    // The key returns to the spare slot only after the map lookup, since its classes are
    // overwritten on the next reuse.
    reusableKey.set(key);
    return result;
  }

  public boolean isEmptyPath(LoadPath<?, ?, ?> path) {
    return emptyPath.equals(path);
  }

  public void put(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass,
      LoadPath<?, ?, ?> path) {
    final LoadPath<?, ?, ?> resolvedPath = path != null ? path : emptyPath;
    synchronized (cache) {
      // A fresh key is stored because a map key must not change, and the spare key is mutated by
      // later lookups.
      cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), resolvedPath);
    }
  }
}
