/*
 * Pairs each kind of live channel message with its wire string, and toString returns that string,
 * so string templates and concatenation yield it instead of the constant's name.
 */
package tr.com.pelmelin.videochat.livestream.enumerations

enum class ChannelMessageType(val strType: String) {

    Message("message"),
    SystemMessage("systemMessage"),
    PremiumStreamStarted("premiumStreamStarted"),
    QuickAction("quickAction"),
    Join("join"),
    Mute("mute"),
    Unmute("unmute"),
    Left("left"),
    Kick("kick"),
    Follow("follow"),
    GiftSent("giftSent"),
    StreamEnded("streamEnded"),
    IncomingPrivateCall("incomingPrivateCall"),
    ChannelState("channelState"),
    /**
     * Unlike the other entries, this string is not simply the constant's name with a lowercase
     * first letter.
     */
    ScreenCapture("screenCaptureStarted");

    override fun toString(): String {
        return strType
    }
}
