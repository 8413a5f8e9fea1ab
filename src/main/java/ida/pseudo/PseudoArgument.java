/*
 * Describes one operand slot of an instruction template as a kind plus an integer. For ARG the
 * integer is an index into the pseudo-instruction's operands. For REG it is a register number, for
 * IMM a literal value, and for ADDR an offset added to the expansion's starting instruction
 * number.
 */
package ida.pseudo;

import ida.schema.Register;

public final class PseudoArgument {
    public static enum PseudoArgumentType {
        ARG, REG, IMM, ADDR;
    }
    
    public final int value;
    public final PseudoArgumentType type;
    public PseudoArgument(PseudoArgumentType type, int value) {
        this.type = type;
        this.value = value;
    }
    
    public static PseudoArgument ARG(int arg) {
        return new PseudoArgument(PseudoArgumentType.ARG, arg);
    }
    
    public static PseudoArgument ADDR(int addr) {
        return new PseudoArgument(PseudoArgumentType.ADDR, addr);
    }
    
    public static PseudoArgument IMM(int imm) {
        return new PseudoArgument(PseudoArgumentType.IMM, imm);
    }
    
    public static PseudoArgument REG(Register reg) {
        // Stores the register's number rather than the constant itself.
        return new PseudoArgument(PseudoArgumentType.REG, reg.register);
    }
}
