package json;

import java.io.IOException;

import stream.ValueReader;

/**
 * Strategy for reading a number from a reader.
 */
public interface NumberReader {
  /**
   * Read a number from the reader.
   *
   * @param reader the reader.
   * @return the number read from the reader.
   * @throws IOException if something went wrong whilst reading the stream
   */
  Number readNumber(ValueReader reader) throws IOException;
}
