/*
 * Looks up the concrete serializer a polymorphic serializer needs, by serial name when decoding
 * and by the value's runtime class when encoding. When the lookup finds nothing, each method
 * throws the library's subtype-not-registered error naming the base class, so a non-null strategy
 * is the only normal result.
 */
package app.serialization;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.AbstractPolymorphicSerializer;
import kotlinx.serialization.internal.AbstractPolymorphicSerializerKt;

public abstract class SerializerUtils {
    public static final DeserializationStrategy findDeserializer(AbstractPolymorphicSerializer abstractPolymorphicSerializer, CompositeDecoder decoder, String serialName) {
        Intrinsics.checkNotNullParameter(abstractPolymorphicSerializer, "<this>");
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        DeserializationStrategy deserializer = abstractPolymorphicSerializer.findPolymorphicSerializerOrNull(decoder, serialName);
        if (deserializer != null) {
            return deserializer;
        }
        // throwSubtypeNotRegistered never returns, but Java cannot tell, so the extra throw ends
        // the method without a return value.
        AbstractPolymorphicSerializerKt.throwSubtypeNotRegistered(serialName, abstractPolymorphicSerializer.getBaseClass());
        throw new KotlinNothingValueException();
    }

    public static final SerializationStrategy findSerializer(AbstractPolymorphicSerializer abstractPolymorphicSerializer, Encoder encoder, Object value) {
        Intrinsics.checkNotNullParameter(abstractPolymorphicSerializer, "<this>");
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        // The value must be non-null, since its class drives the lookup.
        Intrinsics.checkNotNullParameter(value, "value");
        SerializationStrategy serializer = abstractPolymorphicSerializer.findPolymorphicSerializerOrNull(encoder, value);
        if (serializer != null) {
            return serializer;
        }
        // The error names the value's runtime class as a Kotlin class.
        AbstractPolymorphicSerializerKt.throwSubtypeNotRegistered(Reflection.getOrCreateKotlinClass(value.getClass()), abstractPolymorphicSerializer.getBaseClass());
        throw new KotlinNothingValueException();
    }
}
