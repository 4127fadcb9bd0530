/*
 * Builds the beauty settings screen, which screenContent() hands out as a lambda. The switch
 * starts from EngineConfig.isBeautyEffectsEnabled. Each toggle writes the new value to local
 * Compose state and to EngineConfig, so the setting lasts beyond this screen and the label follows
 * the switch.
 */
package ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import mobi.valremex.R
import tr.com.pelmelin.videochat.livestream.rtc.EngineConfig

/**
 * Content of the beauty settings screen: the beauty filter of the live-stream camera, on or off.
 */
object BeautySettingsComposables {

    fun screenContent(): @Composable () -> Unit = { BeautySettingsScreen() }

    @Composable
    private fun BeautySettingsScreen() {
        // remember reads EngineConfig only on first composition and keeps the value across
        // recompositions, so a change made elsewhere while the screen is shown does not appear
        // here.
        var enabled by remember { mutableStateOf(EngineConfig.isBeautyEffectsEnabled) }
        Column(modifier = Modifier.fillMaxSize().screenPadding().padding(vertical = 16.dp)) {
            Text(text = stringResource(R.string.beauty_filter), style = MaterialTheme.typography.titleMedium)
            Row(modifier = Modifier.fillMaxWidth().padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(if (enabled) R.string.beauty_mode_on else R.string.beauty_mode_off),
                    modifier = Modifier.weight(1f)
                )
                // Both writes are needed: the local state makes the switch and label redraw, and
                // the EngineConfig write is what the camera setting keeps.
                Switch(
                    checked = enabled,
                    onCheckedChange = {
                        enabled = it
                        EngineConfig.isBeautyEffectsEnabled = it
                    }
                )
            }
        }
    }
}
