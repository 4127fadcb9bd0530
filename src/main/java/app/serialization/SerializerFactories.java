/*
 * Static entry points that forward their arguments unchanged to the matching SerializersImpl
 * method and return its Codec; one takes a kClass, one a kType, two a serializersModule and kType,
 * and one a serializersModule, kClass and list.
 */
package app.serialization;

import java.util.List;

public abstract class SerializerFactories {
    public static final Codec polymorphicSerializer(pd.b_2 kClass) {
        return SerializersImpl.polymorphicSerializerImpl(kClass);
    }

    public static final Codec serializerForType(he.b_2 serializersModule, pd.k_2 kType) {
        return SerializersImpl.serializerForTypeImpl(serializersModule, kType);
    }

    public static final Codec builtinSerializer(pd.k_2 kType) {
        return SerializersImpl.builtinSerializerImpl(kType);
    }

    public static final Codec contextualSerializer(he.b_2 serializersModule, pd.k_2 kType) {
        return SerializersImpl.contextualSerializerImpl(serializersModule, kType);
    }

    public static final Codec serializerFromSubclasses(he.b_2 serializersModule, pd.b_2 kClass, List list) {
        return SerializersImpl.serializerFromSubclassesImpl(serializersModule, kClass, list);
    }
}
