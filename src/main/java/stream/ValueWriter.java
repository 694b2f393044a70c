package stream;

import com.google.gson.stream.JsonWriter;

import java.io.Writer;

/**
 * Writes JSON values to a character stream.
 */
public class ValueWriter extends JsonWriter {
    /**
     * Creates a writer of JSON text to {@code out}.
     */
    public ValueWriter(Writer out) {
        super(out);
    }
}
