package json;

import java.lang.reflect.Type;

/**
 * Interface for a custom serializer.
 *
 * @param <T> The type of object this serializer handles.
 */
public interface Serializer<T> {
    /**
     * Called when an object of the type T is being serialized into an Element.
     *
     * @param value the object being serialized
     * @param type The {@link Type} instance declared for the serialized object type T.
     * @param context The serialization context.
     *
     * @return the serialized form of {@code value}
     */
    Element serialize(T value, Type type, SerializationContext context);
}
