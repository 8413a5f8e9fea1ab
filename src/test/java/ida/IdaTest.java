/*
 * Runs the command-line entry point on files in a temporary folder, with System.out and System.err
 * redirected into buffers, then reads the hex files it writes beside each input. Assembling writes
 * name.hex next to name.s, starting with the "v2.0 raw" header. Executing with -exec takes a
 * program and a data image and writes prog.out.hex. The tests cover several inputs in one run,
 * pseudo-instruction expansion, a failing file followed by a good one, labels with a blank before
 * the colon, and simulation.
 */
package ida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ida.sim.Simulate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job through {@link Ida#main(String[])} on files in a temporary folder.
 */
public class IdaTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * JUnit builds a new instance for each test, so both buffers start empty and hold only what that
   * test's run printed.
   */
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final ByteArrayOutputStream err = new ByteArrayOutputStream();

  private void run(String... args) {
    final PrintStream oldOut = System.out;
    final PrintStream oldErr = System.err;
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    try {
      Ida.main(args);
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
  }

  private String write(String name, String... lines) throws IOException {
    final Path path = folder.getRoot().toPath().resolve(name);
    // Each argument becomes one line of the file.
    Files.write(path, List.of(lines));
    return path.toString();
  }

  private List<String> read(String name) throws IOException {
    return Files.readAllLines(folder.getRoot().toPath().resolve(name));
  }

  @Test
  public void assemblesEachSourceFile() throws IOException {
    final String first = write("first.s",
        "ADD %T0, %ZERO, 0x10",
        "SUB ?EQ %1, %t0, -1  # comment");
    final String second = write("second.s",
        "loop: CMPU %A0, 0b101",
        "  JUMP ?LT @loop");

    run(first, second);

    assertEquals("", err.toString());
    assertEquals(List.of("v2.0 raw", "8f600010", "9916ffff"), read("first.hex"));
    assertEquals(List.of("v2.0 raw", "df300005", "fd000000"), read("second.hex"));
  }

  @Test
  public void expandsPseudoInstructions() throws IOException {
    run(write("pseudo.s",
        "    CALL @fn",
        "    HALT",
        "fn: PUSH %S0",
        "    PEEK %T0",
        "    POP %S1",
        "    COPY %RV, %T0",
        "    RTRN %RV"));

    assertEquals("", err.toString());
    // CALL takes two words at addresses 0 and 1, so HALT sits at 2 and jumps to 2, and fn starts
    // at 3, the target in ff000003.
    assertEquals(List.of("v2.0 raw",
        "ef000002", "ff000003", // CALL: LINK 2, JUMP fn
        "ff000002", // HALT: JUMP to itself
        "8fffffff", "becf0000", // PUSH: ADD SP, SP, -1; SAVE S0, SP, ZERO
        "ae6f0000", // PEEK: LOAD T0, SP, ZERO
        "aedf0000", "8fff0001", // POP: LOAD S1, SP, ZERO; ADD SP, SP, 1
        "6e100006", // COPY: IOR RV, ZERO, T0
        "6e100001", "fe000002"), // RTRN: IOR RV, ZERO, RV; JUMP RA
        read("pseudo.hex"));
  }

  @Test
  public void reportsAnErrorAndAssemblesTheNextFile() throws IOException {
    final String bad = write("bad.s", "ADD %T0, %T0, 1", "ADD %T0, %T0, 70000");

    run(bad, write("good.s", "JUMP 0"));

    assertEquals("IMMEDIATE NUMBER CANNOT FIT IN 16 BITS\n"
        + "|\n"
        + "|  VALUE: 70000\n"
        + "|\n"
        + "|  " + bad + " | LINE 1 | COLUMN 14\n"
        + "|\n"
        + "|  ADD %T0, %T0, 70000\n"
        + "|  --------------^\n"
        + "|\n\n", err.toString());
    // A file that fails gets no output, but the run still goes on to the next argument.
    assertFalse(Files.exists(folder.getRoot().toPath().resolve("bad.hex")));
    assertEquals(List.of("v2.0 raw", "ff000000"), read("good.hex"));
  }

  @Test
  public void declaresALabelWithABlankBeforeItsColon() throws IOException {
    run(write("blank.s",
        "a : ADD %T0, %T0, 1",
        "b : ADD %T1, %T1, 2",
        "    JUMP @b"));

    assertEquals("", err.toString());
    // The label b is read despite the blank before its colon and resolves to address 1.
    assertEquals(List.of("v2.0 raw", "8f660001", "8f770002", "ff000001"), read("blank.hex"));
  }

  @Test
  public void executesAProgramOnData() throws IOException {
    final String program = write("prog.hex", "v2.0 raw",
        "af600000", // LOAD %T0, %ZERO, 0
        "af700001", // LOAD %T1, %ZERO, 1
        "8e160007", // ADD %RV, %T0, %T1
        "bf100002", // SAVE %RV, %ZERO, 2
        "ff000004"); // HALT
    // The data image fills data memory from address 0, so the program adds 5 and 7 and saves 12 at
    // address 2.
    final String data = write("data.hex", "v2.0 raw", "5", "7");

    run("-exec", program, data);

    final String printed = out.toString();
    assertTrue(printed, printed.startsWith("\nSIMULATION HALTED DUE TO A SELF-LOOP.\n"));
    // Registers print as six hex digits, which is the 24-bit width, followed by the decimal value.
    assertTrue(printed, printed.contains("\n|  %RV = 0x00000c = 12\n"));
    assertTrue(printed, printed.contains("\n|  %T0 = 0x000005 = 5\n|  %T1 = 0x000007 = 7\n"));
    // The dump covers the whole address space, so the zeros after the three used words collapse
    // into one run of ADDR_SPACE - 3.
    assertEquals(List.of("v2.0 raw", "5", "7", "c", (Simulate.ADDR_SPACE - 3) + "*0"),
        read("prog.out.hex"));
  }
}
