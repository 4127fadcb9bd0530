/*
 * Defines three gift kinds with lowercase constant names and no serialization annotations.
 */
package tr.com.pelmelin.videochat.pojos

enum class GiftType {
  rewardedVideo,
  purchase,
  free
}
