/*
 * Names the eight 3-bit condition codes, 0 through 7, that are packed into an instruction's
 * comparison field. A comparison token is its name preceded by "?". parse takes the bare name and
 * returns its code as a Long, or null when the name is unknown, with case mattering.
 */
package ida.schema;

public enum Comparison {
    NO(0),
    LE(1),
    GT(2),
    NE(3),
    EQ(4),
    GE(5),
    LT(6),
    OK(7);
    public final int comparisonQuery;
    
    Comparison(int CQ) { this.comparisonQuery = CQ; }
    
    public static final String PREFIX_COMPARISON_QUERY = "?";
    
    public static Long parse (String c) {
        try {
            return (long) Comparison.valueOf(c).comparisonQuery;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
