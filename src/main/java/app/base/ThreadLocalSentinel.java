package app.base;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Draws from the calling thread's random generator.
 */
public final class ThreadLocalSentinel extends Sentinel {
	@Override
	public int count() {
		return ThreadLocalRandom.current().nextInt();
	}
}
