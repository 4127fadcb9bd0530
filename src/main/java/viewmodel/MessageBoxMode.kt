package viewmodel

/**
 * Which conversations a message box lists; code is the mode of the msg/page request.
 */
enum class MessageBoxMode(private val code: Int) {
    ALL(0),
    UNREAD(1),
    ACTIVE(2);

    fun code(): Int = code
}
