package ida.io;

import ida.Failure;
import ida.Ida;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class has many methods which handle IO operations.
 * This includes reading source code and writing assembled instruction hex.
 * Note that all reading implies that the file exists and you can read from it freely.
 * Similarly, writing implies that the file exists and you can write to it freely.
 */
public final class FileIO {

  /**
   * The pre-condition for the operation of `{@link #readShortText(String)}` is that there exists a
   * file in the location described by the String.
   *
   * The post-condition is that the return value contains a list of the string values of a file read
   * into memory.
   *
   * @param inputFile the name of the file which is read
   * @return the list of contents of the code file
   * @throws Failure if the file does not exist
   */
  public static List<String> readShortText(String inputFile) throws Failure {
    try {
      // Bytes that are not US-ASCII raise an IOException, so they are reported as a failed read.
      return Files.readAllLines(Paths.get(inputFile), StandardCharsets.US_ASCII);
    } catch (IOException ex) {
      // A line and column of -1 keep the location out of the message.
      throw new Failure(Ida.IO_BAD_READ, null, inputFile, -1, -1);
    }
  }

  /**
   * The pre-condition for the operation of `{@link #writeHex(String, List)}` is that there exists a
   * filename location.
   *
   * The post-condition is that the filename exists in the format desired by Logisim 2.0. There is a
   * header line `LOGISIM_HEX_HEADER`, and the rest of lines are hex.
   *
   * @param outputFile the name of the file which is written to
   * @param contents the list of machine code to write
   * @throws Failure if the output file location cannot be written to
   * @see #writeHex(String, Iterable)
   */
  public static void writeHex(String outputFile, List<Integer> contents) throws Failure {
    // The cast selects the Iterable overload instead of calling this method again.
    writeHex(outputFile, (Iterable<Integer>) contents);
  }

  private static void writeHexLine(final int runLength, final int prev,
      final BufferedWriter writer) throws IOException {
    final String prevHex = BitIO.toHex(prev);
    if (runLength > 1) {
      // A run is written as "count*value": three zeros in a row give "3*0".
      writer.write(runLength + LOGISIM_HEX_RUNLENGTH + prevHex + NEWLINE);
    } else {
      writer.write(prevHex + NEWLINE);
    }
  }

  /**
   * The pre-condition for the operation of `{@link #writeHex(String, List)}` is that there exists a
   * filename location.
   *
   * The post-condition is that the filename exists in the format desired by Logisim 2.0. There is a
   * header line `LOGISIM_HEX_HEADER`, and the rest of lines are hex.
   *
   * @param outputFile the name of the file which is written to
   * @param contents the list of machine code to write
   * @throws Failure if the output file location cannot be written to
   */
  public static void writeHex(String outputFile, Iterable<Integer> contents) throws Failure {
    try (final BufferedWriter writer =
        Files.newBufferedWriter(Paths.get(outputFile), StandardCharsets.US_ASCII);) {
      writer.write(LOGISIM_HEX_HEADER + NEWLINE);

      // Equal neighbouring values form one run. A run is written when the value changes, and the
      // last run after the loop. Empty contents produce only the header.
      int runLength = 1;
      Integer prev = null;

      for (final Integer instruction : contents) {
        if (prev != null) {
          // equals compares the boxed values; == would compare object identity.
          if (!instruction.equals(prev)) {
            writeHexLine(runLength, prev, writer);
            runLength = 1;
          } else {
            runLength++;
          }
        }

        prev = instruction;
      }

      if (prev != null) {
        writeHexLine(runLength, prev, writer);
      }
    } catch (IOException ex) {
      throw new Failure(Ida.IO_BAD_WRITE, null, outputFile, -1, -1);
    }
  }

