/*
 * Placement block that places the child, without a layer, at half the spacing from the top-left,
 * centring it in the padded box.
 */
package ui.compose;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import androidx.compose.ui.layout.Placeable;

public final class OverscrollPaddingLayoutBlock extends Lambda implements Function1 {
   public final Placeable $placeable;
   public final int $spacing;

   public final void place(Placeable.PlacementScope $this$layout) {
      Intrinsics.checkNotNullParameter($this$layout, "$this$layout");
      Placeable placeable = this.$placeable;
      int spacing = this.$spacing;
      // For spacing 32 the child sits at (16, 16); an odd spacing of 33 also gives 16, since
      // integer division truncates, leaving the extra pixel at the right and bottom.
      $this$layout.place(placeable, spacing / 2, spacing / 2, 0.0F);
   }

   @Override
   public Object invoke(Object scope) {
      this.place((Placeable.PlacementScope) scope);
      return Unit.INSTANCE;
   }

   public OverscrollPaddingLayoutBlock(Placeable placeable, int spacing) {
      super(1);
      this.$placeable = placeable;
      this.$spacing = spacing;
   }
}
