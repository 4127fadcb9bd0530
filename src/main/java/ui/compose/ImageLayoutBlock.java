/*
 * Placement block for the image layout node. It only checks that its scope is not null and places
 * nothing, since the node has no children. A single shared instance serves every image.
 */
package ui.compose;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import androidx.compose.ui.layout.Placeable;

public final class ImageLayoutBlock extends Lambda implements Function1 {
   public static final ImageLayoutBlock INSTANCE = new ImageLayoutBlock();

   public ImageLayoutBlock() {
      super(1);
   }

   public final void place(Placeable.PlacementScope $this$layout) {
      Intrinsics.checkNotNullParameter($this$layout, "$this$layout");
   }

   /**
    * Bridges the untyped Function1 call to place and always returns Unit.
    */
   @Override
   public Object invoke(Object scope) {
      this.place((Placeable.PlacementScope) scope);
      return Unit.INSTANCE;
   }
}
