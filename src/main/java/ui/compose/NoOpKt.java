/*
 * Holds an empty static method for callers that need an action that does nothing.
 */
package ui.compose;

public abstract class NoOpKt {
   public static void noOp() {
   }
}
