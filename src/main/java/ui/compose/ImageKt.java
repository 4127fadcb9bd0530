/*
 * Composable that draws a Painter inside a layout node with no children. Omitted arguments are
 * filled in from bits of the defaults mask. A non-null description becomes a remembered semantics
 * block. The modifier chain of semantics, clipping and painting is materialized onto the node, and
 * ImageMeasurePolicy sizes that node to the minimum constraints. When the composer returns a
 * restart scope, a block holding the resolved arguments is registered so that recomposition calls
 * Image again with the same painter and description.
 */
package ui.compose;

import androidx.compose.ui.draw.PainterModifierKt;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.platform.ViewConfiguration;

import clip.ClipKt;
import functions.Function0;
import functions.Function1;
import functions.Function2;
import functions.Function3;
import graphics.ColorFilter;
import internal.Intrinsics;
import internal.Lambda;
import kotlin.Unit;
import layout.ContentScale;
import layout.LayoutKt;
import node.ComposeUiNode;
import painter.Painter;
import runtime.Applier;
import runtime.ComposablesKt;
import runtime.Composer;
import runtime.ComposerKt;
import runtime.RecomposeScopeImplKt;
import runtime.ScopeUpdateScope;
import runtime.SkippableUpdater;
import runtime.Updater;
import semantics.Role;
import semantics.SemanticsModifierKt;
import semantics.SemanticsPropertiesKt;
import semantics.SemanticsPropertyReceiver;
import ui.Alignment;
import ui.Modifier;
import unit.Density;
import unit.LayoutDirection;

public abstract class ImageKt {
   /**
    * Emits a layout node that draws the painter; a non-null content description is exposed
    * through semantics with the image role.
    */
   public static final void Image(final Painter painter, final String contentDescription, Modifier modifier,
         Alignment alignment, ContentScale contentScale, float alpha, ColorFilter colorFilter, Composer composer,
         final int changed, final int defaults) {
      Intrinsics.checkNotNullParameter(painter, "painter");
      // The restart group lets the runtime rerun just this call; it is closed by endRestartGroup
      // near the end, and every group or node started below is ended in reverse order before that.
      Composer restarted = composer.startRestartGroup(1142754848);
      Modifier actualModifier;
      // Each bit of defaults marks an argument the caller left out: 4 modifier, 8 alignment, 16
      // content scale, 32 alpha, 64 color filter. For example, defaults of 96 keeps the given
      // modifier, alignment and scale but uses alpha 1 and no filter.
      if ((defaults & 4) != 0) {
         actualModifier = Modifier.Companion;
      } else {
         actualModifier = modifier;
      }

      Alignment actualAlignment;
      if ((defaults & 8) != 0) {
         actualAlignment = Alignment.Companion.getCenter();
      } else {
         actualAlignment = alignment;
      }

      ContentScale actualContentScale;
      if ((defaults & 16) != 0) {
         actualContentScale = ContentScale.Companion.getFit();
      } else {
         actualContentScale = contentScale;
      }

      // Alpha is reassigned in place, and the restart block later captures this resolved value.
      if ((defaults & 32) != 0) {
         alpha = 1.0F;
      }

      ColorFilter actualColorFilter;
      if ((defaults & 64) != 0) {
         actualColorFilter = null;
      } else {
         actualColorFilter = colorFilter;
      }

      // Tracing calls run only while a trace is in progress, and the end call below is guarded the
      // same way so they stay paired.
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventStart(1142754848, changed, -1, "androidx.compose.foundation.Image (Image.kt:235)");
      }

      // Wrapping the optional semantics in its own group keeps the slot layout consistent whether
      // or not a description is given.
      restarted.startReplaceableGroup(-816794123);
      Modifier semanticsModifier;
      if (contentDescription != null) {
         Modifier.Companion companion = Modifier.Companion;
         // The semantics block is remembered and rebuilt only when changed reports a new
         // description or nothing has been stored yet, which the Empty sentinel marks.
         restarted.startReplaceableGroup(1157296644);
         boolean descriptionChanged = restarted.changed(contentDescription);
         Object semanticsBlock = restarted.rememberedValue();
         if (descriptionChanged || semanticsBlock == Composer.Companion.getEmpty()) {
            // Sets the description and the Image role; it captures contentDescription, which is
            // why a new description must produce a new block.
            final class SemanticsBlock extends Lambda implements Function1 {
               public final void applySemantics(SemanticsPropertyReceiver $this$semantics) {
                  Intrinsics.checkNotNullParameter($this$semantics, "$this$semantics");
                  SemanticsPropertiesKt.setContentDescription($this$semantics, contentDescription);
                  SemanticsPropertiesKt.setRole($this$semantics, Role.Companion.getImage());
               }

               public SemanticsBlock() {
                  super(1);
               }

               @Override
               public Object invoke(Object receiver) {
                  applySemantics((SemanticsPropertyReceiver) receiver);
                  return Unit.INSTANCE;
               }
            }

            semanticsBlock = new SemanticsBlock();
            restarted.updateRememberedValue(semanticsBlock);
         }

         restarted.endReplaceableGroup();
         // False here means the node does not merge its descendants' semantics.
         semanticsModifier = SemanticsModifierKt.semantics(companion, false, (Function1) semanticsBlock, 1, null);
      } else {
         semanticsModifier = Modifier.Companion;
      }

