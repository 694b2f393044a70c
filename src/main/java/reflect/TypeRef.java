package reflect;

/**
 * A token for the type {@code T}.
 *
 * @param <T> the type this token stands for.
 */
public class TypeRef<T> {
}
