package json;

import reflect.TypeRef;

/**
 * Creates value adapters for sets of related types.
 */
public interface AdapterFactory {
    /**
     * Returns a value adapter for {@code type}.
     */
    <T> ValueAdapter<T> create(Converter converter, TypeRef<T> type);
}
