package app.base;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Draws from the calling thread's random generator.
 */
public final class ThreadLocalRandomSource extends RandomSource {
	@Override
	public int nextInt() {
		return ThreadLocalRandom.current().nextInt();
	}
}
