/*
 * Tests Primitive's string/number/boolean conversions and its cross-type equality, then
 * ValueAdapter's nullSafe and toTree through INT, a small adapter that writes and reads plain ints
 * with ValueWriter and ValueReader.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import stream.ValueReader;
import stream.ValueWriter;

public class JsonValuesTest {
  /**
   * Has no null handling of its own, so the null cases go through nullSafe().
   */
  private static final ValueAdapter<Integer> INT = new ValueAdapter<Integer>() {
    @Override public void write(ValueWriter out, Integer value) throws IOException {
      out.value(value);
    }

    @Override public Integer read(ValueReader in) throws IOException {
      return in.nextInt();
    }
  };

  @Test public void primitiveConvertsBetweenNumbersAndStrings() {
    assertEquals("5", new Primitive(5).getAsString());
    assertEquals(12, new Primitive("12").getAsInt());
  }

  @Test public void primitiveNumbersEqualAcrossKinds() {
    assertEqualWithHash(new Primitive(1), new Primitive(1L));
    // NaN must equal NaN here, with an equal hash code.
    assertEqualWithHash(new Primitive(Double.NaN), new Primitive(Double.NaN));
    // int 1 and double 1.0 must be equal and hash alike.
    assertEqualWithHash(new Primitive(1), new Primitive(1.0));
  }

  @Test public void primitiveBooleanParsesStringForm() {
    assertTrue(new Primitive("TRUE").getAsBoolean());
    // Only the string form is parsed; the number 1 is not true.
    assertFalse(new Primitive(1).getAsBoolean());
  }

  @Test public void nullSafeWritesAndReadsNull() throws IOException {
    StringWriter text = new StringWriter();
    ValueWriter out = new ValueWriter(text);
    INT.nullSafe().write(out, null);
    out.flush();
    // nullSafe writes the literal null instead of calling INT.write.
    assertEquals("null", text.toString());

    ValueReader in = new ValueReader(new StringReader("[null,7]"));
    in.beginArray();
    // nullSafe consumes the null entry, leaving the plain INT to read 7.
    assertNull(INT.nullSafe().read(in));
    assertEquals(Integer.valueOf(7), INT.read(in));
    in.endArray();
  }

  @Test public void toTreeGivesPrimitiveOrNull() {
    assertEquals(new Primitive(5), INT.toTree(5));
    assertNull(INT.nullSafe().toTree(null));
  }

  /**
   * Checks equality in both directions as well as matching hash codes.
   */
  private static void assertEqualWithHash(Primitive a, Primitive b) {
    assertEquals(a, b);
    assertEquals(b, a);
    assertEquals(a.hashCode(), b.hashCode());
  }
}
