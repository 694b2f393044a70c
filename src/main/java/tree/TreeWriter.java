package tree;

import com.google.gson.stream.JsonWriter;

import java.io.Writer;

import json.Element;
import json.Primitive;
import stream.ValueWriter;

/**
 * Writes one JSON value into an {@link Element} instead of a stream.
 *
 * <p>Only primitives and null can be written; arrays, objects, names (by JsonWriter itself) and
 * raw JSON are refused with {@link IllegalStateException}, as is a second value.
 */
public final class TreeWriter extends ValueWriter {
    /** Refuses every write, since nothing must reach a stream. */
    private static final Writer UNWRITABLE = new Writer() {
        @Override public void write(char[] buffer, int offset, int count) {
            throw new AssertionError();
        }

        @Override public void flush() {
            throw new AssertionError();
        }

        @Override public void close() {
            throw new AssertionError();
        }
    };

    /** The value written; null for JSON null. */
    private Element product;

    /** Whether a value (possibly JSON null) has been written. */
    private boolean written;

    /**
     * Creates a writer with nothing written yet.
     */
    public TreeWriter() {
        super(UNWRITABLE);
    }

    /**
     * Returns the value written, or null if it was JSON null.
     *
     * @throws IllegalStateException if nothing was written.
     */
    public Element get() {
        if (!written) {
            throw new IllegalStateException("No value was written");
        }
        return product;
    }

    private JsonWriter put(Element value) {
        if (written) {
            throw new IllegalStateException("A value was already written");
        }
        product = value;
        written = true;
        return this;
    }

    @Override public JsonWriter value(String value) {
        return value == null ? nullValue() : put(new Primitive(value));
    }

    @Override public JsonWriter value(boolean value) {
        return put(new Primitive(value));
    }

    @Override public JsonWriter value(Boolean value) {
        return value == null ? nullValue() : put(new Primitive(value));
    }

    @Override public JsonWriter value(float value) {
        return put(new Primitive(value));
    }

    @Override public JsonWriter value(double value) {
        return put(new Primitive(value));
    }

    @Override public JsonWriter value(long value) {
        return put(new Primitive(value));
    }

    @Override public JsonWriter value(Number value) {
        return value == null ? nullValue() : put(new Primitive(value));
    }

    @Override public JsonWriter nullValue() {
        return put(null);
    }

    @Override public JsonWriter beginArray() {
        throw new IllegalStateException("Arrays are not supported");
    }

    @Override public JsonWriter beginObject() {
        throw new IllegalStateException("Objects are not supported");
    }

    @Override public JsonWriter jsonValue(String value) {
        throw new IllegalStateException("Raw JSON is not supported");
    }

    @Override public void flush() {
    }

    @Override public void close() {
    }
}
