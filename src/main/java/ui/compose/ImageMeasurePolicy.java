/*
 * Measure policy for the image node. It ignores the children list and sizes the node to the
 * minimum width and height of the incoming constraints, leaving all drawing to the paint modifier.
 */
package ui.compose;

import java.util.List;

import internal.Intrinsics;
import layout.MeasurePolicy;
import layout.MeasureResult;
import layout.MeasureScope;
import layout.MeasureScopes;
import unit.Constraints;

public final class ImageMeasurePolicy implements MeasurePolicy {
   public static final ImageMeasurePolicy INSTANCE = new ImageMeasurePolicy();

   @Override
   public final MeasureResult measure(MeasureScope $this$Layout, List measurables, long constraints) {
      Intrinsics.checkNotNullParameter($this$Layout, "$this$Layout");
      Intrinsics.checkNotNullParameter(measurables, "<anonymous parameter 0>");
      // Example: constraints with a minimum of 0x0 and a maximum of 200x100 yield a 0x0 node
      // unless an outer size modifier raised the minimums. No alignment lines are given, and the
      // shared empty placement block is used.
      return MeasureScopes.layout($this$Layout, Constraints.getMinWidth(constraints), Constraints.getMinHeight(constraints), null, ImageLayoutBlock.INSTANCE, 4, null);
   }
}
