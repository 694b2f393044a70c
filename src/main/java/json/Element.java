package json;

/**
 * A JSON value; {@link Primitive} is the only kind.
 */
public abstract class Element {
}
