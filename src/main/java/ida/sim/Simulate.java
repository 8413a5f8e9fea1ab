/*
 * Simulates a 24-bit register machine. A program of 32-bit instructions is placed in instMemory,
 * and execute() fetches, decodes and runs them one at a time against the register file, the eight
 * condition flags and dataMemory, then prints the registers through dump(). Registers, addresses
 * and the program counter are all Word values, so arithmetic and addressing wrap at 24 bits. Each
 * instruction runs only when the flag chosen by its cc field is set, and compare instructions
 * rewrite those flags. After a run, dataMemory() lets the caller read the data memory back.
 */
package ida.sim;

import ida.Ida;
import ida.schema.Constants;
import ida.schema.Operation;
import ida.schema.Register;

import java.util.Arrays;
import java.util.Iterator;

public class Simulate {

    public static final int REGISTERS =    16;
    public static final int COMPARISONS =  8;
    /**
     * Both memories hold one int cell for every value a Word can take, so any address taken from
     * Word.unsignedValue indexes inside them.
     */
    public static final int ADDR_SPACE =   ( 1 << 24 );

    public final int[] instMemory;
    public final int[] dataMemory;
    public final Word[] registerFile;

    /**
     * Condition flags indexed by the CQ_* constants: CQ_OK starts true and every compare sets it
     * true again, so cc = CQ_OK means "always run"; CQ_NO starts false and every compare clears
     * it, so cc = CQ_NO never runs.
     */
    private final boolean[] CR;
    private Word PC;

    public Simulate() {
        registerFile = new Word[REGISTERS];
        Arrays.fill( registerFile, Word.ZERO );
        CR = new boolean[COMPARISONS];
        Arrays.fill( CR, false );
        CR[Constants.CQ_OK] = true;
        PC = Word.ZERO;
        instMemory = new int[ADDR_SPACE];
        // Unused instruction slots jump straight to the end of the address space.
        Arrays.fill(instMemory,    Operation.instImm(Operation.JUMP, Constants.CQ_OK, Word.MAX.unsignedValue).intValue());
        // Data memory starts all zero, as Java zero-fills new int arrays.
        dataMemory = new int[ADDR_SPACE];
    }

    /**
     * Run the program in instruction memory until a jump to its own address is reached or until
     * the program counter reaches the end of the address space.  The registers are dumped to
     * standard output when the simulation halts.
     *
     * @return this simulator.
     */
    public Simulate execute() {

        // RG_ZERO is forced to zero here and again after each executed non-jump instruction, so
        // writes to it never survive into the next instruction.
        registerFile[Constants.RG_ZERO] = Word.ZERO;

        // The loop stops once PC reaches MAX, so the instruction at the last address never runs;
        // this is how the constructor's fill jump ends a run.
        while ( PC.ltu(Word.MAX) ) {
            int inst = instMemory[PC.unsignedValue];
            // Field layout: op in bits 31-28, cc in 27-25, immediate flag in bit 24, rd in 23-20,
            // rs in 19-16, and either a register index ri in bits 3-0 or an immediate in the low
            // bits.
            int op = (inst >> 28) & 0x0F;
            boolean isImmediate = ((inst >> 24) & 0x01) == 1;
            int cc = (inst >> 25) & 0x07;
            int rd = (inst >> 20) & 0x0F;
            int rs = (inst >> 16) & 0x0F;
            int ri = (inst >>  0) & 0x0F;
            // The shift amount is the low five bits (0..31) of either the instruction or register
            // ri; the Word shift methods handle amounts of 24 and above.
            int shamt = ( isImmediate ? inst : registerFile[ri].unsignedValue ) & 0x1F;
            // Immediates are sign-extended from 16, 20 or 24 bits; for example, a 16-bit field of
            // 0xFFFF becomes -1, held as 0xFFFFFF.
            Word rimm16 = isImmediate ? Word.word16(inst & 0x0000FFFF) : registerFile[ri];
            Word rimm20 = isImmediate ? Word.word20(inst & 0x000FFFFF) : registerFile[ri];
            Word rimm24 = isImmediate ? Word.word24(inst & 0x00FFFFFF) : registerFile[ri];

            // A skipped instruction still falls through to the PC increment below.
            if ( CR[cc] ) {

                Word rsv = registerFile[rs];
                Word rdv = registerFile[rd];

                switch (op) {
                    case Constants.OP_SLL: registerFile[rd] = rsv.sll(shamt); break;
                    case Constants.OP_SLR: registerFile[rd] = rsv.slr(shamt); break;
                    case Constants.OP_SAR: registerFile[rd] = rsv.sar(shamt); break;
                    case Constants.OP_RTL: registerFile[rd] = rsv.rtl(shamt); break;
                    case Constants.OP_RTR: registerFile[rd] = rsv.rtr(shamt); break;
                    case Constants.OP_AND: registerFile[rd] = rsv.and(rimm16); break;
                    case Constants.OP_IOR: registerFile[rd] = rsv.ior(rimm16); break;
                    case Constants.OP_XOR: registerFile[rd] = rsv.xor(rimm16); break;
                    case Constants.OP_ADD: registerFile[rd] = rsv.add(rimm16); break;
                    case Constants.OP_SUB: registerFile[rd] = rsv.sub(rimm16); break;
                    // The address rs + rimm16 wraps at 24 bits, so it always lies inside
                    // dataMemory; the loaded cell is sign-extended from its low 24 bits.
                    case Constants.OP_LOAD: registerFile[rd] = Word.word24(dataMemory[rsv.add(rimm16).unsignedValue]); break;
                    case Constants.OP_SAVE: dataMemory[rsv.add(rimm16).unsignedValue] = rdv.signedValue; break;
                    // Compares rd (not rs) with the 20-bit operand and rewrites all eight flags.
                    case Constants.OP_CMPS: CR[Constants.CQ_OK] = true;
                                            CR[Constants.CQ_NO] = false;
                                            CR[Constants.CQ_EQ] = rdv.eqs(rimm20);
                                            CR[Constants.CQ_NE] = rdv.nes(rimm20);
                                            CR[Constants.CQ_LT] = rdv.lts(rimm20);
                                            CR[Constants.CQ_LE] = rdv.les(rimm20);
                                            CR[Constants.CQ_GT] = rdv.gts(rimm20);
                                            CR[Constants.CQ_GE] = rdv.ges(rimm20);
                                            break;
                    case Constants.OP_CMPU: CR[Constants.CQ_OK] = true;
                                            CR[Constants.CQ_NO] = false;
                                            CR[Constants.CQ_EQ] = rdv.equ(rimm20);
                                            CR[Constants.CQ_NE] = rdv.neu(rimm20);
                                            CR[Constants.CQ_LT] = rdv.ltu(rimm20);
                                            CR[Constants.CQ_LE] = rdv.leu(rimm20);
                                            CR[Constants.CQ_GT] = rdv.gtu(rimm20);
                                            CR[Constants.CQ_GE] = rdv.geu(rimm20);
                                            break;
                    // LINK puts the operand itself into RA; PC is not involved.
                    case Constants.OP_LINK: registerFile[Constants.RG_RA] = rimm24; break;
                    // A jump to its own address could never leave, so it halts the run. Other
                    // jumps use continue to skip both the PC increment and the zero-register
                    // reset.
                    case Constants.OP_JUMP: if (rimm24.equ(PC)) {
                                                // Self Loop
                                                dump(Ida.SIMULATE_HALT_SELF_LOOP);
                                                return this;
                                            } else PC = rimm24;
                                            continue;
                }
                registerFile[Constants.RG_ZERO] = Word.ZERO;
            }

            PC = PC.add(Word.ONE);
        }

        dump(Ida.SIMULATE_HALT_FALL_OFF);

        return this;
    }

