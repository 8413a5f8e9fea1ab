/*
 * Exercises FileIO's hex image format. readHex fills a fixed array from a file with or without the
 * "v2.0 raw" header and expands "count*value" runs. A malformed line fails with a report that
 * carries the line's text and number. writeHex adds the header and collapses repeated values into
 * runs.
 */
package ida.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ida.Failure;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileIOTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String write(String... lines) throws IOException {
    final Path path = folder.newFile().toPath();
    Files.write(path, List.of(lines));
    return path.toString();
  }

  private int[] read(String... lines) throws IOException, Failure {
    // There are six slots, and any slot the file does not reach stays 0, as the trailing zeros in
    // the expected arrays show.
    final int[] destination = new int[6];
    FileIO.readHex(write(lines), destination);
    return destination;
  }

  /** Asserts that reading the lines fails with the headline, the text and the line number. */
  private void refused(String headline, String text, int line, String... lines)
      throws IOException {
    try {
      read(lines);
      fail("read: " + String.join(" / ", lines));
    } catch (Failure failure) {
      final String message = failure.getMessage();
      assertTrue(message, message.startsWith(headline + "\n"));
      assertTrue(message, message.contains(" | LINE " + line + "\n"));
      assertTrue(message, message.contains("\n|  " + text + "\n"));
    }
  }

  @Test
  public void readsHexWithOrWithoutHeaderAndRunLengths() throws IOException, Failure {
    assertArrayEquals(new int[] {10, 10, 10, 255, 0, 0}, read("v2.0 raw", "3*a", "FF"));
    // The full 32-bit pattern ffffffff is stored in an int, so it reads back as -1.
    assertArrayEquals(new int[] {-1, -1, 1, 0, 0, 0}, read("2*ffffffff", "1"));
  }

  @Test
  public void reportsMalformedLinesWithTheirNumbers() throws IOException {
    refused("MALFORMED HEX LINE", "1*2*3", 2, "v2.0 raw", "1", "1*2*3");
    refused("UNPARSABLE HEX NUMBER", "zz", 1, "1", "zz");
    // A bad count before the '*' is reported as an unparsable number, and its text alone is shown.
    refused("UNPARSABLE HEX NUMBER", "x", 1, "v2.0 raw", "x*1");
  }

  @Test
  public void writesRunLengths() throws IOException, Failure {
    final String path = write();
    // Three 7s become 3*7, a value that appears once stays plain, and -1 is written as ffffffff.
    FileIO.writeHex(path, List.of(7, 7, 7, -1, 7));
    assertEquals(List.of("v2.0 raw", "3*7", "ffffffff", "7"),
        Files.readAllLines(Path.of(path)));
  }
}
