package tr.com.pelmelin.videochat.networklisteners

/**
 * Receives the translation of an in-call message, keyed by the message's id.
 */
fun interface VideoChatTranslationListener {
    fun gotTranslation(id: String, translation: String)
}
