package random;

import java.util.Random;

public final class ThreadRandom extends RandomSource {
   public final Storage storage = new Storage();

   @Override
   public Random getRandom() {
      // Whatever the storage returns is cast to Random; any other value throws ClassCastException
      // here.
      return (Random) this.storage.get();
   }
}
