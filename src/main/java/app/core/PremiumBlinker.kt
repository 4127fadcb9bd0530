/*
 * Blinks a bold white premium label on and off for as long as the badge stays in composition, and
 * runs onClick on a tap. A remembered visible flag drives AnimatedVisibility, and a coroutine
 * started with the composable flips that flag on a fixed interval.
 */
package app.core

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import mobi.valremex.R

/**
 * Time between flips, so one full shown-and-hidden cycle takes 1600 ms.
 */
private const val BLINK_INTERVAL_MS = 800L

/**
 * Blinking "PREMIUM" badge of a public live stream; a tap runs onClick.
 */
@Composable
fun PremiumBlinker(onClick: () -> Unit) {
    var visible by remember { mutableStateOf(true) }
    // Keyed on Unit, the loop starts once when the badge enters composition and is cancelled when
    // it leaves, so the endless while needs no exit.
    LaunchedEffect(Unit) {
        while (true) {
            delay(BLINK_INTERVAL_MS)
            visible = !visible
        }
    }
    Box(modifier = Modifier.clickable { onClick() }) {
        AnimatedVisibility(visible = visible) {
            Text(
                text = stringResource(R.string.premium_uppercase),
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
