package unnamed

/**
 * Who a private story goes to and from, and whether a gallery clip may be used.
 */
data class StoryConfig(
    val receiverId: String,
    val isSupportRequest: Boolean?,
    val conversationId: String?,
    val appUserId: String?,
    val isGalleryEnabled: Boolean,
)
