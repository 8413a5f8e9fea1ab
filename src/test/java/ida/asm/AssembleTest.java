/*
 * Assembles lines in memory and checks either the encoded words or the headline of the Failure.
 * The tests cover immediate bounds for each width, register and comparison-query checks, label
 * resolution and argument counts.
 */
package ida.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ida.Failure;

import java.util.List;

import org.junit.Test;

public class AssembleTest {

  private static List<Integer> assemble(String... lines) throws Failure {
    // The file name only labels failure reports; the result holds one int for each emitted word.
    return new Assemble("test.s").assemble(List.of(lines));
  }

  /** Asserts that the lines fail with a message that starts with the headline. */
  private static void refused(String headline, String... lines) {
    try {
      assemble(lines);
      // fail throws an AssertionError, which is not a Failure, so it gets past the catch below.
      fail("assembled: " + String.join(" / ", lines));
    } catch (Failure failure) {
      // Requiring the newline after the headline stops a shorter headline from matching a longer
      // one.
      assertTrue(failure.getMessage(), failure.getMessage().startsWith(headline + "\n"));
    }
  }

  @Test
  public void checksEachImmediateWidthAtItsBounds() throws Failure {
    // An n-bit field accepts -2^(n-1) through 2^n - 1. For example, 16 bits take -32768 to 65535,
    // which encode as 8000 and ffff.
    assertEquals(List.of(0x8f128000, 0x8f12ffff, 0xcf180000, 0xcf1fffff, 0xff800000, 0xffffffff),
        assemble("ADD %1, %2, -32768", "ADD %1, %2, 65535",
            "CMPS %1, -524288", "CMPS %1, 1048575",
            "JUMP -8388608", "JUMP 16777215"));
    refused("IMMEDIATE NUMBER CANNOT FIT IN 16 BITS", "ADD %1, %2, -32769");
    refused("IMMEDIATE NUMBER CANNOT FIT IN 16 BITS", "ADD %1, %2, 65536");
    refused("IMMEDIATE NUMBER CANNOT FIT IN 20 BITS", "CMPS %1, -524289");
    refused("IMMEDIATE NUMBER CANNOT FIT IN 20 BITS", "CMPS %1, 1048576");
    refused("IMMEDIATE NUMBER CANNOT FIT IN 24 BITS", "JUMP -8388609");
    refused("IMMEDIATE NUMBER CANNOT FIT IN 24 BITS", "JUMP 16777216");
    refused("UNPARSABLE IMMEDIATE NUMBER", "JUMP 12ab");
  }

  @Test
  public void checksRegistersAndComparisonQueries() {
    refused("REGISTER NUMBER IS NEGATIVE", "JUMP %-1");
    refused("REGISTER NUMBER CANNOT FIT IN 4 BITS", "JUMP %16");
    refused("UNPARSABLE REGISTER", "JUMP %X0");
    refused("UNPARSABLE REGISTER", "ADD 1, %2, %3");
    refused("COMPARISON QUERY CANNOT FIT IN 3 BITS", "JUMP ?8 %1");
    refused("UNPARSABLE COMPARISON QUERY", "JUMP ?EQUAL %1");
    refused("UNPARSABLE INSTRUCTION NAME", "MOVE %1, %2");
  }

  @Test
  public void resolvesLabels() throws Failure {
    // Label lookup ignores case, so @End finds end at address 2, while start is 0.
    assertEquals(List.of(0xff000002, 0xef000002, 0xff000000),
        assemble("start: JUMP @end", "LINK @End", "end: JUMP @start"));
    refused("UNDECLARED LABEL", "JUMP @nowhere");
    // Because case is ignored, A clashes with the earlier a.
    refused("REDCLARED LABEL", "a: JUMP 0", "A: JUMP 0");
  }

  @Test
  public void checksArgumentCounts() {
    // The ?EQ query is not counted as a mandatory argument, so ADD is given two of its three.
    refused("INSTRUCTION HAS THE WRONG NUMBER OF MANDATORY ARGUMENTS\n|\n|  EXPECTED: 3, FOUND: 2",
        "ADD ?EQ %1, %2");
    refused("PSEUDO-INSTRUCTION HAS THE WRONG NUMBER OF MANDATORY ARGUMENTS\n|\n"
        + "|  EXPECTED: 1, FOUND: 2", "PUSH ?EQ %1, %2");
  }
}
