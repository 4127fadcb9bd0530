/*
 * Gives each thread its own java.util.Random, created on that thread's first getImpl call, so
 * threads never share one.
 */
package random;

import java.util.Random;

import kotlin.random.AbstractPlatformRandom;

public final class ThreadRandom extends AbstractPlatformRandom {
   public final ThreadLocal storage = ThreadLocal.withInitial(Random::new);

   @Override
   public Random getImpl() {
      return (Random) this.storage.get();
   }
}
