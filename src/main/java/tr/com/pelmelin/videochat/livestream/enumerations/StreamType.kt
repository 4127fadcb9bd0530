/*
 * Lists the two stream kinds, each holding its lowercase string form.
 */
package tr.com.pelmelin.videochat.livestream.enumerations

enum class StreamType(val type: String) {

    PUBLIC("public"),
    PREMIUM("premium");
}