      restarted.endReplaceableGroup();
      // Chain order is caller modifier, semantics, clipToBounds, then paint, so drawing stays
      // inside the node even when the content scale makes the image larger. The false argument
      // stops the painter from sizing the node to its intrinsic size and leaves size to the
      // measure policy.
      Modifier paintModifier = PainterModifierKt.paint$default(ClipKt.clipToBounds(actualModifier.then(semanticsModifier)),
            painter, false, actualAlignment, actualContentScale, alpha, actualColorFilter, 2, null);
      // This policy ignores children and takes the minimum constraints, so the image's size comes
      // from the caller's modifiers.
      ImageMeasurePolicy measurePolicy = ImageMeasurePolicy.INSTANCE;
      restarted.startReplaceableGroup(-1323940314);
      // Density, layout direction and view configuration are read from composition locals, which
      // also makes this call recompose when they change, and are pushed onto the node below.
      Density density = (Density) restarted.consume(CompositionLocalsKt.getLocalDensity());
      LayoutDirection layoutDirection = (LayoutDirection) restarted.consume(CompositionLocalsKt.getLocalLayoutDirection());
      ViewConfiguration viewConfiguration = (ViewConfiguration) restarted.consume(CompositionLocalsKt.getLocalViewConfiguration());
      ComposeUiNode.Companion nodeFactory = ComposeUiNode.Companion;
      Function0 constructor = nodeFactory.getConstructor();
      Function3 materialized = LayoutKt.materializerOf(paintModifier);
      // invalidApplier is called when the composer's applier is not an Applier, before any node is
      // emitted.
      if (!(restarted.getApplier() instanceof Applier)) {
         ComposablesKt.invalidApplier();
      }

      // On first composition, while inserting, a node is created from the factory's constructor;
      // on recomposition the node already at this position is reused.
      restarted.startReusableNode();
      if (restarted.getInserting()) {
         restarted.createNode(constructor);
      } else {
         restarted.useNode();
      }

      // Pushes the measure policy and the three locals onto the node through the factory's
      // matching setters.
      Composer updater = Updater.create(restarted);
      Updater.set(updater, measurePolicy, nodeFactory.getSetMeasurePolicy());
      Updater.set(updater, density, nodeFactory.getSetDensity());
      Updater.set(updater, layoutDirection, nodeFactory.getSetLayoutDirection());
      Updater.set(updater, viewConfiguration, nodeFactory.getSetViewConfiguration());
      // Applies the materialized modifier chain to the node, passing a boxed updater and 0 as the
      // changed flags.
      materialized.invoke(SkippableUpdater.box(SkippableUpdater.create(restarted)), restarted, 0);
      // Empty group in the place where children would go; Image has none.
      restarted.startReplaceableGroup(2058660585);
      restarted.endReplaceableGroup();
      restarted.endNode();
      restarted.endReplaceableGroup();
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventEnd();
      }

      // A null scope means the runtime needs no restart block for this call.
      ScopeUpdateScope scope = restarted.endRestartGroup();
      if (scope != null) {
         // Captures the resolved values rather than the raw arguments, so a restart passes
         // concrete values along with the same defaults mask.
         final Modifier restartModifier = actualModifier;
         final Alignment restartAlignment = actualAlignment;
         final ContentScale restartContentScale = actualContentScale;
         final float restartAlpha = alpha;
         final ColorFilter restartColorFilter = actualColorFilter;
         final class RestartBlock extends Lambda implements Function2 {
            public RestartBlock() {
               super(2);
            }

            /**
             * Calls Image again with the new composer. Setting the low bit of changed before
             * updateChangedFlags forces the call to run instead of being skipped.
             */
            public final void restart(Composer nextComposer, int force) {
               ImageKt.Image(painter, contentDescription, restartModifier, restartAlignment, restartContentScale,
                     restartAlpha, restartColorFilter, nextComposer, RecomposeScopeImplKt.updateChangedFlags(changed | 1),
                     defaults);
            }

            @Override
            public Object invoke(Object nextComposer, Object force) {
               restart((Composer) nextComposer, ((Number) force).intValue());
               return Unit.INSTANCE;
            }
         }
         scope.updateScope(new RestartBlock());
      }
   }
}
