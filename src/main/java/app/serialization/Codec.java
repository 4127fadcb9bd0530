/*
 * Joins Serializer and Deserializer, merging their identical getDescriptor declarations into one.
 */
package app.serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;

public interface Codec extends Serializer, Deserializer {
    @Override
    SerialDescriptor getDescriptor();
}