    /**
     * Allow the caller to perform an iteration over the data memory of the processor after a
     * simulation run.
     *
     * @return an {@code Iterable<>} view of the data memory of the processor.
     */
    public Iterable<Integer> dataMemory() {
        // Each element is the cell's low 24 bits read unsigned, so a stored -1 comes back as
        // 16777215 (0xFFFFFF).
        return new Iterable<Integer>() {
            // Shared by every iterator of this view.
            private int index = 0;
            @Override public Iterator<Integer> iterator() { return new Iterator<Integer>() {
            @Override public boolean hasNext() { return index < dataMemory.length; }
            @Override public Integer next() {
                return Word.word24(dataMemory[index++]).unsignedValue;
            }
        };}};
    }

    /**
     * Prints the reason in upper case, then the named registers in groups. Each group is preceded
     * by a line holding only "|".
     */
    private void dump(String reason) {
        StringBuilder output = new StringBuilder();

        output.append(reason.toUpperCase());

        output.append("\n|");
        dumpRegister(output, Register.RV);

        output.append("\n|");
        dumpRegister(output, Register.RA);

        output.append("\n|");
        dumpRegister(output, Register.A0);
        dumpRegister(output, Register.A1);
        dumpRegister(output, Register.A2);

        output.append("\n|");
        dumpRegister(output, Register.T0);
        dumpRegister(output, Register.T1);
        dumpRegister(output, Register.T2);
        dumpRegister(output, Register.T3);
        dumpRegister(output, Register.T4);
        dumpRegister(output, Register.T5);

        output.append("\n|");
        dumpRegister(output, Register.S0);
        dumpRegister(output, Register.S1);
        dumpRegister(output, Register.S2);

        output.append("\n|");
        dumpRegister(output, Register.SP);

        output.append("\n|\n\n");

        System.out.print(output);
    }

    /**
     * Appends one line such as "|  %RV = 0x00000a = 10", reading the value at index reg.register.
     */
    private void dumpRegister(StringBuilder output, Register reg) {
        Word word = registerFile[reg.register];
        output.append("\n|  %").append(reg.name()).append(" = 0x");
        output.append(word.unsignedHexString());
        output.append(" = ");
        output.append(word.signedDecimalString());
    }
}
