package json;

import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import stream.ValueReader;
import stream.ValueWriter;
import tree.TreeWriter;

/**
 * Reads and writes a JSON value, converting Java objects to and from JSON.
 *
 * @param <T> the Java type for reading and writing JSON.
 */
public abstract class ValueAdapter<T> {
    /**
     * Writes one JSON value for {@code value}.
     *
     * @param out where to write the JSON value.
     * @param value the value to write.
     *
     * @throws IOException if writing fails
     */
    public abstract void write(ValueWriter out, T value) throws IOException;

    /**
     * Returns the converted Java value read from {@code in}.
     *
     * @param in the stream to convert to a value.
     *
     * @throws IOException if reading fails
     */
    public abstract T read(ValueReader in) throws IOException;

    /**
     * Wraps this ValueAdapter so that it handles null values.
     *
     * <p>The wrapper writes JSON {@code null} for a {@code null} value and reads JSON
     * {@code null} as {@code null}.
     *
     * @return a non-null adapter that also handles {@code null}.
     */
    public final ValueAdapter<T> nullSafe() {
        // The wrapped adapter is called only for non-null values, so it never has to handle JSON
        // null itself.
        return new ValueAdapter<T>() {
            @Override public void write(ValueWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    ValueAdapter.this.write(out, value);
                }
            }

            @Override public T read(ValueReader reader) throws IOException {
                // The null token must be consumed before returning, or the reader would still be
                // positioned on it for the next read.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                return ValueAdapter.this.read(reader);
            }
        };
    }

    /**
     * Converts {@code value} to a JSON tree.
     *
     * @return the converted JSON tree representation of {@code value}.
     */
    public final Element toTree(T value) {
        // Writes into an in-memory tree instead of a stream; any IOException is rethrown unchecked
        // as JsonIOException.
        try {
            TreeWriter jsonTreeWriter = new TreeWriter();
            write(jsonTreeWriter, value);
            return jsonTreeWriter.get();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
