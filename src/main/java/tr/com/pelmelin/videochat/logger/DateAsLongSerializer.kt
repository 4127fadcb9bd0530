/*
 * Converts a Date to and from one long of epoch milliseconds, so a date that is written and read
 * back keeps its exact millisecond value. The LONG primitive descriptor tells formats to expect a
 * number, not a structure.
 */
package tr.com.pelmelin.videochat.logger

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Date

/**
 * Serializes a Date as its time in milliseconds.
 */
internal object DateAsLongSerializer : KSerializer<Date> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder) = Date(decoder.decodeLong())

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeLong(value.time)
}
