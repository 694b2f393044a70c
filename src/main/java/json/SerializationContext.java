package json;

/**
 * The context handed to a {@link Serializer}.
 */
public interface SerializationContext {
}