  /**
   * Reads in only the hexadecimal from given `inputFile` and places it into the given array.
   *
   * @param inputFile the file name
   * @param destination the hexadecimal destination
   * @throws Failure if 1 or more of the lines are malformed
   */
  public static void readHex(String inputFile, int[] destination) throws Failure {
    int index = 0;
    int lineNumber = 0;

    try (final BufferedReader reader =
        Files.newBufferedReader(Paths.get(inputFile), StandardCharsets.US_ASCII);) {
      // An empty file leaves destination untouched.
      String thisLine = reader.readLine();
      if (thisLine == null) {
        return;
      }

      // The header is optional and is only looked for on the first line. lineNumber counts from 0,
      // header included.
      if (thisLine.contains(LOGISIM_HEX_HEADER)) {
        lineNumber++;
        thisLine = reader.readLine();
      }

      while (thisLine != null) {
        int repeat = 1;
        // The run marker is quoted because "*" is a regex metacharacter.
        final String[] parts = thisLine.split(Pattern.quote(LOGISIM_HEX_RUNLENGTH));

        switch (parts.length) {
          case 1:
            break;
          case 2:
            // The repeat count is decimal, while the value is hex.
            Long count = BitIO.parse(parts[0], 10);
            if (count != null) {
              repeat = count.intValue();
            } else {
              throw new Failure(Ida.IO_UNPARSABLE_HEX, parts[0], inputFile, lineNumber, -1);
            }
            parts[0] = parts[1];
            break;
          default:
            throw new Failure(Ida.IO_BAD_HEX_LINE, thisLine, inputFile, lineNumber, -1);
        }

        // intValue keeps the low 32 bits: "ffffffff" parses as 4294967295 and is stored as -1.
        Long value = BitIO.parse(parts[0], 16);
        if (value != null) {
          if (repeat < 0 || repeat > destination.length - index) {
            throw new Failure(Ida.IO_BAD_HEX_LINE, thisLine, inputFile, lineNumber, -1);
          }
          Arrays.fill(destination, index, index + repeat, value.intValue());
          index += repeat;
        } else {
          throw new Failure(Ida.IO_UNPARSABLE_HEX, parts[0], inputFile, lineNumber, -1);
        }

        lineNumber++;
        thisLine = reader.readLine();
      }
    } catch (IOException ex) {
      throw new Failure(Ida.IO_BAD_READ, null, inputFile, -1, -1);
    }
  }

  /**
   * Returns the output file given an input file.
   *
   * @param baseFile the input file
   * @return the output file
   */
  public static String outputForInput(String baseFile) {
    return removeExtension(baseFile) + EXTENSION_DELIMIT + LOGISIM_HEX_EXTENSION;
  }

  /**
   * Returns the data output file given an input file.
   *
   * @param baseFile the input file
   * @return the output file
   */
  public static String dataOutputForInput(String baseFile) {
    return removeExtension(baseFile) //
        + EXTENSION_DELIMIT + OUTPUT_EXTENSION //
        + EXTENSION_DELIMIT + LOGISIM_HEX_EXTENSION;
  }

  private static String removeExtension(String baseFile) {
    String outputFile = baseFile;

    // Only the last extension is removed: "x.tar.s" becomes "x.tar". A name without a dot is kept
    // whole.
    int dotIndex = outputFile.lastIndexOf(EXTENSION_DELIMIT);
    if (dotIndex >= 0) {
      outputFile = outputFile.substring(0, dotIndex);
    }

    return outputFile;
  }

  /** A `NEWLINE` is "\n". */
  public static final String NEWLINE = "\n";

  public static final String EXTENSION_DELIMIT = ".";

  /** The `LOGISIM_HEX_HEADER` is "v2.0 raw". */
  public static final String LOGISIM_HEX_HEADER = "v2.0 raw";

  /** The `LOGISIM_HEX_RUNLENGTH` is "*". */
  public static final String LOGISIM_HEX_RUNLENGTH = "*";

  /** The `OUTPUT_EXTENSION` is "out". */
  public static final String OUTPUT_EXTENSION = "out";

  /** The `LOGISIM_HEX_EXTENSION` is "hex". */
  public static final String LOGISIM_HEX_EXTENSION = "hex";

  private FileIO() {
    // blank for io util
  }
}
