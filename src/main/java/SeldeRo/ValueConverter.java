/*
 * Converts loosely typed values to a boolean, with a fallback the caller supplies.
 */
package SeldeRo;

/**
 * Reads values as other types.
 */
public class ValueConverter {

  /**
   * @return the Boolean itself, "true" or "false" ignoring case, true for a non-zero Number, else
   *         defaultValue.
   */
  public boolean toBoolean(Object value, boolean defaultValue) {
    if(value instanceof Boolean) {
      return (Boolean) value;
    }
    if(value instanceof Number) {
      // 0 and -0.0 give false; NaN is not equal to 0 and gives true.
      return ((Number) value).doubleValue() != 0;
    }
    // A null becomes "null" and ends at the default. The text "1" is not a Number, so it also
    // gives the default.
    if("true".equalsIgnoreCase(String.valueOf(value))) {
      return true;
    }
    if("false".equalsIgnoreCase(String.valueOf(value))) {
      return false;
    }
    return defaultValue;
  }
}
