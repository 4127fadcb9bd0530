package tr.com.pelmelin.videochat.enumerations

/** Screen a direct call was started from; sent with videochat/initiate_call. */
enum class CallTriggeredFromType {
    PROFILE,
    GAZE_MATCH,
    LIVESTREAM,
    OTHER
}
