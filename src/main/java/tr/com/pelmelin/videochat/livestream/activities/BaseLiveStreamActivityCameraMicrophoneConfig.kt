package tr.com.pelmelin.videochat.livestream.activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Turns the camera or microphone back on whenever the active settings stop allowing it to be off
internal fun BaseLiveStreamActivity.observeCameraMicrophoneConfig(scope: CoroutineScope) {
    // Two launches are needed because collect suspends until its flow completes; in one coroutine,
    // the microphone flow would wait on the camera flow.
    scope.launch {
        activeCameraMicrophoneSettings.canTurnOffCamera.collect {
            if (it.not()) {
                turnOnCameraIfOff()
            }
        }
    }

    scope.launch {
        activeCameraMicrophoneSettings.canTurnOffMicrophone.collect {
            if (it.not()) {
                turnOnMicrophoneIfOff()
            }
        }
    }
}
