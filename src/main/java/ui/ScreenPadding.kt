package ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The margin of a full screen: clear of the system bars, 16dp at the sides.
 */
fun Modifier.screenPadding(): Modifier = this.systemBarsPadding().padding(horizontal = 16.dp)
