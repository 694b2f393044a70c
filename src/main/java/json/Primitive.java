package json;

import com.google.gson.internal.LazilyParsedNumber;

import java.math.BigInteger;
import java.util.Objects;

/**
 * This class represents a primitive value.
 */
public final class Primitive extends Element {
  /**
   * Always a non-null Boolean, Number or String, fixed by the three constructors.
   */
  public final Object value;

  /**
   * Create a primitive containing a boolean value.
   *
   * @param bool the value to create the primitive with.
   */
  public Primitive(Boolean bool) {
    this.value = Objects.requireNonNull(bool);
  }

  /**
   * Create a primitive containing a Number.
   *
   * @param number the value to create the primitive with.
   */
  public Primitive(Number number) {
    this.value = Objects.requireNonNull(number);
  }

  /**
   * Create a primitive containing a String value.
   *
   * @param string the value to create the primitive with.
   */
  public Primitive(String string) {
    this.value = Objects.requireNonNull(string);
  }

  /**
   * Check whether this primitive contains a boolean value.
   *
   * @return true if this primitive contains a boolean value, false otherwise.
   */
  public boolean isBoolean() {
    return value instanceof Boolean;
  }

  /**
   * Returns this primitive as a {@code boolean} value.
   *
   * @return {@code boolean} value of this primitive.
   */
  public boolean getAsBoolean() {
    // A Number reaches parseBoolean through its string form, so 1 gives false; any string other
    // than "true", in any case, also gives false.
    if (isBoolean()) {
      return (Boolean) value;
    }
    // Otherwise parse the string form as a boolean
    return Boolean.parseBoolean(getAsString());
  }

  /**
   * Check whether this primitive contains a Number.
   *
   * @return true if this primitive contains a Number, false otherwise.
   */
  public boolean isNumber() {
    return value instanceof Number;
  }

  /**
   * Returns this primitive as a {@code double} value.
   *
   * @return {@code double} value of this primitive.
   * @throws NumberFormatException if the primitive is String and represents an invalid {@code double} value.
   */
  public double getAsDouble() {
    return isNumber() ? getAsNumber().doubleValue() : Double.parseDouble(getAsString());
  }

  /**
   * Returns this primitive as an {@code int} value.
   *
   * @return {@code int} value of this primitive.
   * @throws NumberFormatException if the primitive is String and represents an invalid {@code int} value.
   */
  public int getAsInt() {
    // A Number is narrowed by intValue, so 3.9 gives 3 and a long past the int range wraps instead
    // of failing; only a String can throw here.
    return isNumber() ? getAsNumber().intValue() : Integer.parseInt(getAsString());
  }

  /**
   * Returns this primitive as a {@code long} value.
   *
   * @return {@code long} value of this primitive.
   * @throws NumberFormatException if the primitive is String and represents an invalid {@code long} value.
   */
  public long getAsLong() {
    return isNumber() ? getAsNumber().longValue() : Long.parseLong(getAsString());
  }

  /**
   * Returns this primitive as a {@code Number} value.
   *
   * @return {@code Number} value of this primitive.
   * @throws UnsupportedOperationException if the primitive is neither a Number nor a String.
   */
  public Number getAsNumber() {
    if (value instanceof Number) {
      return (Number) value;
    }
    if (!(value instanceof String)) {
      throw new UnsupportedOperationException("Primitive is neither a number nor a string");
    }
    // The string is wrapped without parsing, so a non-numeric string fails only when the returned
    // number is read.
    return new LazilyParsedNumber((String) value);
  }

  /**
   * Check whether this primitive contains a String value.
   *
   * @return true if this primitive contains a String, false otherwise.
   */
  public boolean isString() {
    return value instanceof String;
  }

  /**
   * Returns this primitive as a {@code String} value.
   *
   * @return {@code String} value of this primitive.
   */
  public String getAsString() {
    // Check to see if the value is already a String.
    if (value instanceof String) {
      return (String) value;
    }

    // Check to see if the value is a Number and return it as a String.
    if (isNumber()) {
      return getAsNumber().toString();
    }

    // Check to see if the value is a Boolean and return it as a String.
    if (isBoolean()) {
      return ((Boolean) value).toString();
    }

    // Value is not a primitive type.
    throw new AssertionError("Unexpected value type: " + value.getClass());
  }

  /**
   * Returns whether the value is an integer primitive.
   *
   * @param primitive the primitive to check.
   * @return true if the value is an integer, false otherwise.
   */
  public static boolean isIntegral(Primitive primitive) {
    if (primitive.value instanceof Number) {
      Number number = (Number) primitive.value;
      // Float, Double and BigDecimal are not integral, so 1 and 1.0 fall through to the double
      // comparison in equals.
      return number instanceof BigInteger || number instanceof Long || number instanceof Integer
          || number instanceof Short || number instanceof Byte;
    }
    return false;
  }

  /**
   * Returns whether this primitive is equal to the provided object.
   *
   * @param obj the object to compare to.
   * @return true if the object is equal to this primitive, false otherwise.
   */
  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // Primitive is final, so this class test matches exactly what instanceof would, apart from
    // null.
    if (obj == null || Primitive.class != obj.getClass()) {
      return false;
    }

    Primitive other = (Primitive) obj;

    // Check to see if the stored value is `null`.
    if (value == null) {
      return other.value == null;
    }

    // Check if the values are integral primitives.
    if (isIntegral(this) && isIntegral(other)) {
      // Integral kinds compare as longs, so Integer 5 equals Long 5.
      return getAsNumber().longValue() == other.getAsNumber().longValue();
    }

    // Check if the values are numbers primitives.
    if (value instanceof Number && other.value instanceof Number) {
      // Mixed number kinds compare as doubles, so Integer 1 equals Double 1.0, and NaN equals NaN
      // here although == says otherwise.
      double thisDouble = this.getAsNumber().doubleValue();
      double otherDouble = other.getAsNumber().doubleValue();
      // Check for NaN.
      return thisDouble == otherDouble || (Double.isNaN(thisDouble) && Double.isNaN(otherDouble));
    }

    return value.equals(other.value);
  }

  /**
   * Returns the primitive as a hashable value.
   *
   * @return primitive as a hashable value.
   */
  @Override public int hashCode() {
    if (value == null) {
      return 31;
    }

    // Hashcode for number primitives, integral ones included, since equals compares mixed kinds
    // as doubles.
    if (value instanceof Number) {
      // Folds the high and low 32 bits of the double's bit pattern, as Double.hashCode does;
      // adding 0.0 turns -0.0, which equals 0, into 0.0 first.
      long value = Double.doubleToLongBits(getAsNumber().doubleValue() + 0.0);
      return (int) (value ^ (value >>> 32));
    }

    return value.hashCode();
  }
}
