/*
 * Adapts Kotlin's platform random to ThreadLocalRandom and fetches the calling thread's generator
 * on every call, so instances share no state.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

public final class ThreadRandomSource extends AbstractPlatformRandom {

	@Override
	public int nextInt(int from, int until) {
		return ThreadLocalRandom.current().nextInt(from, until);
	}

	@Override
	public Random getImpl() {
		return ThreadLocalRandom.current();
	}
}
