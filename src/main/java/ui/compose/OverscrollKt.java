/*
 * Supplies two overscroll pieces for Compose: a layout modifier fixed once when the class loads,
 * and an overscroll effect remembered per composition. rememberOverscrollEffect returns the shared
 * no-op effect when no overscroll configuration is provided. Otherwise it returns an
 * AndroidOverscrollEffect that is remembered against the current context and configuration.
 */
package ui.compose;

import android.content.Context;
import android.os.Build;

import androidx.compose.ui.layout.LayoutModifierKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import runtime.Composer;
import runtime.ComposerKt;
import ui.Modifier;

public abstract class OverscrollKt {
   // On API 31 and above the content is measured smaller and then padded back, leaving room for the overscroll effect.
   public static final Modifier overscrollModifier;

   static {
      // The static initializer runs once, so this branch is settled for the whole process.
      if (Build.VERSION.SDK_INT >= 31) {
         // The negative layout is outer and the padding layout inner. With spacing s, a 100x50
         // child is reported as 100+s by 50+s by the inner layout and brought back to 100x50 by
         // the outer one. Its offsets of +s/2 and -s/2 cancel, so the content stays in place while
         // its layer overhangs by s/2 on each side.
         overscrollModifier = LayoutModifierKt.layout(LayoutModifierKt.layout(Modifier.Companion, OverscrollNegativeLayout.INSTANCE), OverscrollPaddingLayout.INSTANCE);
      } else {
         overscrollModifier = Modifier.Companion;
      }

   }

   public static final OverscrollEffect rememberOverscrollEffect(Composer composer, int changed) {
      composer.startReplaceableGroup(-81138291);
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventStart(-81138291, changed, -1, "androidx.compose.foundation.rememberOverscrollEffect (AndroidOverscroll.kt:62)");
      }

      // Both locals are read on every call, so a change to either one recomposes this caller.
      Context context = (Context) composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
      OverscrollConfiguration configuration = (OverscrollConfiguration) composer.consume(OverscrollConfigurationKt.getLocalOverscrollConfiguration());
      OverscrollEffect effect;
      if (configuration != null) {
         // The non-short-circuit | makes both changed calls run every time, which keeps the
         // composer's slot reads aligned; the effect is rebuilt when either value changes or
         // nothing is remembered yet.
         composer.startReplaceableGroup(511388516);
         boolean contextChanged = composer.changed(context);
         boolean configurationChanged = composer.changed(configuration);
         Object remembered = composer.rememberedValue();
         if (contextChanged | configurationChanged || remembered == Composer.Companion.getEmpty()) {
            remembered = new AndroidOverscrollEffect(context, configuration);
            composer.updateRememberedValue(remembered);
         }

         composer.endReplaceableGroup();
         effect = (OverscrollEffect) remembered;
      } else {
         // With no configuration, the shared no-op effect is returned, and this branch opens no
         // remembered slot.
         effect = NoOpOverscrollEffect.INSTANCE;
      }

      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventEnd();
      }

      composer.endReplaceableGroup();
      return effect;
   }

   public static final Modifier getOverscrollModifier() {
      return overscrollModifier;
   }
}
