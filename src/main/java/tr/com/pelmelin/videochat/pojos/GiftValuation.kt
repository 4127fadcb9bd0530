/*
 * Defines four gift valuation levels that serialize to lowercase snake_case strings.
 */
package tr.com.pelmelin.videochat.pojos

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GiftValuation {
  /**
   * JSON carries these names, not the uppercase constant names.
   */
  @SerialName(value = "cheap")
  CHEAP,

  @SerialName(value = "regular")
  REGULAR,

  @SerialName(value = "high_quality")
  HIGH_QUALITY,

  @SerialName(value = "exclusive")
  EXCLUSIVE,
}
