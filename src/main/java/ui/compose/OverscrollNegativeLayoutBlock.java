/*
 * Placement block that places the measured child with a graphics layer. The child is shifted up
 * and left by half the spacing, plus half the gap between its constrained size and its measured
 * size.
 */
package ui.compose;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import androidx.compose.ui.layout.Placeable;

public final class OverscrollNegativeLayoutBlock extends Lambda implements Function1 {
   public final Placeable $placeable;
   public final int $spacing;

   public final void place(Placeable.PlacementScope $this$layout) {
      Intrinsics.checkNotNullParameter($this$layout, "$this$layout");
      Placeable placeable = this.$placeable;
      // Example: with spacing 32 and width equal to measured width, x is -16; if the width is
      // coerced to 120 from a measured 100, x is -16 - 10 = -26. Integer division truncates, so a
      // spacing of 33 also gives -16. The layer block sets no properties.
      $this$layout.placeWithLayer(placeable, -this.$spacing / 2 - (placeable.getWidth() - this.$placeable.getMeasuredWidth()) / 2,
            -this.$spacing / 2 - (this.$placeable.getHeight() - this.$placeable.getMeasuredHeight()) / 2, 0.0F, layer -> Unit.INSTANCE);
   }

   @Override
   public Object invoke(Object scope) {
      this.place((Placeable.PlacementScope) scope);
      return Unit.INSTANCE;
   }

   public OverscrollNegativeLayoutBlock(Placeable placeable, int spacing) {
      super(1);
      this.$placeable = placeable;
      this.$spacing = spacing;
   }
}
