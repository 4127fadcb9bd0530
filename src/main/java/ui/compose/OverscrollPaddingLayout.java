/*
 * Layout lambda that measures its child with the incoming constraints and reports a size larger by
 * the spacing, which is twice the overscroll padding in pixels. It places the child through
 * OverscrollPaddingLayoutBlock, inset by half the spacing. Paired with the negative layout in
 * OverscrollKt, it cancels the shrink so the content keeps its size.
 */
package ui.compose;

import functions.Function3;
import internal.Intrinsics;
import internal.Lambda;
import layout.Measurable;
import layout.MeasureResult;
import layout.MeasureScope;
import layout.MeasureScopes;
import layout.Placeable;
import unit.Constraints;
import unit.Dp;

public final class OverscrollPaddingLayout extends Lambda implements Function3 {
   public static final OverscrollPaddingLayout INSTANCE = new OverscrollPaddingLayout();

   public OverscrollPaddingLayout() {
      super(3);
   }

   public final MeasureResult measure(MeasureScope $this$layout, Measurable measurable, long constraints) {
      Intrinsics.checkNotNullParameter($this$layout, "$this$layout");
      Intrinsics.checkNotNullParameter(measurable, "measurable");
      Placeable placeable = measurable.measure(constraints);
      int spacing = $this$layout.roundToPx(Dp.of(OverscrollDefaults.getPadding() * 2));
      // Uses the constrained width and height plus spacing; for example, a 100x50 child with
      // spacing 32 reports 132x82, which can be larger than the maximum constraints.
      return MeasureScopes.layout($this$layout, placeable.getWidth() + spacing, placeable.getHeight() + spacing, null, new OverscrollPaddingLayoutBlock(placeable, spacing), 4, null);
   }

   @Override
   public Object invoke(Object scope, Object measurable, Object constraints) {
      return this.measure((MeasureScope) scope, (Measurable) measurable, ((Constraints) constraints).unbox());
   }
}
