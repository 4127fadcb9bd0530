/*
 * Static helper that builds a platform EdgeEffect from a context and layout attributes.
 */
package ui.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public abstract class EdgeEffectKt {
   public static EdgeEffect create(Context context, AttributeSet attrs) {
      return new EdgeEffect(context, attrs);
   }
}
