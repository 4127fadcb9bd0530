/*
 * Layout lambda that measures its child with the incoming constraints and reports a size smaller,
 * on each axis, by twice the overscroll padding in pixels. It places the child through
 * OverscrollNegativeLayoutBlock at a negative offset, so the child overhangs its reported bounds
 * evenly on all sides.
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

public final class OverscrollNegativeLayout extends Lambda implements Function3 {
   public static final OverscrollNegativeLayout INSTANCE = new OverscrollNegativeLayout();

   public OverscrollNegativeLayout() {
      super(3);
   }

   public final MeasureResult measure(MeasureScope $this$layout, Measurable measurable, long constraints) {
      Intrinsics.checkNotNullParameter($this$layout, "$this$layout");
      Intrinsics.checkNotNullParameter(measurable, "measurable");
      Placeable placeable = measurable.measure(constraints);
      // Spacing is the pixel size of two paddings, one for each side; for example, 8dp of padding
      // at density 2 gives 16dp, or 32 px.
      int spacing = $this$layout.roundToPx(Dp.of(OverscrollDefaults.getPadding() * 2));
      // Uses the measured size, before any coercion to the constraints, minus spacing.
      return MeasureScopes.layout($this$layout, placeable.getMeasuredWidth() - spacing, placeable.getMeasuredHeight() - spacing, null, new OverscrollNegativeLayoutBlock(placeable, spacing), 4, null);
   }

   @Override
   public Object invoke(Object scope, Object measurable, Object constraints) {
      return this.measure((MeasureScope) scope, (Measurable) measurable, ((Constraints) constraints).unbox());
   }
}
