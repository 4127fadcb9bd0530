/*
 * Holds one static q_2 built by c_2.c from AnimatedVisibilityContent.INSTANCE, under the same key
 * -1462816643 that content passes to n_2.X.
 */
package app.core;

import hd.q_2;

import k0.c_2;

public final class PremiumStreamComposables {
    public static final PremiumStreamComposables INSTANCE = new PremiumStreamComposables();

    public static q_2 lambda1 = c_2.c(-1462816643, false, AnimatedVisibilityContent.INSTANCE);

    public final q_2 getLambda1() {
        return lambda1;
    }
}
