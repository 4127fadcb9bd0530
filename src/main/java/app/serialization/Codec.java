package app.serialization;

/**
 * Joins both directions, so one getDescriptor serves Serializer and Deserializer alike.
 */
public interface Codec extends Serializer, Deserializer {
    @Override
    ce.f_2 getDescriptor();
}
