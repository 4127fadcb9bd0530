/*
 * Single-method contract that builds a Compose indication instance for an interaction source
 * within a composition.
 */
package ui.compose;

import androidx.compose.foundation.IndicationInstance;
import androidx.compose.foundation.interaction.InteractionSource;
import androidx.compose.runtime.Composer;

public interface ContentFactory {
   IndicationInstance create(InteractionSource source, Composer composer, int changed);
}
