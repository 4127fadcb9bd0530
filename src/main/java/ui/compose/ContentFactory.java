package ui.compose;

import interaction.InteractionSource;
import runtime.Composer;

public interface ContentFactory {
   /**
    * Builds a content instance tied to the given interaction source during composition.
    */
   ContentInstance create(InteractionSource source, Composer composer, int changed);
}
