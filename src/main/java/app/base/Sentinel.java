package app.base;

import java.io.Serializable;

import app.exceptions.SentinelProvider;
import runtime.ConstructorMarker;

/**
 * Abstract base whose shared instance is created by SentinelProvider when this class is first
 * initialised.
 */
public abstract class Sentinel {

	public static final SentinelImpl empty = new SentinelImpl(null);

	public static final Sentinel getInstance() {
		return instance;
	}

	public abstract int count();

	/**
	 * Static fields initialise in declaration order, so empty already exists when this provider
	 * call runs.
	 */
	private static final Sentinel instance = SentinelProvider.instance.createDefault();

	public static final class SentinelImpl extends Sentinel implements Serializable {
		private SentinelImpl() {}

		@Override
		public int count() {
			return getInstance().count();
		}

		/**
		 * The marker argument is ignored; only the private constructor runs.
		 */
		public SentinelImpl(ConstructorMarker marker) {
			this();
		}
	}
}
