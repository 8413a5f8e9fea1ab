/*
 * Assembles lines straight into a fresh simulator's instruction memory from address 0, runs it
 * with standard output captured, and reads registers by name through their register numbers. The
 * tests cover conditional execution after signed and unsigned compares, immediate sign extension,
 * register ZERO staying 0, LINK, halting on a self-loop or past the last word, and 24-bit Word
 * arithmetic.
 */
package ida.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ida.Failure;
import ida.asm.Assemble;
import ida.schema.Register;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

public class SimulateTest {

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  /** Assembles the lines into a new simulator and runs it, keeping what it prints. */
  private Simulate run(String... lines) throws Failure {
    final Simulate sim = new Simulate();
    int address = 0;
    for (int word : new Assemble("test.s").assemble(List.of(lines))) {
      // Words go to consecutive addresses from 0, which are the same addresses the assembler gave
      // its labels.
      sim.instMemory[address++] = word;
    }
    final PrintStream oldOut = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      return sim.execute();
    } finally {
      System.setOut(oldOut);
    }
  }

  private static int value(Simulate sim, String register) {
    // signedValue is the 24-bit content read as a signed number.
    return sim.registerFile[Register.valueOf(register).register].signedValue;
  }

  @Test
  public void runsConditionsImmediatesAndRegisterZero() throws Failure {
    final Simulate sim = run(
        "ADD %T0, %ZERO, 0xFFFF", // 16-bit immediate: -1
        "CMPS %T0, 0xFFFFF", // 20-bit immediate: -1
        "ADD ?EQ %T1, %ZERO, 1",
        "CMPS %T0, 1",
        "ADD ?LT %S0, %ZERO, 1", // signed: -1 < 1
        "CMPU %T0, 1",
        "ADD ?LT %S1, %ZERO, 1", // unsigned: 0xFFFFFF > 1, so skipped
        "ADD ?GT %S2, %ZERO, 1",
        "ADD %ZERO, %ZERO, 5",
        "LINK 77",
        "HALT");

    assertEquals(-1, value(sim, "T0"));
    assertEquals(1, value(sim, "T1"));
    assertEquals(1, value(sim, "S0"));
    assertEquals(0, value(sim, "S1"));
    assertEquals(1, value(sim, "S2"));
    // Writing 5 to ZERO leaves it at 0.
    assertEquals(0, value(sim, "ZERO"));
    // LINK stores its immediate, 77, in RA.
    assertEquals(77, value(sim, "RA"));
    assertTrue(out.toString(), out.toString().startsWith("SIMULATION HALTED DUE TO A SELF-LOOP.\n"));
  }

  @Test
  public void haltsByFallingOffTheEnd() throws Failure {
    // There is no HALT, so execution runs past the only word.
    final Simulate sim = run("ADD %T0, %ZERO, 3");

    assertEquals(3, value(sim, "T0"));
    assertTrue(out.toString(),
        out.toString().startsWith("SIMULATION HALTED DUE TO FALLING OFF THE END.\n"));
  }

  @Test
  public void wrapsShiftsAndRotatesIn24Bits() {
    // 24-bit arithmetic wraps, so MAX + 1 gives 0 and 0 - 1 gives 0xFFFFFF.
    assertEquals(0, Word.MAX.add(Word.ONE).unsignedValue);
    assertEquals(0xFFFFFF, Word.ZERO.sub(Word.ONE).unsignedValue);

    // Bit 23 is set, so 0x800001 is negative. Shifting right by 4 fills with zeros in slr and with
    // ones in sar. sll 1 drops the carried-out bit and leaves 0x000002. rtl 4 moves the top 8 to
    // the bottom (0x000018), rtr 4 moves the low 1 to the top (0x180000), and a rotate by 0 leaves
    // the value unchanged.
    final Word negative = Word.word24(0x800001);
    assertEquals(0x080000, negative.slr(4).unsignedValue);
    assertEquals(0xF80000, negative.sar(4).unsignedValue);
    assertEquals(0x000002, negative.sll(1).unsignedValue);
    assertEquals(0x000018, negative.rtl(4).unsignedValue);
    assertEquals(0x180000, negative.rtr(4).unsignedValue);
    assertEquals(negative.unsignedValue, negative.rtl(0).unsignedValue);
  }
}
