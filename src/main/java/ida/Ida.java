package ida;

import ida.asm.Assemble;
import ida.io.FileIO;
import ida.sim.Simulate;

import java.util.List;

/**
 * This is the main class. It has some constants. It also contains the utility to be able to print
 * out the hexadecimal of IDA compiled programs.
 */
public final class Ida {

  // all of these constants represent sentences that begin the error message.
  public static final String NEGATIVE_REGISTER = "Register number is negative";

  /**
   * These are headlines passed to Failure, which upper-cases them when printing.
   */
  public static final String NEGATIVE_CONDITION = "Comparison query is negative";

  public static final String OVERFLOWING_REGISTER = "Register number cannot fit in 4 bits";

  public static final String OVERFLOWING_CONDITION = "Comparison query cannot fit in 3 bits";

  public static final String OVERFLOWING_IMM16 = "Immediate number cannot fit in 16 bits";

  public static final String OVERFLOWING_IMM20 = "Immediate number cannot fit in 20 bits";

  public static final String OVERFLOWING_IMM24 = "Immediate number cannot fit in 24 bits";

  public static final String UNPARSABLE_LABEL = "Unparsable label";

  public static final String UNPARSABLE_OP = "Unparsable instruction name";

  public static final String UNPARSABLE_IMMEDIATE = "Unparsable immediate number";

  public static final String UNPARSABLE_REGISTER = "Unparsable register";

  public static final String UNPARSABLE_CONDITION = "Unparsable comparison query";

  public static final String MISMATCHED_INSTRUCTION =
      "Instruction has the wrong number of mandatory arguments";

  public static final String MISMATCHED_PSEUDOINSTRUCTION =
      "Pseudo-instruction has the wrong number of mandatory arguments";

  public static final String UNDECLARED_LABEL = "Undeclared label";

  public static final String REDECLARED_LABEL = "Redclared label";

  public static final String IO_UNPARSABLE_HEX = "Unparsable hex number";

  public static final String IO_BAD_READ = "Failed to read from text input file";

  public static final String IO_BAD_WRITE = "Failed to write to text input file";

  public static final String IO_BAD_HEX_LINE = "Malformed hex line";

  public static final String SIMULATE_HALT_SELF_LOOP = "Simulation halted due to a self-loop.";

  public static final String SIMULATE_HALT_FALL_OFF =
      "Simulation halted due to falling off the end.";

  /**
   * The main method. Accepts filenames, or if the first parameter is "-exec", simulates a file.
   * This means that args (without the first parameter, if it exists) is a = [name of instruction
   * data, name of data].
   *
   * @param args the command-line arguments.
   */
  public static void main(String[] args) {
    System.out.println();
    // The flag is matched case-insensitively. Any other first argument is treated as a source
    // file.
    if (args.length >= 1 && "-exec".equalsIgnoreCase(args[0])) {
      try {
        final Simulate sim = new Simulate();

        // Data memory is loaded only when a third argument is given. The instruction file is the
        // second argument.
        if (args.length >= 3) {
          FileIO.readHex(args[2], sim.dataMemory);
        }
        if (args.length >= 2) {
          FileIO.readHex(args[1], sim.instMemory);
        } else {
          throw new Failure(Ida.IO_BAD_READ, null, null, -1, -1);
        }

        // The output name comes from the instruction file: "prog.hex" becomes "prog.out.hex".
        FileIO.writeHex(FileIO.dataOutputForInput(args[1]), sim.execute().dataMemory());
      } catch (Failure failure) {
        failure.print();
      }
    } else {
      // Each file is assembled on its own. A Failure is printed and the loop moves on to the next
      // file.
      for (String inputFile : args) {

        try {
          List<String> contents = FileIO.readShortText(inputFile);

          List<Integer> assembled = new Assemble(inputFile).assemble(contents);

          // "prog.s" becomes "prog.hex".
          String outputFile = FileIO.outputForInput(inputFile);

          FileIO.writeHex(outputFile, assembled);
        } catch (Failure failure) {
          failure.print();
        }

      }
    }
  }

  /**
   * Gets the value string representation.
   *
   * @param value the value
   * @return the text
   */
  public static String value(final long value) {
    // Used as the details line of overflow and negative-value Failures.
    return "Value: " + value;
  }

  /**
   * Creates a mismatched message.
   *
   * @param found the number of arguments found
   * @param expected the number of arguments expected
   * @return the message
   */
  public static String mismatch(final long found, final long expected) {
    // Used as the details line when the argument count is wrong.
    return "Expected: " + expected + ", Found: " + found;
  }

  private Ida() {}
}
