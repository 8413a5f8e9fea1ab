/*
 * Maps each operation name to its operand count and 4-bit opcode. The inst* methods pack a 32-bit
 * instruction word from these. The shifts place the opcode in bits 28-31, the comparison code in
 * 25-27, an immediate flag in bit 24, RD in 20-23, RS in 16-19 and the last operand in the low
 * bits. Fields are ORed in without masking, so callers must pass values that already fit their
 * field. Example: instReg(ADD, 7, 3, 15, 0) gives 0x8E3F0000.
 */
package ida.schema;

public enum Operation {
    SLL(3, 0), SLR(3, 1), SAR(3, 2), RTL(3, 3), RTR(3, 4), AND(3, 5), IOR(3, 6),
    XOR(3, 7), ADD(3, 8), SUB(3, 9), LOAD(3, 10), SAVE(3, 11), CMPS(2, 12),
    CMPU(2, 13), LINK(1, 14), JUMP(1, 15);
    public final int operation;
    public final int arguments;
    
    Operation(int arguments, int OP) { 
        // The mask keeps the opcode within its 4-bit field.
        this.operation = OP&0xf; 
        this.arguments = arguments;
    }
    
    /**
     * Returns null rather than throwing for an unknown name, and the match is case-sensitive.
     */
    public static final Operation parse (String o) {
        try {
            return Operation.valueOf(o);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    public static final Integer inst(Operation OP, long CC) {
        // For opcodes 8-15 the int shift turns negative and sign-extends when ORed into a long.
        // The int cast keeps only the low 32 bits, so the packed word is unaffected.
        return (int) ((OP.operation<<28)|                                     (CC<<25));
    }
    
    public static final Integer instImm(Operation OP, long CC, long IMM) {
        return (int) ((OP.operation<<28)|                        (1l<<24)|(CC<<25)|IMM);
    }
    
    public static final Integer instReg(Operation OP, long CC, long RI) {
        return (int) ((OP.operation<<28)|                                     (CC<<25)|RI);
    }
    
    public static final Integer instImm(Operation OP, long CC, long RD, long IMM) {
        return (int) ((OP.operation<<28)|                        (1l<<24)|(RD<<20)|(CC<<25)|IMM);
    }
    
    public static final Integer instReg(Operation OP, long CC, long RD, long RI) {
        return (int) ((OP.operation<<28)|                                 (RD<<20)|(CC<<25)|RI);
    }
    
    public static final Integer instImm(Operation OP, long CC, long RD, long RS, long IMM) {
        return (int) ((OP.operation<<28)|           (1l<<24)|(RS<<16)|(RD<<20)|(CC<<25)|IMM);
    }
    
    public static final Integer instReg(Operation OP, long CC, long RD, long RS, long RI) {
        return (int) ((OP.operation<<28)|                        (RS<<16)|(RD<<20)|(CC<<25)|RI);
    }
}
