/*
 * Turns raw bits from a subclass's nextBits and nextBits32 into uniform ints in the half-open
 * range [from, until). DefaultRandom forwards all three calls to one platform Random. When
 * serialized, it is written as SerialForm, which resolves back to the shared defaultInstance.
 */
package random;

import java.io.Serializable;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.random.Random;
import kotlin.random.RandomKt;

public abstract class AbstractRandom {
   public static final DefaultRandom defaultInstance = new DefaultRandom();
   public static final Random platformInstance = PlatformImplementationsKt.IMPLEMENTATIONS.defaultPlatformRandom();

   public abstract int nextBits(int bitCount);

   public abstract int nextBits32();

   public int nextInt(int from, int until) {
      RandomKt.checkRangeBounds(from, until);
      int n = until - from;
      // Overflow example: from -2000000000 and until 2000000000 give a negative n. A span of
      // exactly 2^31 gives Integer.MIN_VALUE and takes the power-of-two branch instead.
      if (n <= 0 && n != Integer.MIN_VALUE) {
         // Range does not fit into a positive int: draw until the value lies inside it
         int rnd;
         do {
            rnd = this.nextBits32();
         } while (!(from <= rnd && rnd < until));
         return rnd;
      }
      int offset;
      // True only for powers of two: n = 8 draws three bits, giving 0 to 7 with no modulo.
      if ((-n & n) == n) {
         offset = this.nextBits(RandomKt.fastLog2(n));
      } else {
         int rnd;
         // rnd is a non-negative 31-bit value. The loop rejects draws from the last incomplete
         // block of n, where rnd - offset + n - 1 overflows, so each offset is equally likely.
         do {
            rnd = this.nextBits32() >>> 1;
            offset = rnd % n;
         } while (rnd - offset + (n - 1) < 0);
      }

      return from + offset;
   }

   public static final Random getPlatform() {
      return platformInstance;
   }

   public static final class DefaultRandom extends AbstractRandom implements Serializable {
      private final Object writeReplace() {
         return AbstractRandom.DefaultRandom.SerialForm.INSTANCE;
      }

      @Override
      public int nextBits(int bitCount) {
         return AbstractRandom.getPlatform().nextBits(bitCount);
      }

      @Override
      public int nextBits32() {
         return AbstractRandom.getPlatform().nextInt();
      }

      @Override
      public int nextInt(int from, int until) {
         return AbstractRandom.getPlatform().nextInt(from, until);
      }

      public static final class SerialForm implements Serializable {
         private static final long serialVersionUID = 0L;
         public static final AbstractRandom.DefaultRandom.SerialForm INSTANCE = new AbstractRandom.DefaultRandom.SerialForm();

         private final Object readResolve() {
            return AbstractRandom.defaultInstance;
         }
      }
   }
}
