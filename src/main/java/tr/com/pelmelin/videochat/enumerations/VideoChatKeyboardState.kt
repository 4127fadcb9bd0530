package tr.com.pelmelin.videochat.enumerations

/** Soft keyboard state on the call screen. */
enum class VideoChatKeyboardState {
    KEYBOARD_OPEN,
    KEYBOARD_CLOSED
}
