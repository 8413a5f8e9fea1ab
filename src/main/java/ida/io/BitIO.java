package ida.io;

/**
 * Takes care of parsing of bits. Conversion to and from hexadecimal.
 */
public final class BitIO {

  /**
   * Returns a Long primitive representing the argument radix. If the parse fails, `null` is
   * returned instead.
   * @param string the integer represented as a string
   * @param radix the radix of the integer
   * @return the result of the parse
   */
  public static Long parse(final String string, final int radix) {
    try {
      // Any NumberFormatException becomes null, including empty text and values outside the long
      // range.
      return Long.parseLong(string.toLowerCase(), radix);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Returns a Long primitive representing the argument string, while trying to detect the radix
   * based on the prefix. If the parse fails, `null` is returned instead.
   * @param string the integer represented as a string
   * @return the result of the parse
   */
  public static Long parse(final String string) {
    // Surrounding whitespace is ignored and prefixes match in any case.
    String str = string.toLowerCase().trim();

    String sign = "";
    // The sign must come before the radix prefix: "-0x1f" parses as -31.
    for (NumberSignPrefix sp : NumberSignPrefix.values()) {
      if (str.startsWith(sp.getPrefix())) {
        str = str.substring(sp.getPrefix().length());
        sign = sp.getPrefix();
        break;
      }
    }

    int radix = DEFAULT_RADIX;
    // The default radix is 10. "0b101" is 5 and "0c17" is 15; "0c", not "0o", means octal.
    for (NumberRadixPrefix np : NumberRadixPrefix.values()) {
      if (str.startsWith(np.getPrefix())) {
        str = str.substring(np.getPrefix().length());
        radix = np.getRadix();
        break;
      }
    }

    // The sign is put back because Long.parseLong accepts a leading '-' or '+'.
    return parse(sign + str, radix);
  }

  /**
   * Treats bits as an unsigned integer and returns a string representing this number in
   * radix 16.
   * @param bits the number
   * @return the number, expressed in radix 16.
   */
  public static String toHex(final int bits) {
    // the 0xFFFFFFFF ensures that there are no leading F's.
    return Long.toHexString(0xFFFFFFFFL & bits);
  }

  private static final int DEFAULT_RADIX = 10;

  private BitIO() {
    // blank for toHex util
  }

  private enum NumberRadixPrefix {
    BINARY("0b", 2), OCTAL("0c", 8), HEXADECIMAL("0x", 16);

    private final String prefix;
    private final int radix;

    NumberRadixPrefix(String prefix, int radix) {
      this.prefix = prefix;
      this.radix = radix;
    }

    private int getRadix() {
      return radix;
    }

    private String getPrefix() {
      return prefix;
    }
  }

  private enum NumberSignPrefix {
    NEGATIVE("-"), POSITIVE("+");

    private final String prefix;

    NumberSignPrefix(String prefix) {
      this.prefix = prefix;
    }

    private String getPrefix() {
      return prefix;
    }
  }
}
