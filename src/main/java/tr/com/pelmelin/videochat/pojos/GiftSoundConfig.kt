/*
 * Wraps a single gift-sound on/off flag so it can be read from JSON and passed between Android
 * components.
 */
package tr.com.pelmelin.videochat.pojos

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class GiftSoundConfig(
    @SerialName(value = "is_gift_sound_enabled")
    val isGiftSoundEnabled: Boolean,
) : Parcelable
