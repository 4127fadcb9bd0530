/*
 * Random-call states. Each label is the constant's name in lowercase, for example
 * NEED_SELF_VIDEO_START gives "need_self_video_start".
 */
package tr.com.pelmelin.videochat.enumerations

/** State of the random-call state machine (VideoChatStateManager); label is its lowercase name. */
enum class VideoChatState(val label: String) {
    READY("ready"),
    FETCHING("fetching"),
    FAKE_MATCH_FOUND("fake_match_found"),
    NO_MATCH_WAITING("no_match_waiting"),
    MATCH_CALLING("match_calling"),
    WAITING_FOR_ACK("waiting_for_ack"),
    /**
     * The accept and video-start steps each come in both, self and match variants.
     */
    NEED_BOTH_ACCEPT("need_both_accept"),
    NEED_SELF_ACCEPT("need_self_accept"),
    NEED_MATCH_ACCEPT("need_match_accept"),
    NEED_BOTH_VIDEO_START("need_both_video_start"),
    NEED_SELF_VIDEO_START("need_self_video_start"),
    NEED_MATCH_VIDEO_START("need_match_video_start"),
    IN_CALL("in_call");
}
