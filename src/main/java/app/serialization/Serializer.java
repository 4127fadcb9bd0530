package app.serialization;

/**
 * Writes one object through an encoder, in the shape getDescriptor describes.
 */
public interface Serializer {
    ce.f_2 getDescriptor();

    void serialize(de.f_2 encoder, Object obj);
}
