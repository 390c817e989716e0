package app.base;

import java.io.Serializable;

import app.exceptions.ThrowableHelperProvider;
import runtime.ConstructorMarker;

/**
 * Abstract source of random numbers whose shared instance is created by ThrowableHelperProvider
 * when this class is first initialised.
 */
public abstract class RandomSource {

	public static final DefaultSource defaultSource = new DefaultSource(null);

	public static final RandomSource getInstance() {
		return instance;
	}

	public abstract int nextInt();

	/**
	 * Static fields initialise in declaration order, so defaultSource already exists when this
	 * provider call runs.
	 */
	private static final RandomSource instance = ThrowableHelperProvider.instance.createDefault();

	public static final class DefaultSource extends RandomSource implements Serializable {
		private DefaultSource() {}

		@Override
		public int nextInt() {
			return getInstance().nextInt();
		}

		/**
		 * The marker argument is ignored; only the private constructor runs.
		 */
		public DefaultSource(ConstructorMarker marker) {
			this();
		}
	}
}
