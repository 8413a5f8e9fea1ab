/*
 * Checks that BitIO.parse accepts an optional sign and 0x, 0b or 0c prefixes in either case, and
 * that it returns null for a bare prefix or for text.
 */
package ida.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BitIOTest {

  @Test
  public void parsesSignsAndRadixPrefixes() {
    assertEquals(Long.valueOf(-31), BitIO.parse("-0x1f"));
    assertEquals(Long.valueOf(5), BitIO.parse("+0B101"));
    assertEquals(Long.valueOf(15), BitIO.parse("0c17"));
    assertEquals(Long.valueOf(255), BitIO.parse("0xFF"));
    assertNull(BitIO.parse("0x"));
    assertNull(BitIO.parse("twelve"));
  }
}
