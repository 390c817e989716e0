/*
 * Size-bounded cache that keeps its entries in an access-ordered LinkedHashMap, so iteration
 * starts at the least recently used key. Each item counts getSize units toward currentSize. After
 * every put, entries are evicted from the front until the total fits sizeLimit, and onItemEvicted
 * is called for each one. Subclasses override getSize and onItemEvicted.
 */
package app.io;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<T, Y> {
	/**
	 * The final true argument makes get and put move a key to the end, giving access order.
	 */
	private final Map<T, Y> map = new LinkedHashMap<T, Y>(100, 0.75f, true);
	private long currentSize;
	private long sizeLimit;
	private final long maxSize;

	private void evictToSize() {
		trimToSize(sizeLimit);
	}

	public LruCache(long maxSize) {
		this.maxSize = maxSize;
		this.sizeLimit = maxSize;
	}

	public void clearCache() {
		trimToSize(0);
	}

	public synchronized void setSizeMultiplier(float multiplier) {
		if (multiplier < 0) {
			throw new IllegalArgumentException("Multiplier must be >= 0");
		} else {
			// The limit scales from the fixed maxSize, not from the current limit: maxSize 100
			// with multiplier 0.5 gives 50, and a later multiplier of 2 gives 200.
			sizeLimit = Math.round(maxSize * multiplier);
			evictToSize();
		}
	}

	public synchronized Y get(T key) {
		return map.get(key);
	}

	/**
	 * Returns the scaled limit, not the maxSize given to the constructor.
	 */
	public synchronized long getMaxSize() {
		return sizeLimit;
	}

	protected int getSize(Y item) {
		return 1;
	}

	protected void onItemEvicted(T key, Y item) {
	}

	public synchronized Y put(T key, Y item) {
		final int itemSize = getSize(item);
		// An item at or above the whole limit is never stored; it is reported as evicted at once
		// and null is returned.
		if (itemSize >= sizeLimit) {
			onItemEvicted(key, item);
			return null;
		}

		// Null values are stored but add no size.
		if (item != null) {
			currentSize += itemSize;
		}

		final Y result = map.put(key, item);
		if (result != null) {
			currentSize -= getSize(result);
			// Replacing a key with an equal value does not report the old value as evicted.
			if (!result.equals(item)) {
				onItemEvicted(key, result);
			}
		}
		evictToSize();
		return result;
	}

	public synchronized Y remove(T key) {
		final Y value = map.remove(key);
		if (value != null) {
			currentSize -= getSize(value);
		}
		return value;
	}

	protected synchronized void trimToSize(long size) {
		Map.Entry<T, Y> last;
		while (currentSize > size) {
			// evicts the least recently used entry first
			Iterator<Map.Entry<T, Y>> cacheIterator = map.entrySet().iterator();
			last = cacheIterator.next();
			Y toRemove = last.getValue();
			currentSize -= getSize(toRemove);
			T key = last.getKey();
			cacheIterator.remove();
			onItemEvicted(key, toRemove);
		}
	}
}
