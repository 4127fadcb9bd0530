package bottomsheet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Text and border colours of an AppTextButton at rest and while pressed, as packed colour values
 * (the form ui.theme.AppColors holds them in).
 */
data class ButtonColors(
    val defaultTextColor: Long,
    val defaultBorderColor: Long,
    val pressedTextColor: Long,
    val pressedBorderColor: Long,
)

/**
 * A full-width outlined button with a leading icon and a text, drawn in the pressed colours while
 * it is held down.
 */
@Composable
fun AppTextButton(textRes: Int, iconRes: Int, customColors: ButtonColors, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val textColor = Color((if (pressed) customColors.pressedTextColor else customColors.defaultTextColor).toULong())
    val borderColor = Color((if (pressed) customColors.pressedBorderColor else customColors.defaultBorderColor).toULong())
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        interactionSource = interactionSource,
        border = BorderStroke(1.dp, borderColor),
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = Color.Transparent),
    ) {
        Icon(painter = painterResource(iconRes), contentDescription = null, tint = textColor)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = stringResource(textRes), color = textColor)
    }
}
