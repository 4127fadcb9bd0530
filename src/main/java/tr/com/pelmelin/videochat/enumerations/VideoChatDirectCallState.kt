package tr.com.pelmelin.videochat.enumerations

/** State of the direct-call state machine (VideoChatDirectCallStateManager); label is its lowercase name. */
enum class VideoChatDirectCallState(val label: String) {
    READY("ready"),
    WAITING_FOR_CALLEE_JOIN("waiting_for_callee_join"),
    WAITING_FOR_CALLER_JOIN_ACK("waiting_for_caller_join_ack"),
    WAITING_FOR_CALLEE_ACCEPT("waiting_for_callee_accept"),
    WAITING_FOR_CALLER_ACCEPT_ACK("waiting_for_caller_accept_ack"),
    IN_CALL("in_call");
}
