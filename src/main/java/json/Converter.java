package json;

/**
 * The converter handed to an {@link AdapterFactory}.
 */
public final class Converter {
}
