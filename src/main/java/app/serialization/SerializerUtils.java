package app.serialization;

public abstract class SerializerUtils {
    /**
     * Returns the deserializer registered for serialName; it never returns null.
     */
    public static final Deserializer findDeserializer(ee.b_2 abstractPolymorphicSerializer, de.c_2 decoder, String serialName) {
        id.r_2.f(abstractPolymorphicSerializer, "<this>");
        id.r_2.f(decoder, "decoder");
        Deserializer deserializer = abstractPolymorphicSerializer.b(decoder, serialName);
        if (deserializer != null) {
            return deserializer;
        }
        // ee.c_2.a handles the lookup failure. The throw below keeps this method from returning
        // null if that call returns normally.
        ee.c_2.a(serialName, abstractPolymorphicSerializer.d());
        throw new uc.h_2();
    }

    /**
     * Same contract as findDeserializer, but keyed by the runtime class of value.
     */
    public static final Serializer findSerializer(ee.b_2 abstractPolymorphicSerializer, de.f_2 encoder, Object value) {
        id.r_2.f(abstractPolymorphicSerializer, "<this>");
        id.r_2.f(encoder, "encoder");
        id.r_2.f(value, "value");
        Serializer serializer = abstractPolymorphicSerializer.c(encoder, value);
        if (serializer != null) {
            return serializer;
        }
        ee.c_2.b(id.i0_2.b(value.getClass()), abstractPolymorphicSerializer.d());
        throw new uc.h_2();
    }
}
