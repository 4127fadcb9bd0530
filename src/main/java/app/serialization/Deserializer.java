package app.serialization;

/**
 * Reads one value through a decoder; getDescriptor describes the expected serialized shape.
 */
public interface Deserializer {
    Object deserialize(de.e_2 decoder);

    ce.f_2 getDescriptor();
}
