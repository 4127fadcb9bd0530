/*
 * Two mutable flags, one for video and one for audio, with data-class equality and copy.
 */
package tr.com.pelmelin.videochat.livestream.pojos

data class StreamAudioVideoState (
    var gotVideo: Boolean,
    var gotAudio: Boolean,
)
