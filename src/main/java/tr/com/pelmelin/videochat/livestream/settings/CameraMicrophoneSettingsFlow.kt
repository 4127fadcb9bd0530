/*
 * Holds whether the camera and microphone may be turned off, as state flows seeded from the
 * constructor, plus the last full CameraMicrophoneConfig. The flags can be set one at a time or
 * both at once through setConfiguration.
 */
package tr.com.pelmelin.videochat.livestream.settings

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import tr.com.pelmelin.videochat.livestream.pojos.CameraMicrophoneConfig

class CameraMicrophoneSettingsFlow(
    canTurnOffMicrophone: Boolean = true,
    canTurnOffCamera: Boolean = true
) {

    private val _canTurnOffMicrophone = MutableStateFlow(canTurnOffMicrophone)
    private val _canTurnOffCamera = MutableStateFlow(canTurnOffCamera)

    val canTurnOffMicrophone: StateFlow<Boolean> = _canTurnOffMicrophone.asStateFlow()

    val canTurnOffCamera: StateFlow<Boolean> = _canTurnOffCamera.asStateFlow()

    private val _configuration = MutableStateFlow<CameraMicrophoneConfig?>(null)

    /**
     * The last configuration given to setConfiguration; null until one is given.
     */
    val configurationFlow: StateFlow<CameraMicrophoneConfig?> = _configuration.asStateFlow()

    fun setCanTurnOffCameraConfiguration(canTurnOff: Boolean) {
        _canTurnOffCamera.value = canTurnOff
    }

    fun setCanTurnOffMicrophoneConfiguration(canTurnOff: Boolean) {
        _canTurnOffMicrophone.value = canTurnOff
    }

    fun setConfiguration(cameraMicrophoneConfig: CameraMicrophoneConfig) {
        setCanTurnOffMicrophoneConfiguration(cameraMicrophoneConfig.canTurnOffMicrophone)
        setCanTurnOffCameraConfiguration(cameraMicrophoneConfig.canTurnOffCamera)
        // The configuration is published only after both flags, so anything reacting to a new
        // configuration already finds the matching flag values.
        _configuration.value = cameraMicrophoneConfig
    }
}
