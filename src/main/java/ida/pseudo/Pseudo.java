/*
 * Expands pseudo-instructions into token lines for real instructions before any encoding happens.
 * Each constant holds how many operands it takes and an ordered list of instruction templates.
 * resolve checks a scanned line's first token against these names. A non-matching line is appended
 * to the output unchanged. A matching line is replaced by one generated line per template. It
 * returns how many lines it appended, so the caller can keep its instruction counter in step with
 * the output.
 */
package ida.pseudo;

import ida.Failure;
import ida.Ida;
import ida.scan.Token;
import ida.scan.TokensLine;
import ida.schema.Operation;
import ida.schema.Register;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import static ida.pseudo.PseudoArgument.ADDR;
import static ida.pseudo.PseudoArgument.ARG;
import static ida.pseudo.PseudoArgument.IMM;
import static ida.pseudo.PseudoArgument.REG;
import static ida.pseudo.PseudoResult.R;

public enum Pseudo implements Iterable<PseudoResult> {
    /**
     * The ADDR(0) target is the instruction's own address, so the jump leads back to itself.
     */
    HALT(0, R(Operation.JUMP, ADDR(0))),
    /**
     * Example: CALL L at address 5 yields "LINK 7" then "JUMP L". Address 7 is the instruction
     * just after this two-instruction expansion.
     */
    CALL(1, R(Operation.LINK, ADDR(2)), R(Operation.JUMP, ARG(0))),
    /**
     * ORs the operand with ZERO into RV, then jumps through RA.
     */
    RTRN(1, R(Operation.IOR, REG(Register.RV), REG(Register.ZERO), ARG(0)), R(Operation.JUMP, REG(Register.RA))),
    
    COPY(2, R(Operation.IOR, ARG(0), REG(Register.ZERO), ARG(1))),
    
    /**
     * SP is decremented before the save, so it points at the last pushed word. POP below reverses
     * this by loading first and incrementing after. PEEK loads without moving SP.
     */
    PUSH(1, R(Operation.ADD, REG(Register.SP), REG(Register.SP), IMM(-1)), R(Operation.SAVE, ARG(0), REG(Register.SP), REG(Register.ZERO))),
    PEEK(1, R(Operation.LOAD, ARG(0), REG(Register.SP), REG(Register.ZERO))),
    POP(1, R(Operation.LOAD, ARG(0), REG(Register.SP), REG(Register.ZERO)), R(Operation.ADD, REG(Register.SP), REG(Register.SP), IMM(1))),
    ;
    
    /**
     * Operand tokens the pseudo-instruction requires, not counting an optional comparison token.
     */
    public final int arguments;
    private final PseudoResult[] results;
    
    private Pseudo(int arguments, PseudoResult ... results) {
        this.arguments = arguments;
        this.results = results;
    }
    
    // Expands a pseudo-instruction into its real instructions; other lines pass through unchanged
    public static int resolve(TokensLine line, int address, List<TokensLine> output, String fileName) throws Failure {
        // Never null, because the scanner only calls this for lines with at least one token.
        Token operationName = line.tokens.peek();
        Pseudo active;
        // valueOf needs an exact name match, but Token text is already uppercased, so the source
        // case does not matter. Any other name counts as one real instruction.
        try { active = Pseudo.valueOf(operationName.text); }
        catch (IllegalArgumentException ex) { 
            output.add(line);
            return 1; 
        }
        // The name is removed only once it is known to be a pseudo-instruction, so lines passed
        // through above keep their operation token.
        line.tokens.poll();
        
        Token comparison;
        // A comparison token right after the name is copied onto every generated instruction. This
        // makes the whole expansion conditional on the same query.
        if (!line.tokens.isEmpty() && line.tokens.peek().isComparison()) {
            comparison = line.tokens.poll();
        } else { comparison = null; }
        
        int expected = active.arguments;
        int found = line.tokens.size();
        // The comparison token has already been removed here. For example, "COPY ?EQ %A0" finds 1
        // operand but expects 2.
        if (expected != found) {
            throw new Failure(Ida.MISMATCHED_PSEUDOINSTRUCTION,
                              Ida.mismatch(found, expected), 
                              line.userText, 
                              fileName, line.row, operationName.col);
        }
        
        // Copied into a list so that ARG templates can pick operands by index.
        List<Token> arguments = new LinkedList<>(line.tokens);
        
        int resultInstructionCount = 0;
        for (PseudoResult result : active) {
            TokensLine newLine = new TokensLine(line.userText, line.row);
            // Generated tokens carry column -1 because they have no position in the source text.
            newLine.tokens.add(new Token(result.operation.name(), -1));
            
            if (comparison != null) 
                newLine.tokens.add(comparison);
            
            for (PseudoArgument argument : result) {                
                switch (argument.type) {
                    case ARG:
                        // The user's own operand token is reused, with its original column.
                        newLine.tokens.add(arguments.get(argument.value));
                        continue;
                    case REG:
                        // Emits a register by number, for example SP as "%15".
                        newLine.tokens.add(new Token(Register.PREFIX_REGISTER + argument.value, -1));
                        continue;
                    case IMM:
                        newLine.tokens.add(new Token(Integer.toString(argument.value), -1));
                        continue;
                    case ADDR:
                        // The offset is added to the instruction number of the first instruction
                        // in this expansion.
                        newLine.tokens.add(new Token(Integer.toString(address + argument.value), -1));
                        continue;
                }
            }
            
            output.add(newLine);
            resultInstructionCount++;
        }
        // Equals the number of templates, for example 2 for CALL.
        return resultInstructionCount;
    }

    @Override
    public Iterator<PseudoResult> iterator() {
        // Templates are visited in declared order, which is the order their instructions are
        // emitted.
        return Arrays.asList(results).iterator();
    }
}
