/*
 * Checks that a failure report shows a long source line through a window with the caret under the
 * reported column, first at width 50 and then at width 10.
 */
package ida;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FailureTest {

  /** 73 characters, the '#' at column 62. */
  private static final String LONG_LINE =
      "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ#0123456789";

  private static String report() {
    return new Failure("bad", null, LONG_LINE, "f.s", 3, 62).getMessage();
  }

  @Test
  public void showsALongLineInAWindowWithTheCaretUnderItsCharacter() {
    final String wide = report();
    assertTrue(wide, wide.endsWith("|  f.s | LINE 3 | COLUMN 62\n|\n"
        + "|  ...nopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ#0123456789\n"
        + "|  ------------------------------------------^\n|\n\n"));

    Failure.setMaxDisplayWidth(10);
    try {
      final String narrow = report();
      // At width 10 the window is VWXYZ#0123 with '#' five characters in, so the three leading
      // dots plus five give eight dashes before the caret, and the cut tail also gets dots.
      assertTrue(narrow, narrow.endsWith("\n|  ...VWXYZ#0123...\n|  --------^\n|\n\n"));
    } finally {
      // The display width is static, so it is set back in finally for every later test.
      Failure.setMaxDisplayWidth(50);
    }
  }
}
