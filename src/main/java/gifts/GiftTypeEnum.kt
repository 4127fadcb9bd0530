package gifts

/**
 * Which gift list a GiftBottomsheet shows: gifts for a user, for a live stream, or the gifts one
 * of which a viewer must send to join a premium stream.
 */
enum class GiftTypeEnum {
    USER,
    STREAM,
    PREMIUM_STREAM_REQUIREMENT
}
