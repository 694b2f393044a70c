package stream;

import com.google.gson.stream.JsonReader;

import java.io.Reader;

/**
 * Reads JSON values from a character stream.
 */
public class ValueReader extends JsonReader {
    /**
     * Creates a reader of the JSON text in {@code in}.
     */
    public ValueReader(Reader in) {
        super(in);
    }
}
