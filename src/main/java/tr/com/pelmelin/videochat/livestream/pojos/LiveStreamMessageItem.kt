/*
 * Mutable row for one live-stream message: its id, optional text, optional acting and receiving
 * users, and the sender type, with data-class equality over all five fields.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import tr.com.pelmelin.videochat.enumerations.VideoChatMessageSenderType
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamActionUser

data class LiveStreamMessageItem (
                                  var id: String,
                                  var message: String?,
                                  var actTaker: LiveStreamActionUser?,
                                  var actReceiver: LiveStreamActionUser?,
                                  var sender: VideoChatMessageSenderType
)
