/*
 * Holds one real-instruction template: an operation and its operand slots. Iterating yields the
 * slots in the order they are written into the generated line. R is a short factory used in the
 * Pseudo table.
 */
package ida.pseudo;

import ida.schema.Operation;

import java.util.Arrays;
import java.util.Iterator;

public final class PseudoResult implements Iterable<PseudoArgument> {
    public final Operation operation;
    private final PseudoArgument[] arguments;
    
    public PseudoResult(Operation operation, PseudoArgument ... arguments) {
        this.operation = operation;
        this.arguments = arguments;
    }
    
    public static PseudoResult R(Operation operation, PseudoArgument ... arguments) {
        return new PseudoResult(operation, arguments);
    }

    @Override
    public Iterator<PseudoArgument> iterator() {
        return Arrays.asList(arguments).iterator();
    }
}
